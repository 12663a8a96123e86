/*
 * Covers DBResult against tables emptied before each test. It checks ingesting crawled results
 * with deduplication and reactivation, and closing plan steps and plans through
 * updateCacheEndDate. It also covers status and id lookups, user-generated results and categories,
 * and abuse reports. Further cases test SQL predicate fragments for location and dates, building
 * Result objects from row sets with affiliate links, ordering categories by depth, and cached date
 * ranges. Small helpers build March ranges and locations, list facet tag names, and read the first
 * column of a query as strings.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.junit.Before;
import org.junit.Test;

import com.welvotia.database.containers.AffiliateActionFacet;
import com.welvotia.database.containers.DomainFacet;
import com.welvotia.database.containers.Facet;
import com.welvotia.database.containers.Property;
import com.welvotia.database.containers.Result;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.Affiliate;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.Location;
import com.welvotia.util.containers.NameValue;
import com.welvotia.util.containers.Pair;
import com.welvotia.util.containers.TimePoint;
import com.welvotia.util.containers.TimeRange;
import com.welvotia.util.database.DBAccess;

public class DBResultTest extends DBTest {

	@Before
	public void emptyTables() {
		// RESTART IDENTITY also resets the id sequences. Generated ids, and orderings such as
		// ORDER BY result_report_id, therefore come out the same in every test.
		DBAccess.update("TRUNCATE result, plan_step_result, wrapper_result, result_props_json, wrappers, wrapper_fields, dtype_wrapper_fields, "
				+ "basic_types, faceting_exceptions, plan, plan_step, plan_step_inv, plan_stats, winvsig, ug_result_customer, ug_result_category, "
				+ "result_report, result_report_reason, affiliate, nodes, node_rel, rp_datetime, ri_datetime RESTART IDENTITY");
	}

	@Test
	public void ingestDeduplicatesByHashAndSiteReview() throws SQLException {
		// wrapper 3 outputs the field "title", tagged 26
		DBAccess.update("INSERT INTO wrappers (wrapper_id, output_dtype) VALUES (3, 30)");
		DBAccess.update("INSERT INTO basic_types (basic_type_id, basic_type_code) VALUES (1, 'string')");
		DBAccess.update("INSERT INTO wrapper_fields (field_id, field_name, field_type, tag_id) VALUES (300, 'title', 1, 26)");
		// Field 300 (type 1, a string) reaches wrapper 3 only through dtype 30, which is the
		// wrapper's output_dtype.
		DBAccess.update("INSERT INTO dtype_wrapper_fields (dtype_id, field_id) VALUES (30, 300)");
		// The raw name-value list and the parsed Property list carry the same title.
		List<NameValue> raw = Arrays.asList(new NameValue("title", "Jazz night"));
		List<Property> props = Arrays.asList(new Property("title", "Title", "Jazz night", null, null));

		// The arguments that vary below are the site review (7), plan (1), plan step (10), a mode
		// string and the content hash 111. The returned pair is the result id and whether it
		// counts as new.
		Pair<Integer, Boolean> a = DBResult.insertResult(null, 3, null, raw, 7, 1, 10, "crawl", 111L, props);
		// The same hash and site review under another plan step gives back the existing id,
		// flagged as not new.
		Pair<Integer, Boolean> again = DBResult.insertResult(null, 3, null, raw, 7, 1, 11, "crawl", 111L, props);
		// The same hash on site review 8 makes a separate result, so the hash alone does not
		// identify a result.
		Pair<Integer, Boolean> otherSite = DBResult.insertResult(null, 3, null, raw, 8, 1, 10, "qa", 111L, props);
		assertTrue(a.getFirst() > 0 && a.getSecond());
		assertEquals(a.getFirst(), again.getFirst());
		assertFalse(again.getSecond());
		assertTrue(otherSite.getSecond() && !otherSite.getFirst().equals(a.getFirst()));

		// a hibernating result wakes up and counts as new for the next plan
		DBResult.updateResultStatus(a.getFirst(), "h");
		// The wake-up runs under plan 2, step 20, and the hibernating result is reused with its
		// old id.
		Pair<Integer, Boolean> awake = DBResult.insertResult(null, 3, null, raw, 7, 2, 20, "crawl", 111L, props);
		assertEquals(a.getFirst(), awake.getFirst());
		assertTrue(awake.getSecond());
		// Result a is back to 'p' with 2 as last_plan_id. The site-8 result keeps 'qa', matching
		// the mode string passed for it, and plan 1.
		assertEquals(Arrays.asList("p|2", "qa|1"), rows("SELECT status || '|' || last_plan_id FROM result ORDER BY result_id"));
		// Every call links its plan step, including the repeat: 10 for a, 10 for the site-8
		// result, 11 for the repeat, and 20 for the wake-up.
		assertEquals(Arrays.asList("10", "10", "11", "20"), rows("SELECT plan_step_id FROM plan_step_result ORDER BY 1"));
		assertEquals(Arrays.asList("Jazz night"), DBResultProps.getResultProps(a.getFirst()).getValue("title"));
		// Each result has one wrapper_result row, although result a went through insertResult
		// three times.
		assertEquals(Arrays.asList("3|" + a.getFirst(), "3|" + otherSite.getFirst()), rows("SELECT wrapper_id || '|' || result_id FROM wrapper_result ORDER BY result_id"));
		// An unknown hash gives an empty list, not null.
		assertEquals(Collections.emptyList(), DBResult.selectExistingResult(999L, 7, "p"));

		// The row records wrapper 5, the exception name and the parser name, and is stamped with a
		// time.
		DBResult.recordFacetException(5, a.getFirst(), "NullPointerException", "at Parser", "parser");
		assertEquals(Arrays.asList("5|NullPointerException|parser"),
				rows("SELECT concat_ws('|', vwrapper_id, exception, parser_name) FROM faceting_exceptions WHERE time IS NOT NULL"));
		// Purging the site-8 result leaves only result a in the result table.
		DBResult.purgeFromResultTables(otherSite.getFirst(), null);
		assertEquals(Arrays.asList(String.valueOf(a.getFirst())), rows("SELECT result_id FROM result"));
	}

	@Test
	public void planIsDoneOnceEveryStepEndsAndEmptyErrorTextIsSuccess() throws SQLException {
		DBAccess.update("INSERT INTO plan (plan_id, start_time, status) VALUES (1, now() - interval '1 hour', 'p')");
		// Plan 1 has two busy steps, 10 and 11, each with one pending invocation and one result.
		// Result 1000 has one prop and 1001 has two.
		DBAccess.update("INSERT INTO plan_step (plan_step_id, plan_id, winvsig_id, wrapper_id, busy, num_of_failures) VALUES (10, 1, 1, 3, true, 0), (11, 1, 1, 3, true, 0)");
		DBAccess.update("INSERT INTO plan_step_inv (plan_step_inv_id, plan_step_id, status) VALUES (100, 10, 'p'), (101, 11, 'p')");
		DBAccess.update("INSERT INTO plan_step_result (plan_step_id, result_id) VALUES (10, 1000), (11, 1001)");
		DBAccess.update("INSERT INTO result_props_json (result_id, props) VALUES (1000, '{\"title\": {\"values\": [\"a\"]}}'), "
				+ "(1001, '{\"title\": {\"values\": [\"b\"]}, \"city\": {\"values\": [\"c\"]}}')");

		// The arguments are invocation, HTTP request count, error text, plan and step. Step 11 is
		// still busy, so plan 1 stays 'p'.
		DBResult.updateCacheEndDate(100, 5, null, 1, 10);
		assertEquals("p", DBCrawl.getPlanStatus(1));
		// An empty error text counts as success just like null: had_exception stays false for both
		// invocations.
		DBResult.updateCacheEndDate(101, 2, "", 1, 11);

		assertEquals(Arrays.asList("100|d|f|5", "101|d|f|2"),
				rows("SELECT concat_ws('|', plan_step_inv_id, status, had_exception, num_http_requests) FROM plan_step_inv ORDER BY 1"));
		assertEquals(Arrays.asList("10|d|f|100", "11|d|f|101"),
				rows("SELECT concat_ws('|', plan_step_id, status, busy, success_winv_id) FROM plan_step ORDER BY 1"));
		// Once the last busy step ends, the plan is done, has no exception and gets an end_time.
		assertEquals(Arrays.asList("d|f|t"), rows("SELECT concat_ws('|', status, exception, end_time IS NOT NULL) FROM plan"));
		// The stats show 2 results (1000 and 1001), 5 + 2 = 7 requests, and (1 + 2) / 2 = 1.5
		// props per result.
		assertEquals(Arrays.asList("2|7|1.5"), rows("SELECT concat_ws('|', total_no_of_results, http_requests, avg_props) FROM plan_stats WHERE plan_id = 1"));
	}

	@Test
	public void thirdFailureFailsStepAndPlan() throws SQLException {
		DBAccess.update("INSERT INTO plan (plan_id, start_time, status) VALUES (2, now(), 'p')");
		DBAccess.update("INSERT INTO winvsig (winvsig_id) VALUES (1)");
		// Step 20 starts busy, with a start time and no failures.
		DBAccess.update("INSERT INTO plan_step (plan_step_id, plan_id, winvsig_id, wrapper_id, busy, start_time, num_of_failures) VALUES (20, 2, 1, 3, true, now(), 0)");
		DBAccess.update("INSERT INTO plan_step_inv (plan_step_inv_id, plan_step_id, status) VALUES (201, 20, 'p')");

		// A request count of -1 with error text "timeout" reports a failed run of step 20.
		DBResult.updateCacheEndDate(201, -1, "timeout", 2, 20);
		DBResult.updateCacheEndDate(201, -1, "timeout", 2, 20);
		// After two failures the step counts 2 failures, has its start_time cleared and has no
		// final status. It is not yet failed.
		assertEquals(Arrays.asList("2|t|p"), rows("SELECT concat_ws('|', num_of_failures, start_time IS NULL, coalesce(status, 'p')) FROM plan_step"));
		assertEquals("p", DBCrawl.getPlanStatus(2));

		// The third failure of the same step is the one that ends it.
		DBResult.updateCacheEndDate(201, -1, "timeout", 2, 20);
		assertEquals(Arrays.asList("3|dx"), rows("SELECT concat_ws('|', num_of_failures, status) FROM plan_step"));
		assertEquals(Arrays.asList("d|t|timeout"), rows("SELECT concat_ws('|', status, had_exception, exception_text) FROM plan_step_inv"));
		// A failed step fails its plan too: the plan becomes 'dx' with exception set.
		assertEquals(Arrays.asList("dx|t"), rows("SELECT concat_ws('|', status, exception) FROM plan"));
	}

	@Test
	public void alreadyDoneStepIsLogicalAndCancelledPlanStaysCancelled() throws SQLException {
		// Plan 3 has status 'xp', the cancelled state named in the test.
		DBAccess.update("INSERT INTO plan (plan_id, status) VALUES (3, 'xp')");
		DBAccess.update("INSERT INTO plan_step (plan_step_id, plan_id) VALUES (30, 3)");
		// Marks step 30 done with 300 as its successful invocation and flags it logical. The
		// cancelled plan's status and end_time are left untouched.
		DBCrawl.updateAlreadyDonePlanStep(3, 30, 300);
		assertEquals(Arrays.asList("d|300|t"), rows("SELECT concat_ws('|', status, success_winv_id, is_logical) FROM plan_step"));
		assertEquals(Arrays.asList("xp|f"), rows("SELECT concat_ws('|', status, end_time IS NOT NULL) FROM plan"));
	}

	@Test
	public void resultStatusAndLookups() throws Exception {
		// Four results with statuses p, u, ax and tp across site reviews 7 and 8. Only result 1
		// has a fixed creation date.
		DBAccess.update("INSERT INTO result (result_id, status, site_review_id, random, date_created) VALUES "
				+ "(1, 'p', 7, 0.5, '2020-01-02'), (2, 'u', 7, 0.1, now()), (3, 'ax', 8, 0.2, now()), (4, 'tp', 8, 0.3, now())");

		DBResult.updateResultStatus(1, "h");
		assertEquals("h", DBResult.getResult(1).getStatus());
		// The list update changes results 1 and 2 but leaves result 3 at 'ax'.
		DBResult.updateResultStatus(Arrays.asList(1, 2, 3), "x");
		Map<Integer, String> expected = new HashMap<>();
		expected.put(1, "x");
		expected.put(2, "x");
		expected.put(3, "ax");
		// Unknown id 99 is left out of the map rather than mapped to null.
		assertEquals(expected, DBResult.getResultStatusMap(new HashSet<>(Arrays.asList(1, 2, 3, 99))));
		assertTrue(DBResult.getResultStatusMap(new HashSet<Integer>()).isEmpty());
		// The query's first column is returned as integers in the query's own order.
		assertEquals(Arrays.asList(1, 2), DBResult.selectResultIdsByQuery("SELECT result_id FROM result WHERE status = 'x' ORDER BY 1"));

		// Of the two site-review-8 rows, only result 4 ('tp') counts as user generated. An unknown
		// id gives false, not an error.
		assertTrue(DBResult.isUGCResult(4));
		assertFalse(DBResult.isUGCResult(3));
		assertFalse(DBResult.isUGCResult(99));
		// Unknown ids give null here and from getResult.
		assertNull(DBResult.selectSiteReviewId(99));

		Result r = DBResult.getResult(1);
		assertEquals(7, r.getSiteReviewId());
		assertEquals(0.5, r.getRandom(), 0);
		assertEquals("2020-01-02", r.getDateCreated().toString());
		assertNull(DBResult.getResult(99));
		// getResults skips unknown ids, so three ids give two results.
		assertEquals(2, DBResult.getResults(Arrays.asList(3, 4, 99)).size());
	}

	@Test
	public void userGeneratedResults() throws SQLException {
		// Each insert returns the new result id for the given hash.
		Integer first = DBResult.insertUGResult(500L);
		Integer second = DBResult.insertUGResult(600L);
		assertEquals(first, DBResult.selectExistingUGResult(null, 500L));
		assertEquals(second, DBResult.selectExistingUGResult(null, 600L));
		assertNull(DBResult.selectExistingUGResult(null, 700L));

		DBResult.updateUGResult(first, 501L);
		assertEquals(first, DBResult.selectExistingUGResult(null, 500L));
		// Every user-generated row has status 'u' and site_review_id 14836. updateUGResult rewrote
		// the first row's hash to 501.
		assertEquals(Arrays.asList(first + "|501|u|14836", second + "|600|u|14836"),
				rows("SELECT concat_ws('|', result_id, hash, status, site_review_id) FROM result ORDER BY 1"));

		// The customer id is stored as the given text.
		DBResult.insertUGResultCustomer(first, "cust-9");
		assertEquals(Arrays.asList(first + "|cust-9"), rows("SELECT result_id || '|' || customer_id FROM ug_result_customer"));
	}

	@Test
	public void userGeneratedCategoriesSkipBlanksAndReplaceOnUpdate() throws SQLException {
		// Ids come as strings. Empty, blank and null entries are skipped, so result 2 gets no rows
		// at all.
		DBResult.insertUGResultCategories(1, Arrays.asList("12", "", "15"), false);
		DBResult.insertUGResultCategories(2, Arrays.asList(" ", null), false);
		assertEquals(Arrays.asList("1|12", "1|15"), rows("SELECT result_id || '|' || category_id FROM ug_result_category ORDER BY 1"));
		// With the replace flag true, result 1's earlier categories 12 and 15 are removed and only
		// 20 remains.
		DBResult.insertUGResultCategories(1, Arrays.asList("20"), true);
		assertEquals(Arrays.asList("1|20"), rows("SELECT result_id || '|' || category_id FROM ug_result_category"));
	}

	@Test
	public void abuseReportsOnEntitiesAndResults() throws SQLException {
		// Reports name their reason as text, which is stored as the matching result_report_reason
		// id.
		DBAccess.update("INSERT INTO result_report_reason (result_report_reason_id, reason) VALUES (1, 'spam'), (2, 'offensive')");
		// Entity id 9000000000 exceeds the int range, so entity ids are longs. The arguments are
		// entity, reason, comment, reporter and CMS user.
		DBResult.reportEntity(9000000000L, "spam", "an advert", 4, null);
		DBResult.reportResult(12, "offensive", null, null, 8);
		// An unknown reason text leaves reason_code NULL, and the report is still stored.
		DBResult.reportResult(13, "no such reason", "?", 1, 1);
		// coalesce turns NULLs into empty text, so concat_ws keeps every column in its place.
		assertEquals(Arrays.asList("9000000000||1|4||an advert", "|12|2||8|", "|13||1|1|?"),
				rows("SELECT concat_ws('|', coalesce(entity_id::text, ''), coalesce(result_id::text, ''), coalesce(reason_code::text, ''), "
						+ "coalesce(reporter::text, ''), coalesce(cms_user::text, ''), coalesce(comment, '')) FROM result_report ORDER BY result_report_id"));
	}

	@Test
	public void locationAndDatePredicatesSelectMatchingRows() throws SQLException {
		// A scratch table with the columns the predicate fragments refer to: state, coordinates,
		// time_sensitive, and start and end times.
		DBAccess.update("CREATE TABLE pred_row (id integer, state text, latitude double precision, longitude double precision, "
				+ "time_sensitive boolean, start_time timestamp, end_time timestamp)");
		// Rows 1 and 5 share one point, row 2 lies nearby, and rows 3 and 4 are far away. Row 5's
		// times are in 2000; the other timed rows are in 2030.
		DBAccess.update("INSERT INTO pred_row VALUES (1, 'CA', 37.77, -122.42, false, null, null), "
				+ "(2, 'CA', 37.80, -122.27, true, '2030-05-01 10:00', '2030-05-01 12:00'), "
				+ "(3, 'NV', 36.17, -115.14, true, '2030-06-01 10:00', '2030-06-02 12:00'), "
				+ "(4, 'Hawai''i', 21.31, -157.86, false, null, null), "
				+ "(5, 'CA', 37.77, -122.42, true, '2000-01-01 10:00', '2000-01-01 12:00')");

		// A radius of 10 around row 1's point keeps rows 1, 2 and 5 and drops the Nevada and
		// Hawaii rows. This fragment carries its own leading AND, unlike
		// getLocationResultSelectPred's.
		assertEquals(Arrays.asList("1", "2", "5"), select(DBResult.createLocationPredForUserQuerySelection(location(Location.LocationType.CITY, 37.77, -122.42), 10)));
		// A neighborhood matches only the exact point, so row 2 drops out.
		assertEquals(Arrays.asList("1", "5"), select(" AND " + DBResult.getLocationResultSelectPred(location(Location.LocationType.NEIGHBORHOOD, 37.77, -122.42))));
		Location hawaii = location(Location.LocationType.STATE, null, null);
		hawaii.setState("Hawai'i");
		// The apostrophe in the state name does not break the generated SQL, and only row 4
		// matches.
		assertEquals(Arrays.asList("4"), select(" AND " + DBResult.getLocationResultSelectPred(hawaii)));

		TimeRange mayFirst = new TimeRange(new TimePoint(1, java.time.Month.MAY, 2030), new TimePoint(1, java.time.Month.MAY, 2030));
		// With no range and both flags false, every row passes except row 5, whose times lie in
		// the past.
		assertEquals(Arrays.asList("1", "2", "3", "4"), select(DBResult.createDateTimePred(null, false, false)));
		// Rows 1 and 4 are not time sensitive and pass. Of the timed rows, only row 2 falls on May
		// 1, 2030.
		assertEquals(Arrays.asList("1", "2", "4"), select(DBResult.createDateTimePred(mayFirst, false, true)));
		// With the second flag true, rows that are not time sensitive drop out, leaving row 2.
		assertEquals(Arrays.asList("2"), select(DBResult.createDateTimePred(mayFirst, true, false)));
		// With no range and only time-sensitive rows, rows 2 and 3 pass because both are still
		// ahead; row 5 is in the past.
		assertEquals(Arrays.asList("2", "3"), select(DBResult.createDateTimePred(null, true, true)));
	}

	@Test
	public void resultsFromRowsGetOneAffiliateLinkPerUrl() throws SQLException {
		// Affiliate ids 7 and 8 line up with the site_review_id values in the rows below.
		DBAccess.update("INSERT INTO affiliate (affiliate_id, affiliate_name, action_name) VALUES (7, 'Tix', 'Check Tickets'), (8, 'Eats', 'Reserve')");
		Map<Integer, Affiliate> affiliates = DBResult.getAffiliates();
		assertEquals(2, affiliates.size());

		// An inline VALUES list cross-joined with one row of constants gives each row the full set
		// of columns that extractResult reads.
		CachedRowSet crs = DBAccess.select("SELECT * FROM (VALUES "
				+ "(1, 100::bigint, 7, 'Jazz night', 'http://t/1', '5,6', 5, 'San Francisco', '2030-01-01 20:00'::timestamp, '2030-01-01 23:00'::timestamp), "
				+ "(2, 101::bigint, 7, 'Jazz again', 'http://t/1', '5', 5, 'San Francisco', '2038-01-01'::timestamp, '2038-01-01'::timestamp), "
				+ "(3, 102::bigint, 9, 'Rock', 'http://x/3', null, 6, null, '2038-01-01'::timestamp, '2038-01-01'::timestamp)"
				+ ") AS t(result_id, group_id, site_review_id, title, call_to_action_url, category_ids, category_id, city, start_time, end_time) "
				+ "CROSS JOIN (SELECT 10 AS desc_len, true AS is_crawlable, null AS description, null AS image1, null AS rating, null AS venue, "
				+ "false AS sponsored, null AS phone, 'SF' AS entity_loc_name, 'city' AS entity_loc_type, 'Club' AS entity_title, "
				+ "null::float8 AS min_price, null::float8 AS max_price, 37.77 AS latitude, -122.42 AS longitude, null AS street_address, "
				+ "'CA' AS state, 0 AS location_id) c ORDER BY result_id");
		Map<Integer, String> catNames = new HashMap<>();
		catNames.put(5, "Music");
		catNames.put(6, "Jazz");
		Map<Integer, Boolean> timeSensitive = new HashMap<>();
		timeSensitive.put(6, true);
		Location query = location(Location.LocationType.CITY, 37.77, -122.42);
		List<Result> results = new ArrayList<>();
		while (crs.next()) {
			// Category names and time-sensitive flags are keyed by category id. The query location
			// lets each result carry its distance.
			results.add(DBResult.extractResult(crs, catNames, timeSensitive, query, null, null, null, false, new HashMap<Integer, String>(), 0, null));
		}

		Result jazz = results.get(0);
		assertEquals(100L, jazz.getGroupId());
		// The category ids "5,6" produce two CATEGORY facets, and category 6 is the sixth facet.
		assertEquals(Arrays.asList("TITLE", "CALL_TO_ACTION_URL", "LOC1", "IMAGE1", "CATEGORY", "CATEGORY", "DateTime"), tagNames(jazz));
		// Category 6 is time sensitive through the map passed in.
		assertTrue(((DomainFacet) jazz.getFacets().get(5)).getCategory().isTimeSensitive());
		// The row sits at the query point, so the distance is 0.
		assertEquals(0.0, jazz.getDistanceFromQueryLocation(), 0);
		// Row 2's start and end are the same midnight and yield no time range.
		assertNull(results.get(1).getTimeRange());

		// Affiliates are found by site_review_id in the given map, with no database read. The link
		// facet is appended last.
		DBResult.addAffiliateLinksWithoutDBLookup(results, affiliates);
		AffiliateActionFacet link = (AffiliateActionFacet) jazz.getFacets().get(jazz.getFacets().size() - 1);
		assertEquals("Tix", link.getValue().getAffiliate().getAffiliateName());
		assertEquals("http://t/1", link.getValue().getCallToActionURL());
		// the same URL is linked once; site review 9 has no affiliate
		assertFalse(tagNames(results.get(1)).contains("AffiliateAction"));
		assertFalse(tagNames(results.get(2)).contains("AffiliateAction"));
	}

	@Test
	public void deeperCategoriesSortFirst() throws Exception {
		// DBDomain keeps the depths it read first for the life of the JVM
		Field depths = DBDomain.class.getDeclaredField("categoryDepthMap");
		depths.setAccessible(true);
		// Clearing the cached depths makes DBDomain read them again from the nodes and node_rel
		// rows inserted next.
		depths.set(null, null);
		DBAccess.update("INSERT INTO nodes (node_id) VALUES (1), (2), (3)");
		// The chain 1 → 2 → 3 puts category 3 deepest and 1 at the root.
		DBAccess.update("INSERT INTO node_rel (parent, child) VALUES (1, 2), (2, 3)");
		List<DomainFacet> facets = new ArrayList<>();
		for (int id : new int[] { 2, 1, 3 }) {
			facets.add(new DomainFacet("OUT", "CATEGORY", new Category(id)));
		}
		// The input order 2, 1, 3 must come out as 3, 2, 1.
		Collections.sort(facets, DBResult.SPECIFICITY_ORDER);
		List<Integer> ids = new ArrayList<>();
		for (DomainFacet f : facets) {
			ids.add(f.getCategory().getId());
		}
		assertEquals(Arrays.asList(3, 2, 1), ids);
	}

	@Test
	public void cachedDateRangesAreStoredMatchedByMinuteAndDeleted() {
		TimeRange afternoon = range(2030, 14, 30, 16, 0);
		TimeRange evening = range(2030, 19, 0, 23, 45);
		DBResult.insertCacheResultDateTime(1, afternoon, false);
		DBResult.insertCacheResultDateTime(1, evening, true);
		DBResult.insertCacheResultDateTime(2, evening, false);
		// Only the range inserted with true lands in ri_datetime.
		assertEquals(Arrays.asList("1"), rowsQuietly("SELECT result_id FROM ri_datetime"));
		// selectCacheResultDateTime returns both of result 1's ranges, whichever flag stored them.
		assertEquals(2, DBResult.selectCacheResultDateTime(1).size());

		// A range that differs only in year matches nothing, so nothing is deleted.
		DBResult.deleteCacheResultDateTime(1, range(2031, 14, 30, 16, 0), false);
		assertEquals(2, DBResult.selectCacheResultDateTime(1).size());
		// Deleting with the stored afternoon range removes it from result 1 and leaves result 2's
		// evening alone.
		DBResult.deleteCacheResultDateTime(1, afternoon, false);
		List<TimeRange> left = DBResult.selectCacheResultDateTime(1);
		assertEquals(1, left.size());
		assertEquals("2030-03-05 19:00", left.get(0).getStart().toString());
		assertEquals(1, DBResult.selectCacheResultDateTime(2).size());
		// A result with no ranges gives an empty list.
		assertTrue(DBResult.selectCacheResultDateTime(99).isEmpty());
	}

	/**
	 * Builds a same-day range on March 5 of the given year. Calendar.MARCH is used because
	 * GregorianCalendar months count from 0.
	 */
	private static TimeRange range(int year, int fromHour, int fromMinute, int toHour, int toMinute) {
		return new TimeRange(new TimePoint(new GregorianCalendar(year, Calendar.MARCH, 5, fromHour, fromMinute)),
				new TimePoint(new GregorianCalendar(year, Calendar.MARCH, 5, toHour, toMinute)));
	}

	/**
	 * Coordinates may be null, as for the state-only location.
	 */
	private static Location location(Location.LocationType type, Double lat, Double lon) {
		Location l = new Location();
		l.setType(type);
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	/**
	 * Lists facet tag names in facet order, so a result's facets compare as one list.
	 */
	private static List<String> tagNames(Result r) {
		List<String> names = new ArrayList<>();
		for (Facet f : r.getFacets()) {
			names.add(f.getTagName());
		}
		return names;
	}

	/**
	 * WHERE true lets any predicate fragment start with AND.
	 */
	private static List<String> select(String pred) throws SQLException {
		return rows("SELECT id FROM pred_row WHERE true " + pred + " ORDER BY id");
	}

	/**
	 * Wraps SQLException as unchecked for the test that declares no throws clause.
	 */
	private static List<String> rowsQuietly(String sql) {
		try {
			return rows(sql);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads the first column of every row as a string.
	 */
	private static List<String> rows(String sql) throws SQLException {
		CachedRowSet crs = DBAccess.select(sql);
		List<String> rows = new ArrayList<>();
		while (crs.next()) {
			rows.add(crs.getString(1));
		}
		return rows;
	}
}
