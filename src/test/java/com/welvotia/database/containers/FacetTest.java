/*
 * Covers the database and XML output of the facet types. The first test seeds category nodes, plan
 * steps and step results, then checks the DBCell maps that each facet's insert and update methods
 * return for a result. The second test compares the XStream XML from annotations with each facet's
 * own toXML, which is compact and differs in content. The third test checks StringValueFacet
 * equality and hashing.
 */
package com.welvotia.database.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import com.thoughtworks.xstream.XStream;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.DBCell;
import com.welvotia.util.containers.Location;
import com.welvotia.util.containers.TimeRange;
import com.welvotia.util.database.DBAccess;

public class FacetTest extends DBTest {

	/** each cell's column and value */
	static Map<String, Object> cells(Collection<DBCell> cells) {
		// A later cell with the same column overwrites an earlier one, so a duplicated column
		// keeps only its last value.
		Map<String, Object> map = new HashMap<String, Object>();
		for (DBCell cell : cells) {
			map.put(cell.getColumn(), cell.getValue());
		}
		return map;
	}

	private static TimeRange range(String start, String end) {
		return new TimeRange(Timestamp.valueOf(start), Timestamp.valueOf(end));
	}

	/**
	 * Reads the first column of the first row and is meant for single-row aggregates such as
	 * count(*).
	 */
	private static int count(String sql) throws Exception {
		javax.sql.rowset.CachedRowSet crs = DBAccess.select(sql);
		crs.next();
		return crs.getInt(1);
	}

	@Test
	public void flattensFacetsIntoResultFacetCells() throws Exception {
		// Node 12 is time sensitive and node 7 is not. Node 9 is reached only through step 4.
		DBAccess.update("INSERT INTO nodes (node_id, node_value, time_sensitive) VALUES (12, 'Concerts', true), (7, 'Music', false), (9, 'Gone', true)");
		DBAccess.update("INSERT INTO plan_step (plan_step_id, category_id) VALUES (1, 12), (2, 7), (3, 7), (4, 9)");
		// Result 100 has steps 1 to 3 with status 'p' plus step 4 with status 'x'. The expected
		// ids, 12 and 7, leave out node 9. Result 200 reaches only node 7.
		DBAccess.update("INSERT INTO plan_step_result (plan_step_id, result_id, status) VALUES (1, 100, 'p'), (2, 100, 'p'), (3, 100, 'p'), (4, 100, 'x'), (2, 200, 'p')");

		DomainFacet category = new DomainFacet("out", "CATEGORY", new Category(12, "Concerts"));
		Map<String, Object> cells = cells(category.insertResultMetadata(100, false));
		// The ids are joined with '|' in no fixed order, so they are compared as a set.
		assertEquals(Set.of("12", "7"), new HashSet<String>(Arrays.asList(((String) cells.get("CATEGORY_cat_ids")).split("\\|"))));
		// This is true for result 100, which has time-sensitive node 12 among its categories;
		// result 200, with only node 7, gets false below.
		assertEquals(true, cells.get("CATEGORY_is_time_sensitive"));
		assertEquals(Map.of("CATEGORY_cat_ids", "7", "CATEGORY_is_time_sensitive", false), cells(category.updateResultMetadata(200, false)));
		// a result without categories
		assertEquals(Map.of("CATEGORY_cat_ids", "", "CATEGORY_is_time_sensitive", false), cells(category.insertResultFacetData(300)));

		// The first range is inserted for result 100 and its cells are not kept. The second
		// insert, passing true, returns cells that list both ranges joined by '|' to the minute.
		new DateTimeFacet("out", "DateTime", range("2020-01-05 09:30:00", "2020-01-05 11:00:00")).insertResultMetadata(100, false);
		DateTimeFacet evening = new DateTimeFacet("out", "DateTime", range("2020-01-06 20:00:00", "2020-01-06 23:00:00"));
		cells = cells(evening.insertResultMetadata(100, true));
		assertEquals("2020-01-05 09:30|2020-01-06 20:00", cells.get("DateTime_start_all"));
		assertEquals("2020-01-05 11:00|2020-01-06 23:00", cells.get("DateTime_end_all"));
		// After updating with the same evening range there are still two rp_datetime rows for
		// result 100, and one ri_datetime row in all after the three calls.
		evening.updateResultMetadata(100, false);
		assertEquals(2, count("SELECT count(*) FROM rp_datetime WHERE result_id = 100"));
		assertEquals(1, count("SELECT count(*) FROM ri_datetime"));

		// Any '|' inside a value is removed before the values are joined with '|', and the blank
		// and null entries are dropped.
		assertEquals(Map.of("TITLE", "RockRoll|night"),
				cells(new StringValueFacet("out", "TITLE", Arrays.asList("Rock|Roll", " ", null, "night")).insertResultMetadata(100, false)));
		Location loc = new Location();
		loc.setCity("Austin");
		loc.setLatitude(30.25);
		loc.setPrecision(Location.LocationType.CITY);
		// Location fields that were never set give null cells. Latitude comes back as the string
		// "30.25", and CITY precision is stored as the number 4.
		cells = cells(new LocationFacet("out", "LOC1", loc).updateResultMetadata(100, false));
		assertEquals("Austin", cells.get("LOC1_city"));
		assertEquals("30.25", cells.get("LOC1_lat"));
		assertEquals(null, cells.get("LOC1_lon"));
		assertEquals(4, cells.get("LOC1_precision"));
	}

