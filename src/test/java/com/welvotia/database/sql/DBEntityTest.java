/*
 * Integration tests for DBEntity covering entity status and preference, the split/merge change
 * log, Entity objects built from entity_cube and side tables, search over ri_metadata with
 * sponsored results kept apart, result props with wrapper-tag filtering, CMS editing helpers, and
 * source ordering and ids. categoriesAndLocations seeds once for the class a category tree under
 * 62000, with Concerts and Plays time-sensitive and node 70000 not visible, plus locations 3
 * (Dallas) and 4 (TX), which later tests refer to by id. The private helpers turn entities and
 * results into strings or sorted ids and build search calls and props.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welvotia.database.containers.AdditionalInfo;
import com.welvotia.database.containers.CatalogEntry;
import com.welvotia.database.containers.Entity;
import com.welvotia.database.containers.EntityRedirect;
import com.welvotia.database.containers.Facet;
import com.welvotia.database.containers.Property;
import com.welvotia.database.containers.Result;
import com.welvotia.database.containers.ResultProp;
import com.welvotia.database.containers.Source;
import com.welvotia.database.containers.StringValueFacet;
import com.welvotia.database.containers.Venue;
import com.welvotia.database.util.FacetUtil;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.Affiliate;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.Location;
import com.welvotia.util.containers.NameValue;
import com.welvotia.util.containers.Pair;
import com.welvotia.util.containers.TimePoint;
import com.welvotia.util.containers.TimeRange;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

public class DBEntityTest extends DBTest {

	@BeforeClass
	public static void categoriesAndLocations() {
		// Node 62000 is the parent of 62001, 62002 and 62003 through node_rel; 70000 has no parent
		// and is the only node marked not visible.
		DBAccess.update("INSERT INTO node_types (node_type_id, node_type_code) VALUES (1, 'domain')");
		DBAccess.update("INSERT INTO nodes (node_id, node_value, node_type_id, time_sensitive, visible) VALUES "
				+ "(62000, 'All', 1, false, true), (62001, 'Restaurants', 1, false, true), (62002, 'Concerts', 1, true, true), "
				+ "(62003, 'Plays', 1, true, true), (70000, 'Hidden', 1, false, false)");
		DBAccess.update("INSERT INTO node_rel (parent, child) VALUES (62000, 62001), (62000, 62002), (62000, 62003)");
		DBAccess.update("INSERT INTO locations (location_id, name, type, city, state) VALUES "
				+ "(3, 'Dallas', 'city/town', 'Dallas', 'TX'), (4, 'TX', 'state', NULL, 'TX')");
	}

	@Test
	public void entitiesAreCreatedClosedAndPreferred() throws Exception {
		// Two inserts with the same status get two distinct ids.
		Long open = DBEntity.insertEntity("a");
		Long closed = DBEntity.insertEntity("a");
		assertNotNull(open);
		assertTrue(!open.equals(closed));

		// The return value is the number of rows changed: 1 for closing an open entity.
		assertEquals(1, DBEntity.updateEntityStatus(closed, "c"));
		assertTrue(DBEntity.isClosedBusiness(closed));
		assertFalse(DBEntity.isClosedBusiness(open));
		// An id that does not exist reads as not closed rather than failing.
		assertFalse(DBEntity.isClosedBusiness(-5L));
		// a closed entity keeps its status
		assertEquals(0, DBEntity.updateEntityStatus(closed, "a"));
		// The refused change leaves "c" in place.
		assertEquals("c", DBEntity.getEntityStatus(closed));

		DBEntity.setEntityPreferred(open, true);
		assertTrue(DBEntity.getEntityPreferred(open));
		// An entity never marked preferred reads as false.
		assertFalse(DBEntity.getEntityPreferred(closed));

		// Entity 900 is under brand B2, so it must not show up for B1.
		DBAccess.update("INSERT INTO entity_cube (entity_id, brand_code) VALUES (" + open + ", 'B1'), (" + closed
				+ ", 'B1'), (900, 'B2')");
		assertEquals(new HashSet<>(Arrays.asList(open, closed)), DBEntity.getIdsForBrandCode("B1"));
		assertTrue(DBEntity.getIdsForBrandCode("none").isEmpty());

		// After the delete the id no longer exists and its status reads null, while the closed
		// entity is kept.
		DBEntity.deleteEntity(null, open);
		assertFalse(DBEntity.entityIdExists(open, null));
		assertTrue(DBEntity.entityIdExists(closed, null));
		assertNull(DBEntity.selectEntityStatus(open));
	}

	@Test
	public void splitsAndMergesAreLoggedOnTheWritePoolOnly() throws Exception {
		// Only the two calls on pool "dbmasterwrite" write rows; the ones on "masterdb" and on a
		// null pool write nothing.
		DBEntity.writeSplitLog(null, "dbmasterwrite", 1L, Arrays.asList(2L, 3L));
		DBEntity.writeMergeLog(null, "dbmasterwrite", Arrays.asList(4L, 5L), 6L);
		DBEntity.writeSplitLog(null, "masterdb", 7L, Arrays.asList(8L));
		DBEntity.writeMergeLog(null, null, Arrays.asList(9L), 10L);

		// Each row prints as old>new followed by the change type, and ORDER BY 1 makes the list
		// stable.
		CachedRowSet crs = DBAccess.select("SELECT old_entity || '>' || new_entity || type_of_change AS c FROM entity_change ORDER BY 1");
		List<String> changes = new ArrayList<>();
		while (crs.next()) {
			changes.add(crs.getString("c"));
		}
		// A split logs one 's' row per new id and a merge one 'm' row per old id.
		assertEquals(Arrays.asList("1>2s", "1>3s", "4>6m", "5>6m"), changes);
	}

	@Test
	public void entityIdsFromTheCallersQuery() {
		DBAccess.update("INSERT INTO ri_metadata (result_id, group_id) VALUES (1, 31), (2, 32), (3, 31)");
		// Ids come back in the query's order, whether the column is named group_id or aliased
		// entity_id.
		assertEquals(Arrays.asList(31L, 32L), DBEntity.selectEntityIdsByQuery(
				"SELECT DISTINCT group_id FROM ri_metadata WHERE result_id <= 3 ORDER BY group_id"));
		assertEquals(Arrays.asList(32L), DBEntity.selectEntityIdsByQuery(
				"SELECT group_id AS entity_id FROM ri_metadata WHERE result_id = 2"));
		// A query that finds no rows gives an empty list.
		assertTrue(DBEntity.selectEntityIdsByQuery("SELECT group_id FROM ri_metadata WHERE result_id = 99").isEmpty());
	}

	@Test
	public void entitiesAreBuiltFromTheCubeAndSideTables() {
		// Cafe (101) is in Austin, Hall (102) in Dallas, and Gig (103) is the only time-sensitive
		// one.
		DBAccess.update("INSERT INTO entity_cube (entity_id, title, phone, city, state, location_id, resolver, time_sensitive, is_crawlable) VALUES "
				+ "(101, 'Cafe', '555-1234', 'Austin', 'TX', 2, 'TA', false, true), "
				+ "(102, 'Hall', NULL, 'Dallas', 'TX', 3, 'TA', false, true), "
				+ "(103, 'Gig', NULL, 'Dallas', 'TX', 3, 'TA', true, true)");
		// Cafe is in Restaurants and in hidden node 70000; Gig is in Concerts.
		DBAccess.update("INSERT INTO entity_category (entity_id, category_id) VALUES (101, 62001), (101, 70000), (103, 62002)");
		DBAccess.update("INSERT INTO entity_description (entity_id, site_review_id, desc_len, description) VALUES (101, 5, 10, 'Nice place')");
		// url_type_id 1 carries a relative image path and 4 a call-to-action URL.
		DBAccess.update("INSERT INTO entity_url (entity_id, site_review_id, url_type_id, url_label, url) VALUES "
				+ "(101, 5, 1, 'img', '/googleImageAPI/q/1'), (101, 5, 4, 'site', 'http://cafe.example/')");
		// Gig's dates start a day ahead, so it is not expired.
		DBAccess.update("INSERT INTO entity_datetime (entity_id, use_start_time, use_end_time, start_time, end_time) VALUES "
				+ "(103, true, true, now() + interval '1 day', now() + interval '2 day')");
		// Hall is Gig's venue, found from the event side.
		DBAccess.update("INSERT INTO entity_venue (entity_id, child_entity_id) VALUES (102, 103)");
		// 104 redirects to Cafe; 105 has no target, only categories and a location.
		DBAccess.update("INSERT INTO entity_redirect (source_entity_id, target_entity_id, category_ids, location_id) VALUES "
				+ "(104, 101, NULL, NULL), (105, NULL, '62002', 3)");

		// Ids go in as one comma-separated string; one Entity comes back for each id, in the given
		// order, including the unknown 999.
		List<Entity> entities = DBEntity.getEntities("101,104,103,999", new HashMap<Integer, Affiliate>(), null, null,
				true, null, null, "staging", "TA");
		assertEquals(4, entities.size());
		String cafe = facets(entities.get(0));
		assertTrue(cafe, cafe.contains("TITLE :: value: {Cafe,}"));
		assertTrue(cafe, cafe.contains("PHONE :: value: {555-1234,}"));
		assertTrue(cafe, cafe.contains("DESCRIPTION :: value: {Nice place,}"));
		assertTrue(cafe, cafe.contains("IMAGE1 :: value: {http://localhost:8090/googleImageAPI/q/1,}"));
		assertTrue(cafe, cafe.contains("CALL_TO_ACTION_URL :: value: {http://cafe.example/,}"));
		assertTrue(cafe, cafe.contains("category:Restaurants"));
		// The category from node 70000, which is not visible, is left out.
		assertFalse(cafe, cafe.contains("Hidden"));
		// a redirected id is not followed unless asked
		assertEquals(Long.valueOf(104), entities.get(1).getId());
		assertTrue(entities.get(1).getEntries().isEmpty());
		// 104's empty entity is not marked expired.
		assertFalse(entities.get(1).getIsExpired());
		String gig = facets(entities.get(2));
		// Gig gets a date-time facet from entity_datetime and a VENUE facet from entity_venue.
		assertTrue(gig, gig.contains("DateTime"));
		assertTrue(gig, gig.contains("tagName: VENUE"));
		assertEquals(Long.valueOf(999), entities.get(3).getId());
		// An unknown id gives an entity with no entries instead of being dropped.
		assertTrue(entities.get(3).getEntries().isEmpty());
		// an event gone from the cube that left a redirect row
		assertTrue(DBEntity.selectEntity2(105L, null, null, null, true, null, null, "staging") instanceof EntityRedirect);
		// An id in neither entity_cube nor entity_redirect gives null.
		assertNull(DBEntity.selectEntity2(999L, null, null, null, true, null, null, "staging"));

		// With the two extra arguments, true and 1, the redirect is followed, so 104 comes back as
		// Cafe.
		Entity traced = DBEntity.getEntities("104", new HashMap<Integer, Affiliate>(), null, null, true, null, null,
				"staging", "TA", true, 1).get(0);
		assertEquals(Long.valueOf(101), traced.getId());
		assertTrue(facets(traced).contains("{Cafe,}"));

		// The venue is found from the event's id through entity_venue and carries the venue
		// entity's title.
		Venue venue = DBEntity.selectEntityVenueByEventEntityId(103);
		assertEquals(Long.valueOf(102), venue.getEntityId());
		assertEquals("Hall", venue.getName());
		// A place with no venue row gives null.
		assertNull(DBEntity.selectEntityVenueByEventEntityId(101));
	}

	/**
	 * Puts each facet's toString on its own line, so the checks above can search all facets with
	 * contains.
	 */
	private static String facets(Entity e) {
		StringBuilder sb = new StringBuilder();
		for (CatalogEntry ce : e.getEntries()) {
			sb.append(ce.facet).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void entitiesAreSearchedInResultMetadataWithTheSponsoredApart() {
		// places run from 2000 to 2038; the event is over
		DBAccess.update("INSERT INTO ri_metadata (result_id, group_id, category_id, time_sensitive, sponsored, title, start_time, end_time) "
				+ "SELECT r, g, c, ts, sp, t, '2000-01-01', '2038-02-01' FROM (VALUES (11, 201, 62001, false, false, 'A1'), "
				+ "(12, 201, 62001, false, true, 'A2'), (13, 202, 70000, false, false, 'B'), (14, 203, 62002, true, false, 'Over'), "
				+ "(15, 204, 62001, false, true, 'Other')) v(r, g, c, ts, sp, t)");
		// Result 14 now ended two days ago, so group 203 has no current result.
		DBAccess.update("UPDATE ri_metadata SET start_time = now() - interval '3 day', end_time = now() - interval '2 day' WHERE result_id = 14");

		// Group 201 has a regular result (11) and a sponsored one (12), 202 sits in hidden node
		// 70000, 203 is the finished event, and 204 is not asked for.
		Pair<List<Result>, List<Result>> all = search(Arrays.asList(201L, 202L, 203L), Arrays.<Integer>asList());
		// The second list holds regular results, one each for 201 and 202; the finished event of
		// 203 is left out, and the hidden category does not exclude 202 here.
		assertEquals(Arrays.asList(201L, 202L), groupIds(all.getSecond()));
		assertEquals(Arrays.asList(201L), groupIds(all.getFirst()));
		// The first list holds the sponsored result 12 alone.
		assertEquals(Integer.valueOf(12), all.getFirst().get(0).getResultID());

		// results of an excluded category are left out
		Pair<List<Result>, List<Result>> some = search(Arrays.asList(201L, 202L, 203L), Arrays.asList(70000));
		// Excluding category 70000 removes 202 from the regular results.
		assertEquals(Arrays.asList(201L), groupIds(some.getSecond()));
		assertEquals(Arrays.asList(201L), groupIds(some.getFirst()));

		// An empty id list gives no results.
		assertTrue(search(new ArrayList<Long>(), Arrays.<Integer>asList()).getSecond().isEmpty());

		// with dates asked for, an event must overlap them
		DBAccess.update("INSERT INTO ri_metadata (result_id, group_id, category_id, time_sensitive, sponsored, start_time, end_time) "
				+ "VALUES (16, 205, 62002, true, false, now() + interval '7 day', now() + interval '8 day')");
		// Event 205 runs 7 to 8 days ahead and overlaps the window of days 6 to 9, so it is
		// returned with place 201.
		assertEquals(Arrays.asList(201L, 205L), groupIds(search(Arrays.asList(201L, 205L), Arrays.<Integer>asList(), days(6, 9)).getSecond()));
		// A window of days 1 to 3 misses 205's dates, leaving only place 201.
		assertEquals(Arrays.asList(201L), groupIds(search(Arrays.asList(201L, 205L), Arrays.<Integer>asList(), days(1, 3)).getSecond()));
	}

	private static TimeRange days(int from, int to) {
		// One day is 86,400,000 ms, so from=6 gives a start 518,400,000 ms after now.
		long day = 24L * 3600 * 1000;
		return new TimeRange(TimePoint.valueOf(new Timestamp(System.currentTimeMillis() + from * day)),
				TimePoint.valueOf(new Timestamp(System.currentTimeMillis() + to * day)));
	}

	// without dates, with the props column
	private static Pair<List<Result>, List<Result>> search(List<Long> ids, List<Integer> excluded) {
		return search(ids, excluded, null, true);
	}

	private static Pair<List<Result>, List<Result>> search(List<Long> ids, List<Integer> excluded, TimeRange dates) {
		// Searches with dates pass false for the props column.
		return search(ids, excluded, dates, false);
	}

	/**
	 * Every other argument is an empty map or null, so only the ids, dates, props flag and
	 * excluded categories vary.
	 */
	private static Pair<List<Result>, List<Result>> search(List<Long> ids, List<Integer> excluded, TimeRange dates, boolean props) {
		return DBEntity.selectEntities(ids, new Location(), dates, props, excluded, null, null,
				new HashMap<Integer, Affiliate>(), new HashMap<Integer, String>(), new HashMap<Integer, Boolean>(), null,
				new HashMap<Integer, String>(), null, null, null);
	}

	/**
	 * Sorted so comparisons do not depend on the order of results.
	 */
	private static List<Long> groupIds(List<Result> results) {
		List<Long> ids = new ArrayList<>();
		for (Result r : results) {
			ids.add(r.getGroupId());
		}
		Collections.sort(ids);
		return ids;
	}

	@Test
	public void resultPropsAndWrapperTagsOfAnEntity() throws Exception {
		// Results 21 and 22 belong to group 301, from sites 5 and 6; result 23 belongs to group
		// 302.
		DBAccess.update("INSERT INTO ri_metadata (result_id, group_id, site_review_id, call_to_action_url) VALUES "
				+ "(21, 301, 5, 'http://a.example/'), (22, 301, 6, 'http://b.example/'), (23, 302, 5, 'http://c.example/')");
		// The props column holds a Java-serialized ArrayList of Property, written here and bound
		// as BINARY.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(new ArrayList<>(Arrays.asList(prop("hours"), prop("menu"))));
		}
		DBAccess.update("UPDATE ri_metadata SET props = ? WHERE result_id = 21",
				Arrays.asList(new TypeValue(Types.BINARY, bytes.toByteArray())));
		// ri_props rows exist for results 21 and 22 only.
		DBAccess.update("INSERT INTO ri_props (result_id) VALUES (21), (22)");

		Map<Integer, AdditionalInfo> info = new HashMap<>();
		// Keyed by result id: 21 and 22 of group 301, with 23 left out.
		for (Pair<Integer, AdditionalInfo> p : DBEntity.getAdditionalInfoFull(301L)) {
			info.put(p.getFirst(), p.getSecond());
		}
		assertEquals(2, info.size());
		// The deserialized list keeps its order, so "menu" is second.
		assertEquals("menu", info.get(21).getProps().get(1).getFieldName());
		// The source carries the result's own call_to_action_url.
		assertEquals("http://a.example/", info.get(21).getSource().getCallToActionURL());
		// Result 22 has no serialized props, so its props are null.
		assertNull(info.get(22).getProps());
		assertTrue(DBEntity.getAdditionalInfoFull(999L).isEmpty());

		// result 24 has no result_props_json row at all
		DBAccess.update("INSERT INTO entity_result (entity_id, result_id) VALUES (301, 21), (301, 22), (302, 23), (301, 24)");
		// Result 21 gets two props in result_props, and result 22 a result_props_json row of '{}'.
		DBResultProps.insertResultProp(21, "hours", "9-5");
		DBResultProps.insertResultProp(21, "menu", "soup");
		DBAccess.update("INSERT INTO result_props_json (result_id, props) VALUES (22, '{}')");
		// Every result linked to entity 301 gets an entry, and 22 ('{}') and 24 (no json row) both
		// map to empty lists.
		Map<Integer, List<ResultProp>> props = DBEntity.getResultPropsForEntity(301L);
		assertEquals(2, props.get(21).size());
		// Props keep their insert order: "soup" is second.
		assertEquals("soup", props.get(21).get(1).getValue());
		assertTrue(props.get(22).isEmpty());
		assertTrue(props.get(24).isEmpty());
		for (Pair<Integer, List<NameValue>> p : DBEntity.getAllResultProps(301L)) {
			// Each pair holds a result id and its props as NameValue, printed as name=value; every
			// result other than 21 has an empty list.
			assertEquals(p.getFirst() == 21 ? "[hours=9-5, menu=soup]" : "[]", p.getSecond().toString());
		}
		assertTrue(DBEntity.getAllResultProps(999L).isEmpty());

		// only the props tagged for the result's wrapper (and the known POI props) are kept
		DBAccess.update("INSERT INTO result_v_wrapper (result_id, v_wrapper_id) VALUES (21, 7)");
		// Result 21 uses wrapper 7, which is tagged "hours"; "menu" is tagged for wrapper 8 only.
		DBAccess.update("INSERT INTO v_wrapper_field_name (v_wrapper_id, field_name) VALUES (7, 'hours'), (8, 'menu')");
		List<Property> kept = DBEntity.removeTaggedProps(Arrays.asList(prop("hours"), prop("menu"), prop("Amenities")), 21);
		assertEquals("hours", kept.get(0).getFieldName());
		assertEquals("Amenities", kept.get(1).getFieldName());
		// "menu" is dropped and the kept props stay in their original order.
		assertEquals(2, kept.size());
	}

	/**
	 * Builds a Property from one name, with the same name in both leading positions and its
	 * upper-case form last.
	 */
	private static Property prop(String name) {
		return new Property(name, name, "x", null, name.toUpperCase());
	}

	@Test
	public void cmsEditingHelpers() throws Exception {
		// Two categories, a latitude of 32.7 followed by 0, a blank string after the title, and a
		// rating of 4 with review text.
		Result fake = DBEntity.createFakeResult(401L, "cust", "Show", " ", Arrays.asList(new Category(62002, "Concerts"),
				new Category(62003, "Plays")), 32.7, 0, "1 Main St", "Dallas", "TX", "75201", 0, null, null, "555", null,
				null, null, null, null, 4, "Great", "Ann", null, null);
		String facets = fake.getFacets().toString();
		assertTrue(facets, facets.contains("category:Concerts") && facets.contains("category:Plays"));
		assertTrue(facets, facets.contains("TITLE :: value: {Show,}") && facets.contains("PHONE") && facets.contains("OVERALL_RATING"));
		// The blank string after the title produces no DESCRIPTION facet.
		assertFalse(facets, facets.contains("DESCRIPTION"));
		Location loc = FacetUtil.findLocationFacet(fake.getFacets());
		assertEquals(Double.valueOf(32.7), loc.getLatitude());
		// The 0 given after 32.7 comes back as a null longitude.
		assertNull(loc.getLongitude());

		DBEntity.addSingleStrValueOverride(401L, "Big Show", "TITLE");
		// A blank value writes no row, so only the TITLE override exists below.
		DBEntity.addSingleStrValueOverride(401L, "  ", "PHONE");
		CachedRowSet crs = DBAccess.select("SELECT title, phone, override, approved FROM entity_exception WHERE entity_id = 401");
		assertTrue(crs.next());
		assertEquals("Big Show", crs.getString("title"));
		// The row is an override still pending: approved is null.
		assertTrue(crs.getBoolean("override"));
		assertNull(crs.getObject("approved"));
		assertFalse(crs.next());

		// an event is redirected to its city and time-sensitive categories, once
		DBAccess.update("INSERT INTO ri_metadata (result_id, group_id, category_id, time_sensitive) VALUES "
				+ "(41, 401, 62002, true), (42, 401, 62003, true), (43, 401, 62001, false), (44, 402, 62002, true)");
		// Called twice, yet only one row results; it takes the categories of 401's time-sensitive
		// results only, 62002 and 62003, not 62001 or entity 402's.
		DBEntity.redirectEvent(401L, fake.getFacets());
		DBEntity.redirectEvent(401L, fake.getFacets());
		crs = DBAccess.select("SELECT category_ids, location_id FROM entity_redirect WHERE source_entity_id = 401");
		assertTrue(crs.next());
		// Compared as a set, since the order within category_ids is not fixed.
		assertEquals(new HashSet<>(Arrays.asList("62002", "62003")), new HashSet<>(Arrays.asList(crs.getString(1).split(","))));
		// Location 3 is Dallas, the city in the fake result's facets.
		assertEquals(3, crs.getInt(2));
		assertFalse(crs.next());

		// an event result without a venue gets the one at its address
		DBAccess.update("INSERT INTO plan_step (plan_step_id, category_id) VALUES (61, 62002), (62, 62001)");
		// Result 51 is in a Concerts step (time-sensitive) and result 52 in a Restaurants step.
		DBAccess.update("INSERT INTO plan_step_result (plan_step_id, result_id, status) VALUES (61, 51, 'p'), (62, 52, 'p')");
		DBAccess.update("INSERT INTO venue (venue_name, venue_address, venue_city, venue_state, entity_id) VALUES "
				+ "('Hall', '1 Main St', 'Dallas', 'TX', 102), ('Club', '9 Elm St', 'Dallas', 'TX', 103)");
		// Copies keep the fake result's own facet list unchanged.
		List<Facet> event = new ArrayList<>(fake.getFacets());
		DBEntity.facetVenueFromLocation(51, event);
		// Hall is chosen because its address, city and state match the fake result's 1 Main St,
		// Dallas, TX.
		assertEquals("Hall", FacetUtil.findVenueFromFacetList(event).getName());
		List<Facet> place = new ArrayList<>(fake.getFacets());
		DBEntity.facetVenueFromLocation(52, place);
		// The Restaurants result gets no venue.
		assertNull(FacetUtil.findVenueFromFacetList(place));
	}

	@Test
	public void ownReviewsSortLastAndSourceIdsAreSetOncePerId() {
		// own's source is SCOUT_ME_URL; other's is an outside URL.
		CatalogEntry own = new CatalogEntry(new StringValueFacet("OUT", "REVIEWS", "ours"), DBEntity.SCOUT_ME_URL, "x");
		CatalogEntry other = new CatalogEntry(new StringValueFacet("OUT", "REVIEWS", "theirs"), "http://a.example/", "y");
		List<CatalogEntry> entries = new ArrayList<>(Arrays.asList(own, other));
		Collections.sort(entries, DBEntity.UGC_ORDER);
		// Under UGC_ORDER the entry from SCOUT_ME_URL sorts after the outside one.
		assertEquals(Arrays.asList(other, own), entries);

		// "http://a.example/" is known without its last character, so both urls are source 5
		Set<Source> sources = new HashSet<>(other.source);
		sources.add(new Source("http://a.example", "z"));
		CatalogEntry both = new CatalogEntry(other.facet, sources);
		Map<String, Integer> ids = new HashMap<>();
		ids.put("http://a.example", 5);
		ids.put(DBEntity.SCOUT_ME_URL, 9);
		// The second entry starts with no sources at all.
		List<CatalogEntry> withIds = DBEntity.setSourceIds(Arrays.asList(both, new CatalogEntry(own.facet, new HashSet<Source>())), ids);
		// The two spellings of the URL collapse into one source with id 5.
		assertEquals(1, withIds.get(0).source.size());
		assertEquals(Integer.valueOf(5), withIds.get(0).source.iterator().next().getId());
		// An entry with no sources comes back with one source of id 9, the id mapped to
		// SCOUT_ME_URL.
		assertEquals(Integer.valueOf(9), withIds.get(1).source.iterator().next().getId());
	}
}
