/*
 * Drives the CMS data layer against a test database whose tables are emptied before every test.
 * The areas covered are the site review queue, review locking and page records, jars, wrapper
 * field mappings, reports, jobs, ontology lookups, logins, moderation of user results, user edits
 * and venue search. Each test seeds rows with raw SQL through small helpers, calls the layer, and
 * checks the stored effect with single-value queries. Because the truncation also restarts
 * identity sequences, generated ids start again from 1 and no test depends on another's rows.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Before;
import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.NameValue;
import com.welvotia.util.containers.Pair;
import com.welvotia.util.containers.ResultProps;
import com.welvotia.util.containers.Triple;
import com.welvotia.util.database.DBAccess;

public class DBCmsTest extends DBTest {

	/**
	 * Truncating every table these tests touch, with RESTART IDENTITY, keeps hard-coded ids such
	 * as fodder batch 1 or site 1 predictable in each test.
	 */
	@Before
	public void emptyTables() {
		sql("TRUNCATE fodder_batch, sites, site_review, search_phrase, site_review_search_phrase, audit_cms, pages, "
				+ "site_review_domains, site_review_states, fodder_status, node_types, nodes, node_rel, tags, states, jars, "
				+ "jar_wrappers, v_wrappers, wrappers, dtypes, dtype_wrapper_fields, wrapper_fields, wrapper_field_inputs, "
				+ "wrapper_field_input_mapping, wrapper_field_output_mapping, report, report_run, jobs, users, roles, "
				+ "user_roles, roles_fodder_status, result, result_props, result_props_json, entity_exception, venue "
				+ "RESTART IDENTITY");
	}

	private static void sql(String s) {
		DBAccess.update(s);
	}

	/**
	 * Returns column 1 of the first row as text, or null when the query yields no row. Later rows
	 * are ignored, so callers fold many rows into one with count or string_agg.
	 */
	private static String one(String qry) throws Exception {
		CachedRowSet crs = DBAccess.select(qry);
		return crs.next() ? crs.getString(1) : null;
	}

	/**
	 * Copies into a new ArrayList, so the result is modifiable, unlike the fixed-size view from
	 * Arrays.asList alone.
	 */
	private static ArrayList<String> list(String... s) {
		return new ArrayList<String>(Arrays.asList(s));
	}

	/** Sites and two 'found' reviews of node 5 by user 1 (ann); review 3 is in 'fr'. */
	private static void reviews() {
		sql("INSERT INTO users (user_id, username) VALUES (1, 'ann'), (2, 'bob')");
		sql("INSERT INTO fodder_status VALUES ('found', 'Found'), ('fr', 'First review')");
		sql("INSERT INTO nodes (node_id, node_value) VALUES (5, 'Music'), (6, 'Art')");
		sql("INSERT INTO sites (site_id, domain_name) VALUES (1, 'a.example'), (2, 'b.example'), (3, 'c.example')");
		// Review 1 is on domain 5, last updated by user 1 with rating 2. Review 2 is on domain 5
		// by user 2 with rating 1. Review 3 is on domain 6 by user 1 with rating 2 and has status
		// fr, so only reviews 1 and 2 are 'found'.
		sql("INSERT INTO site_review (site_review_id, site_id, status_code, review_url, title, primary_domain, last_update_by, rating) VALUES "
				+ "(1, 1, 'found', 'http://a.example/', 'A', 5, 1, 2), (2, 2, 'found', 'http://b.example/', 'B', 5, 2, 1), "
				+ "(3, 3, 'fr', 'http://c.example/', 'C', 6, 1, 2)");
	}

	@Test
	public void queuesSitesForReview() throws Exception {
		// The lists are parallel, with index i of each list describing one site. The blank third
		// domain is expected to be skipped, so only two sites are stored, and updateSite on an
		// existing domain adds none.
		DBCms.updateSites(1, list("a.example", "b.example", " "), list("10", "", ""), list("A", "B", ""), list("", "", ""));
		DBCms.updateSite(1, "a.example");
		assertEquals("2", one("SELECT count(*) FROM sites"));
		assertEquals("10", one("SELECT num_pages FROM sites WHERE domain_name = 'a.example'"));

		// The third entry again has an empty domain and is not counted, which gives 2. The phrases
		// 'jazz, blues' and 'jazz' are expected to yield two distinct search phrases, with review
		// 2 linked only to jazz. Each new review gets an audit row with process code fg.
		int n = DBCms.updateSiteReview(1, 5, list("a.example", "b.example", ""), list("http://a.example/", "http://b.example/", "http://c/"),
				list("A", "B", ""), list("", "", ""), list("jazz, blues", "jazz", ""), list("2", "1", ""));
		assertEquals(2, n);
		assertEquals("2", one("SELECT count(*) FROM site_review WHERE fodder_batch_id = 1 AND status_code = 'found' AND primary_domain = 5"));
		assertEquals("b.example", one("SELECT s.domain_name FROM site_review sr JOIN sites s USING (site_id) WHERE review_url = 'http://b.example/'"));
		assertEquals("2", one("SELECT count(*) FROM search_phrase"));
		assertEquals("jazz", one("SELECT string_agg(p.search_phrase, ',') FROM site_review_search_phrase x "
				+ "JOIN search_phrase p USING (search_phrase_id) WHERE x.site_review_id = 2"));
		assertEquals("1,2", one("SELECT string_agg(site_review_id::text, ',' ORDER BY site_review_id) FROM audit_cms WHERE process_code = 'fg'"));

		// The short form adds one review under batch 2 and returns 1. A blank URL adds nothing and
		// returns 0.
		assertEquals(1, DBCms.updateSiteReview(2, 6, "b.example", "http://b.example/more"));
		assertEquals(0, DBCms.updateSiteReview(2, 6, "b.example", " "));
		assertEquals("2", one("SELECT fodder_batch_id FROM site_review WHERE review_url = 'http://b.example/more'"));
	}

	@Test
	public void handsOutLocksAndRecordsAReview() throws Exception {
		reviews();
		// Each call records the caller in locked_by. User 7 gets review 1 and user 8 gets review
		// 2. Asking again as 7 still returns a row, while user 9 finds neither found review free
		// and gets null instead of an empty set.
		CachedRowSet first = DBCms.selectNextSiteReview(7);
		assertTrue(first.next());
		assertEquals(1, first.getInt("site_review_id"));
		assertEquals("7", one("SELECT locked_by FROM site_review WHERE site_review_id = 1"));
		CachedRowSet second = DBCms.selectNextSiteReview(8);
		assertTrue(second.next());
		assertEquals(2, second.getInt("site_review_id"));
		assertTrue(DBCms.selectNextSiteReview(7).next());
		assertNull(DBCms.selectNextSiteReview(9));

		DBCms.updateSiteReviewStatus(1, "fr");
		assertEquals("fr", one("SELECT status_code FROM site_review WHERE site_review_id = 1"));

		// The page already stored under review 2 must not be stored again. Only the two a.example
		// pages are added, with ratings 3 and 2 taken from the last array by position.
		sql("INSERT INTO pages (url, site_review_id) VALUES ('http://b.example/taken', 2)");
		DBCms.insertPageRecords("1", 7, new String[] { "http://a.example/1", "http://a.example/2", "http://b.example/taken" },
				null, new String[] { "One", "Two", "Taken" }, new String[] { "3", "2", "1" });
		assertEquals("http://a.example/1:3,http://a.example/2:2", one("SELECT string_agg(url || ':' || page_structure_rating, ',' ORDER BY url) "
				+ "FROM pages WHERE site_review_id = 1 AND added_id = 7"));
		// The review's rating follows its page set: it is 1 after the three-page call, and 3 after
		// the call with null arrays. The null call also leaves review 1 with no pages.
		assertEquals("1", one("SELECT rating FROM site_review WHERE site_review_id = 1"));
		DBCms.insertPageRecords("1", 7, null, null, null, null);
		assertEquals("0", one("SELECT count(*) FROM pages WHERE site_review_id = 1"));
		assertEquals("3", one("SELECT rating FROM site_review WHERE site_review_id = 1"));

		// The duplicate domain 5, and the empty and repeated entries in 'CA, NY,,CA', are expected
		// to collapse to two rows each. The space after the comma is dropped from NY.
		DBCms.insertReviewDomainRecords("1", new String[] { "5", "6", "5" });
		DBCms.insertReviewStateRecords("1", "CA, NY,,CA");
		assertEquals(2, DBCms.selectSiteReviewDomainsList(1).size());
		assertEquals("CA,NY", one("SELECT string_agg(state_code, ',' ORDER BY state_code) FROM site_review_states WHERE site_review_id = 1"));
	}

	@Test
	public void readsAndSearchesReviews() throws Exception {
		reviews();
		sql("INSERT INTO pages (url, site_review_id, page_structure_rating) VALUES ('http://a.example/p', 1, 2), ('http://a.example/q', 1, 3)");
		sql("INSERT INTO site_review_states VALUES (1, 'CA'), (3, 'NY')");

		// One row comes back per page of the review, here 2, joined with the node value and the
		// domain name. An unknown id gives an empty set, not null.
		CachedRowSet sr = DBCms.selectSiteReview(1);
		assertEquals(2, sr.size());
		assertTrue(sr.next());
		assertEquals("Music", sr.getString("node_value"));
		assertEquals("a.example", sr.getString("domain_name"));
		assertEquals(0, DBCms.selectSiteReview(99).size());

		// Each filter list is either '-' for no filter or the values to match. Status found and
		// domain 5, with the text 'example', match reviews 1 and 2.
		CachedRowSet found = DBCms.selectReviewRecords(list("found"), list("5"), list("-"), list("-"), list("-"), list("-"), list("-"),
				list("-"), list("-"), "example", null);
		assertEquals(2, found.size());
		// States NY or CA match reviews 3 and 1, and the last two lists, 1 and 2, keep both
		// because each belongs to user 1 with rating 2.
		CachedRowSet byUser = DBCms.selectReviewRecords(list("-"), list("-"), list("NY", "CA"), list("-"), list("-"), list("-"), list("-"),
				list("1"), list("2"), null, null);
		assertEquals(2, byUser.size());
		// With every list at '-', the final argument 99 alone filters out all rows.
		assertEquals(0, DBCms.selectReviewRecords(list("-"), list("-"), list("-"), list("-"), list("-"), list("-"), list("-"),
				list("-"), list("-"), null, 99).size());

		CachedRowSet states = DBCms.selectSiteReviewStates(1);
		assertTrue(states.next());
		assertEquals("CA", states.getString("state_code"));
		assertFalse(states.next());
		assertEquals(2, DBCms.selectSubjectList().size());

		// The result is JSON keyed by each URL. A stored page's URL reports its site id as a
		// string, and an unknown URL reports valid true.
		JSONObject json = (JSONObject) new JSONParser().parse(DBCms.verifyUrls(new String[] { "http://a.example/p", "http://new.example/" }));
		assertEquals("1", ((JSONObject) json.get("http://a.example/p")).get("site_id"));
		assertEquals(true, ((JSONObject) json.get("http://new.example/")).get("valid"));
	}

	@Test
	public void reviewFilterListsStartingWithDashStillFilter() {
		reviews();
		// A list whose first entry is '-' still filters on its other values. Status fr, domain 6
		// and 2 in the last list leave only review 3.
		CachedRowSet crs = DBCms.selectReviewRecords(list("-", "fr"), list("-", "6"), list("-"), list("-"), list("-"), list("-"), list("-"),
				list("-"), list("-", "2"), null, null);
		assertEquals(1, crs.size());
	}

	@Test
	public void updateSiteReviewRecordWritesTheFirstReview() throws Exception {
		reviews();
		// The leading space in ' 1' is expected to be trimmed, so review 1 is written, with
		// last_update_by taken from the first argument, 2. The lock is empty afterwards, and the
		// null us_content stays null.
		DBCms.updateSiteReviewRecord(2, " 1", "fr", "t", "f", null, "local", "city", "fine");
		assertEquals("fr|t|f||local|2|", one("SELECT concat_ws('|', status_code, fits_primary_domain, interesting_content, "
				+ "coalesce(us_content::text, ''), business_coverage, last_update_by, coalesce(locked_by::text, '')) FROM site_review WHERE site_review_id = 1"));
	}

	@Test
	public void managesQAAndProductionJars() throws Exception {
		reviews();
		// The first QA jar moves the review to status wqa. A second jar for the same review gets a
		// new id and turns the first jar's status to d, so two QA jars remain across reviews 1 and
		// 2.
		Integer first = DBCms.updateQAJar(1, "a1.jar");
		assertEquals("wqa", one("SELECT status_code FROM site_review WHERE site_review_id = 1"));
		Integer second = DBCms.updateQAJar(1, "a2.jar");
		Integer other = DBCms.updateQAJar(2, "b.jar");
		assertNotEquals(first, second);

		CachedRowSet old = DBCms.selectJar(first);
		assertTrue(old.next());
		assertEquals("d", old.getString("status_code"));
		CachedRowSet qa = DBCms.selectQAJars();
		assertEquals(2, qa.size());
		assertEquals("a2.jar", DBCms.selectQAJarName(1));
		assertEquals(0, DBCms.selectJar(99).size());

		// Review 2 has no production jar until its jar's status is set to p directly.
		assertEquals(0, DBCms.selectProdJar(2).size());
		sql("UPDATE jars SET status_code = 'p' WHERE jar_id = " + other);
		CachedRowSet prod = DBCms.selectProdJar(2);
		assertTrue(prod.next());
		assertEquals(other.intValue(), prod.getInt("jar_id"));

		// Virtual wrapper 400 reaches review 2 through wrapper 40 and review 2's jar. Wrapper 41
		// belongs to no jar, so 401 gives null, and so does a null id.
		sql("INSERT INTO jar_wrappers VALUES (" + other + ", 40)");
		sql("INSERT INTO v_wrappers (v_wrapper_id, wrapper_id) VALUES (400, 40), (401, 41)");
		assertEquals(Integer.valueOf(2), DBCms.selectSiteReviewIdFromVWId(400));
		assertNull(DBCms.selectSiteReviewIdFromVWId(401));
		assertNull(DBCms.selectSiteReviewIdFromVWId(null));
	}

	@Test
	public void mapsWrapperFieldsToOntologyValues() throws Exception {
		sql("INSERT INTO nodes (node_id, node_value) VALUES (5, 'Jazz'), (6, 'Blues')");
		sql("INSERT INTO wrappers (wrapper_id, host, input_dtype) VALUES (1, 'clubs.example', 1)");
		sql("INSERT INTO dtypes VALUES (1)");
		sql("INSERT INTO dtype_wrapper_fields VALUES (1, 3)");
		sql("INSERT INTO wrapper_fields (field_id, facet) VALUES (3, 'com.welvotia.wrapper.inputfacet.DomainFacet')");
		// Input 20, 'Jazz', of field 3 is already mapped to nodes 5 and 6, while input 21, 'jazz',
		// has no mapping yet.
		sql("INSERT INTO wrapper_field_inputs (wrapper_field_input_id, wrapper_field_id, input_friendly_name) VALUES (20, 3, 'Jazz'), (21, 3, 'jazz')");
		sql("INSERT INTO wrapper_field_input_mapping (wrapper_field_input_id, node_id) VALUES (20, 5), (20, 6)");

		// The mappings of the input named 'Jazz' on the host clubs.example, here two, are copied
		// onto input 21 and returned. Another host finds nothing to copy.
		CachedRowSet matches = DBCms.insertPerfectMatches(21, "clubs.example", "Jazz");
		assertEquals(2, matches.size());
		assertEquals("5,6", one("SELECT string_agg(node_id::text, ',' ORDER BY node_id) FROM wrapper_field_input_mapping WHERE wrapper_field_input_id = 21"));
		assertEquals(0, DBCms.insertPerfectMatches(21, "other.example", "Jazz").size());

		// Each call returns its own mapping id, and the loop pairs each row with the id of its
		// node.
		Integer jazz = DBCms.insertWrapperOutputMapping(3, "live", 5);
		Integer blues = DBCms.insertWrapperOutputMapping(3, "live", 6);
		CachedRowSet live = DBCms.selectOutputMappingsForValue(3, "live");
		assertEquals(2, live.size());
		while (live.next()) {
			assertEquals(live.getString("node_value").equals("Jazz") ? jazz : blues, Integer.valueOf(live.getInt("wrapper_field_output_mapping_id")));
		}
		DBCms.deleteWrapperOutputMapping(jazz);
		// A null id is expected to be ignored without an exception.
		DBCms.deleteWrapperOutputMapping(null);
		live = DBCms.selectOutputMappingsForValue(3, "live");
		assertTrue(live.next());
		assertEquals("Blues", live.getString("node_value"));
		assertFalse(live.next());
	}

	@Test
	public void definesRunsAndKeepsReports() throws Exception {
		sql("INSERT INTO users (user_id, username) VALUES (1, 'ann')");
		sql("INSERT INTO sites (domain_name, num_pages) VALUES ('a.example', 3), ('b.example', 4)");
		// The stored report text is SQL that runReport executes. The two seeded sites give two
		// rows, and an unknown report gives null rather than an empty set.
		Integer sites = DBCms.insertReport("Sites", "SELECT domain_name, num_pages FROM sites ORDER BY domain_name", 1);
		Integer spare = DBCms.insertReport("Spare", "SELECT 1", 1);
		assertNotEquals(sites, spare);

		CachedRowSet run = DBCms.runReport(sites);
		assertEquals(2, run.size());
		assertNull(DBCms.runReport(99));
		// The run's rows are kept with the run, so selectReportRun replays them later in the
		// report's order: a.example first, then b.example with 4 pages.
		DBCms.insertReportRun(run, sites, 1);

		CachedRowSet runs = DBCms.selectReportsRun();
		assertTrue(runs.next());
		assertEquals("Sites", runs.getString("name"));
		CachedRowSet kept = DBCms.selectReportRun(runs.getInt("report_run_id"));
		assertTrue(kept.next());
		assertEquals("a.example", kept.getString("domain_name"));
		assertTrue(kept.next());
		assertEquals(4, kept.getInt("num_pages"));
		assertNull(DBCms.selectReportRun(99));

		// Deleting spare, and a call with null, leave only Sites in the report list.
		DBCms.deleteReport(spare);
		DBCms.deleteReport(null);
		CachedRowSet live = DBCms.selectReports(null);
		assertTrue(live.next());
		assertEquals("Sites", live.getString("name"));
		assertFalse(live.next());
	}

	@Test
	public void recordsAndListsJobs() throws Exception {
		// Each insert returns a different job id. The update finishes the dump job with status,
		// message and a finish time. Unknown id 99 changes nothing and adds no job.
		Integer dump = DBCms.insertJobRecord(1, "dump", "running", null);
		Integer load = DBCms.insertJobRecord(2, "load", "running", null);
		assertNotEquals(dump, load);
		DBCms.updateJobRecord(dump, "done", "ok");
		DBCms.updateJobRecord(99, "done", "none");
		assertEquals(2, DBCms.selectJobs().size());
		assertEquals("done|ok|t", one("SELECT concat_ws('|', status, msg, date_finished IS NOT NULL) FROM jobs WHERE job_id = " + dump));
		assertEquals("running", one("SELECT status FROM jobs WHERE job_id = " + load));
	}

	@Test
	public void servesOntologyTagsAndLookupLists() throws Exception {
		sql("INSERT INTO node_types (node_type_id, node_type_code) VALUES (1, 'domain'), (2, 'location')");
		sql("INSERT INTO nodes (node_id, node_value, node_type_id) VALUES (100, 'Music', 1), (101, 'Texas', 2)");
		// The new node is stored hidden, linked under parent 100, and its id is returned.
		Integer jazz = DBCms.insertActivityNode("Jazz clubs", 100);
		assertEquals("100", one("SELECT parent FROM node_rel WHERE child = " + jazz));
		assertEquals("false", one("SELECT visible FROM nodes WHERE node_id = " + jazz));
		// Two categories come back, and the first pair carries the new node's id in its second
		// slot.
		Collection<Pair<String, Integer>> cats = DBCms.selectCategories();
		assertEquals(2, cats.size());
		assertEquals(jazz, cats.iterator().next().getSecond());

		sql("INSERT INTO tags (tag_id, tag_code, tag_schema) VALUES (1, 'city', 'facet'), (2, 'alpha', 'facet'), (3, 'vip', 'user')");
		assertEquals(3, DBCms.selectTags().size());
		// Filtering by schema facet returns tag 2, alpha, ahead of tag 1, city. getTagId matches
		// the schema regardless of case and gives null for an unknown tag.
		List<Triple<Integer, String, String>> facet = DBCms.selectTags("facet");
		assertEquals(2, facet.size());
		assertEquals(Integer.valueOf(2), facet.get(0).getFirst());
		assertEquals(Integer.valueOf(1), DBCms.getTagId("city", "FACET"));
		assertNull(DBCms.getTagId("town", "facet"));

		sql("INSERT INTO states VALUES ('TX', 'Texas'), ('CA', 'California')");
		assertEquals(2, DBCms.selectAllStates().size());

		sql("INSERT INTO fodder_status VALUES ('found', 'Found'), ('fr', 'First review'), ('p', 'Production')");
		sql("INSERT INTO roles (role_id, role_code) VALUES (1, 'fr'), (2, 'qa')");
		sql("INSERT INTO roles_fodder_status VALUES (1, 'found'), (1, 'fr'), (2, 'p')");
		// Codes map to their descriptions. Role fr reaches found and fr through
		// roles_fodder_status, and an unknown role gives an empty object rather than null.
		JSONObject statuses = DBCms.selectStatusJSON("fr");
		assertEquals(2, statuses.size());
		assertEquals("First review", statuses.get("fr"));
		assertTrue(DBCms.selectStatusJSON("none").isEmpty());
	}

	@Test
	public void logsInAndManagesPasswords() throws Exception {
		sql("INSERT INTO roles (role_id, role_code) VALUES (1, 'admin')");
		// Ann's password is stored through encryptString, and bob's is stored as plain text with
		// changepwd set. Only users 1 and 2 hold a role.
		sql("INSERT INTO users (user_id, username, password, changepwd) VALUES (1, 'ann', '" + DBCms.encryptString("secret") + "', false), "
				+ "(2, 'bob', 'plain', true), (3, 'cid', 'kept', false)");
		sql("INSERT INTO user_roles VALUES (1, 1), (2, 1)");

		// The login query matches the password case-sensitively and returns the user's role code.
		// A wrong password gives an empty set.
		CachedRowSet login = DBCms.selectLoginInfo("ann", "secret");
		assertTrue(login.next());
		assertEquals("admin", login.getString("role_code"));
		assertEquals(0, DBCms.selectLoginInfo("ann", "Secret").size());

		DBCms.updatePassword("changed", 1);
		assertEquals(0, DBCms.selectLoginInfo("ann", "secret").size());
		assertEquals(1, DBCms.selectLoginInfo("ann", "changed").size());

		// Only rows flagged changepwd are rewritten: bob can still log in with 'plain', and his
		// flag is cleared. Cid's unflagged value 'kept' stays exactly as stored.
		DBCms.encryptAllPasswords();
		assertEquals(1, DBCms.selectLoginInfo("bob", "plain").size());
		assertEquals("false", one("SELECT changepwd FROM users WHERE user_id = 2"));
		assertEquals("kept", one("SELECT password FROM users WHERE user_id = 3"));
	}

	@Test
	public void moderatesUserGeneratedResults() throws Exception {
		// Results 1 to 3 have status u and result 4 has p. Only results 1 and 2 have JSON props.
		sql("INSERT INTO result (result_id, status, date_created) VALUES (1, 'u', now() - interval '2 days'), "
				+ "(2, 'u', now() - interval '1 day'), (3, 'u', now()), (4, 'p', now())");
		sql("INSERT INTO result_props_json (result_id, props) VALUES (1, '{\"title\": {\"values\": [\"Gig\"]}}'), "
				+ "(2, '{\"title\": {\"values\": [\"Show\"]}}')");

		// Page 0 holds the three u results keyed by id, including result 3, which has no props.
		// Page 1 is empty, so a page holds at least three.
		Map<Integer, ResultProps> page = DBCms.selectUGResultsPage(0);
		assertEquals(3, page.size());
		assertEquals("Show", page.get(2).getValue("title").get(0));
		assertTrue(page.containsKey(3));
		assertTrue(DBCms.selectUGResultsPage(1).isEmpty());
		assertEquals(3, DBCms.countUGResults());

		// Approving sets status up and rejecting sets x, leaving one result counted. The unknown
		// id 99 is ignored.
		DBCms.approveUGResult(1);
		DBCms.rejectUGResult(2);
		DBCms.rejectUGResult(99);
		assertEquals("up,x", one("SELECT string_agg(status, ',' ORDER BY result_id) FROM result WHERE result_id IN (1, 2)"));
		assertEquals(1, DBCms.countUGResults());

		// Two values under the same name are both kept. Deleting by name and value removes only 42
		// and leaves 43.
		DBCms.addListNVToUGResult(3, "42", "category");
		DBCms.addListNVToUGResult(3, "43", "category");
		List<NameValue> nvs = DBCms.selectUGResult(3);
		assertEquals(2, nvs.size());
		assertEquals("category", nvs.get(0).getName());
		DBCms.deleteListNVFromUGResult(3, "42", "category");
		assertEquals("43", DBCms.selectUGResult(3).get(0).getValue());
	}

	@Test
	public void listsTheLatestUserEdits() {
		// Rows 4 to 6 each set one of approved, customer_id or latitude, and are expected to be
		// left out. That leaves entities 1 to 3 as edits.
		sql("INSERT INTO entity_exception (entity_id, approved, customer_id, latitude, date_created) VALUES "
				+ "(1, null, null, null, now() - interval '3 days'), (2, null, null, null, now() - interval '1 day'), "
				+ "(3, null, null, null, now()), (4, true, null, null, now()), (5, null, 9, null, now()), (6, null, null, 30.1, now())");
		// The argument caps the row count, newest first, so a limit of 2 returns entities 3 and 2.
		List<ArrayList<NameValue>> edits = DBCms.getLatestUserEdits(2);
		assertEquals(2, edits.size());
		assertEquals("3", value(edits.get(0), "entity_id"));
		assertEquals("2", value(edits.get(1), "entity_id"));
		assertEquals(3, DBCms.getLatestUserEdits(10).size());
	}

	/**
	 * Finds a column's value by name in one row of name-value pairs, or returns null when the row
	 * lacks that name.
	 */
	private static String value(List<NameValue> row, String name) {
		for (NameValue nv : row) {
			if (nv.getName().equals(name)) {
				return nv.getValue();
			}
		}
		return null;
	}

	@Test
	public void searchesVenuesByNameAndAddress() {
		// Venues with a null or -1 entity id are expected never to be returned, which is why only
		// 10 and 11 appear below.
		sql("INSERT INTO venue (entity_id, venue_name, venue_address, venue_city, venue_state) VALUES "
				+ "(10, 'Blue Note', '1 Main St', 'Austin', 'TX'), (11, 'Blues Bar', '2 Main St', 'Dallas', 'TX'), "
				+ "(null, 'Blue Moon', '3 Main St', 'Austin', 'TX'), (-1, 'Blue Sky', '4 Main St', 'Austin', 'TX')");
		// Matching ignores case, and null filters are not applied. 'blue' in austin, tx finds only
		// Blue Note, with the entity id at index 0 and the address at index 2.
		List<String[]> found = DBCms.searchVenues("blue", null, "austin", "tx");
		assertEquals(1, found.size());
		assertEquals("10", found.get(0)[0]);
		assertEquals("1 Main St", found.get(0)[2]);
		assertEquals(2, DBCms.searchVenues(null, "main st", null, null).size());
		assertTrue(DBCms.searchVenues("red", null, null, null).isEmpty());
		// With every filter null, both venues that have real entity ids come back.
		assertEquals(2, DBCms.searchVenues(null, null, null, null).size());
	}
}