	@Test
	public void writesFacetsAsXml() {
		XStream xstream = new XStream();
		xstream.processAnnotations(new Class[] { StringValueFacet.class, DomainFacet.class, LocationFacet.class });

		// The XStream form rewrites each value that holds a number into the (312) 555-0100 layout
		// and keeps "n/a" as it is. toXML writes only the first value, raw and on one line.
		StringValueFacet phones = new StringValueFacet("out", "phone", Arrays.asList("call 312.555.0100", "+1 312-555-0199", "n/a"));
		assertEquals("<StringFacet name=\"phone\">\n  <string>(312) 555-0100</string>\n  <string>(312) 555-0199</string>\n  <string>n/a</string>\n</StringFacet>",
				xstream.toXML(phones));
		assertEquals("<StringFacet name=\"phone\"><string>call 312.555.0100</string></StringFacet>", phones.toXML());

		Category concerts = new Category(12, "Concerts & Shows");
		concerts.setTimeSensitive(true);
		DomainFacet category = new DomainFacet("out", "CAT2", concerts);
		// The ampersand is escaped. The XStream form also writes nodeTypeId and visible, while
		// toXML leaves them out and names the facet CATEGORY even though it was built as CAT2.
		assertEquals("<CategoryFacet name=\"CAT2\">\n  <Category>\n    <id>12</id>\n    <name>Concerts &amp; Shows</name>\n    <depth>0</depth>\n"
				+ "    <timeSensitive>true</timeSensitive>\n    <nodeTypeId>0</nodeTypeId>\n    <visible>false</visible>\n  </Category>\n</CategoryFacet>",
				xstream.toXML(category));
		assertEquals("<CategoryFacet name=\"CATEGORY\"><Category><id>12</id><name>Concerts &amp; Shows</name><depth>0</depth>"
				+ "<timeSensitive>true</timeSensitive></Category></CategoryFacet>", category.toXML());

		// Only toXML is checked for VenueFacet; it writes the venue fields in the same order as
		// FFSubscription's venue block.
		assertEquals("<VenueFacet name=\"VENUE\"><venue><venueId>5</venueId><name>Main Hall</name><entityId>55</entityId>"
				+ "<entityLocName>Austin</entityLocName><entityLocType>CITY</entityLocType><entityLocState>TX</entityLocState></venue></VenueFacet>",
				new VenueFacet("out", "VENUE", new Venue(5, 55L, "Main Hall", "Austin", "CITY", "TX")).toXML());

		Location loc = new Location();
		loc.setCity("Austin");
		loc.setState("TX");
		// Only the opening is pinned: city and state, the two fields set here, come first inside
		// the Location element.
		assertTrue(xstream.toXML(new LocationFacet("out", "LOC2", loc))
				.startsWith("<LocationFacet name=\"LOC2\">\n  <Location>\n    <city>Austin</city>\n    <state>TX</state>\n"));
	}

	@Test
	public void stringFacetsWithEqualValuesAreEqual() {
		// Equality ignores the first constructor argument and treats a single string like a
		// one-element list. Equal facets also hash alike, so the set keeps one of them.
		StringValueFacet a = new StringValueFacet("out", "TITLE", "Jazz night");
		StringValueFacet b = new StringValueFacet("in", "TITLE", List.of("Jazz night"));
		assertEquals(a, b);
		assertEquals(1, new HashSet<Facet>(List.of(a, b)).size());
		assertNotEquals(a, new StringValueFacet("out", "TITLE", "Blues night"));
		// A bare list holding the same value is not equal to the facet.
		assertFalse(a.equals(List.of("Jazz night")));
	}
}
