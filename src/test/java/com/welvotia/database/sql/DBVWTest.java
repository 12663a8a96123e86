/*
 * Tests DBVW, which registers wrappers from jars with their input and output fields and manages
 * virtual wrappers over those wrappers. It also maps input values to domain nodes and locations,
 * cascades jar status to virtual wrappers, selects virtual wrappers for crawling and the CMS, and
 * clones one jar's wrapper setup onto a newer jar. Lookup rows are loaded once for the class:
 * statuses with owners, basic types, tags, nodes and one location. The helpers jar and wrapper
 * build fixtures, and fields, inputs and one read results back by name.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welvotia.database.containers.VirtualWrapper;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.StructureManip;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.Location;
import com.welvotia.util.containers.Triple;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

public class DBVWTest extends DBTest {

	@BeforeClass
	public static void lookups() {
		// Status 'r' is owned by 'vw' and the other four by 'jar', which is what selectStatus
		// filters on later.
		DBAccess.update("INSERT INTO wrapper_status (status_code, status_desc, status_owner) VALUES "
				+ "('n', 'new', 'jar'), ('p', 'production', 'jar'), ('x', 'expired', 'jar'), ('d', 'deleted', 'jar'), ('r', 'review', 'vw')");
		// DATE and STRING are the only basic types, so MONEY later is unknown.
		DBAccess.update("INSERT INTO basic_types (basic_type_id, basic_type_code) VALUES (1, 'DATE'), (2, 'STRING')");
		DBAccess.update("INSERT INTO tags (tag_id, tag_code, tag_schema) VALUES (1, 'TITLE', 'out'), (2, 'NO_DISPLAY', 'out'), (3, 'ZIP', 'in')");
		DBAccess.update("INSERT INTO nodes (node_id, node_value) VALUES (70, 'Wine bars'), (71, 'Breweries')");
		DBAccess.update("INSERT INTO locations (location_id, name, type, state) VALUES (500, 'Boston', 'city', 'MA')");
	}

	/**
	 * Inserts a jar and returns its generated jar_id through RETURNING. A null siteReviewId is
	 * concatenated as the SQL literal null.
	 */
	private static int jar(String file, String status, Integer siteReviewId) throws Exception {
		CachedRowSet crs = DBAccess.updateWithReturn("INSERT INTO jars (jar_file_name, status_code, site_review_id) VALUES ('"
				+ file + "', '" + status + "', " + siteReviewId + ") RETURNING jar_id", null);
		crs.next();
		return crs.getInt(1);
	}

	/** A wrapper in the jar with an input field "city" (the given inputs) and an output field "title". */
	private static int wrapper(int jarId, String code, String... cities) throws Exception {
		// The wrapper URL and name come from the code. The cities are passed as both value lists,
		// so each input can be found by the friendly name that inputs reads.
		int w = DBVW.insertWrapper(jarId, code, "http://" + code + ".example/events", code);
		int in = DBVW.insertInputDtype(code + "Input", w);
		DBVW.insertInputWrapperField(in, w, "city", "City", "STRING", false, "City", null,
				new ArrayList<String>(Arrays.asList(cities)), new ArrayList<String>(Arrays.asList(cities)), false);
		// The output dtype is created inline and gets one STRING field named title, with no
		// format.
		DBVW.insertOutputWrapperField(DBVW.insertOutputDtype(code + "Output", w), w, "title", "Title", "STRING", null);
		return w;
	}

	/**
	 * Maps field_name to field_id over the rows given.
	 */
	private static Map<String, Integer> fields(CachedRowSet crs) {
		return StructureManip.hashMapSIFromCachedRowSet(crs, "field_name", "field_id");
	}

	/**
	 * Maps the friendly name of each input value to its wrapper_field_input_id for one wrapper
	 * field.
	 */
	private static Map<String, Integer> inputs(int wrapperFieldId) {
		return StructureManip.hashMapSIFromCachedRowSet(DBVW.selectWrapperInputValues(wrapperFieldId), "friendly_name", "wrapper_field_input_id");
	}

	/**
	 * Returns the first column of the first row as text, or null when the query returns no rows.
	 */
	private static String one(String sql) throws Exception {
		CachedRowSet crs = DBAccess.select(sql);
		return crs.next() ? crs.getString(1) : null;
	}

	@Test
	public void registersWrappersFromAJar() throws Exception {
		int jarId = jar("clubs-1.jar", "n", null);
		int w1 = DBVW.insertWrapper(jarId, "com.x.ClubWrapper", "http://www.clubs.example/events", "Clubs");
		int w2 = DBVW.insertWrapper(jarId, "com.x.ClubWrapper", "http://www.clubs.example/v2", "Clubs v2");
		// Both wrappers use the class name com.x.ClubWrapper, so select-or-insert returns the
		// metadata row that w2 already points to. A new class name gets a different id.
		Integer metadataId = DBVW.selectOrInsertWrapperMetadataId("com.x.ClubWrapper");
		assertEquals(metadataId, Integer.valueOf(one("SELECT wrapper_metadata_id FROM wrappers WHERE wrapper_id = " + w2)));
		assertNotEquals(metadataId, DBVW.selectOrInsertWrapperMetadataId("com.x.ArtWrapper"));

		int inputDtype = DBVW.insertInputDtype("ClubInput", w1);
		int outputDtype = DBVW.insertOutputDtype("ClubOutput", w1);
		DBVW.insertOutputWrapperField(outputDtype, w1, "title", "Title", "STRING", null);
		DBVW.insertOutputWrapperField(outputDtype, w1, "when", "When", "DATE", "MM/dd");
		// Only title gets a tag (1, TITLE), and the when field stays untagged.
		DBVW.updateWrapperFieldTagId(fields(DBVW.selectOutputWrapperFields(w1)).get("title"), 1);

		CachedRowSet wrapper = DBVW.selectWrapper(w1);
		assertTrue(wrapper.next());
		// host holds the URL host without scheme or path.
		assertEquals("www.clubs.example", wrapper.getString("host"));
		assertEquals("ClubInput", wrapper.getString("input_class_name"));
		assertEquals("ClubOutput", wrapper.getString("output_class_name"));
		// insertInputDtype also records the dtype on the wrapper row itself.
		assertEquals(Integer.valueOf(inputDtype), Integer.valueOf(one("SELECT input_dtype FROM wrappers WHERE wrapper_id = " + w1)));
		List<Triple<String, String, Integer>> attributes = DBVW.getOutputAttributeList(w1);
		assertEquals(2, attributes.size());
		for (Triple<String, String, Integer> a : attributes) {
			// The third element of each attribute is the tag id, or 0 for an untagged field.
			assertEquals(a.getFirst().equals("title") ? 1 : 0, a.getThird().intValue());
		}
		// Both wrappers inserted with this jar id are linked in jar_wrappers.
		assertEquals("2", one("SELECT count(*) FROM jar_wrappers WHERE jar_id = " + jarId));
		// An unknown basic type code such as MONEY fails with IllegalArgumentException.
		try {
			DBVW.insertOutputWrapperField(outputDtype, w1, "price", "Price", "MONEY", null);
			fail("an unknown basic type is refused");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void createsReadsUpdatesAndDeletesVirtualWrappers() throws Exception {
		// Bars sits in a jar with status 'n' and OldBars in one with status 'x'.
		int qaWrapper = wrapper(jar("bars-2.jar", "n", null), "Bars", "Boston", "Austin");
		int oldWrapper = wrapper(jar("bars-1.jar", "x", null), "OldBars", "Boston");
		int vw1 = DBVW.insertVWrapper(qaWrapper, "Boston bars");
		// The true argument sets ignore-input-category. The two-argument form leaves it false, as
		// the loop below checks.
		int vw2 = DBVW.insertVWrapper(qaWrapper, "All bars", true);
		DBVW.insertVWrapper(oldWrapper, "Old bars");
		// A virtual wrapper made for a wrapper in an 'x' jar starts as 'xn', while the ones in the
		// 'n' jar start as 'n'.
		assertEquals("xn", DBVW.getVWBeansByWrapperId(oldWrapper).get(0).getStatusCode());

		int cityField = fields(DBVW.selectInputWrapperFields(qaWrapper)).get("city");
		// vw1 restricts the city field to the Boston input only.
		int vwField = DBVW.insertVWrapperField(vw1, cityField, false);
		DBVW.insertVWrapperFieldValue(vwField, "Boston", "Boston", inputs(cityField).get("Boston"));
		// Here the flag is true, the value later read back as use_map by selectVWrapperFields.
		DBVW.insertVWrapperField(vw2, cityField, true);

		List<VirtualWrapper> beans = DBVW.getVWBeansByWrapperId(qaWrapper);
		assertEquals(2, beans.size());
		for (VirtualWrapper vw : beans) {
			assertEquals("n", vw.getStatusCode());
			assertEquals(vw.getvWrapperId() == vw2, vw.getIgnoreInputCategory());
		}
		// a virtual wrapper of a jar still in QA goes to review, not production
		assertEquals("r", DBVW.updateVWrapperStatus(vw1, "p"));
		// An unknown virtual wrapper id gives null instead of a status.
		assertNull(DBVW.updateVWrapperStatus(-1, "p"));

		// Deleting vw1 also removes its v_wrapper_fields rows and their values, as the two counts
		// show.
		DBVW.deleteVWrapper(vw1);
		assertEquals(1, DBVW.getVWBeansByWrapperId(qaWrapper).size());
		assertEquals("0", one("SELECT count(*) FROM v_wrapper_fields WHERE v_wrapper_id = " + vw1));
		assertEquals("0", one("SELECT count(*) FROM v_wrapper_field_values WHERE v_wrapper_field_id = " + vwField));
		// An id drawn from the sequence has no wrapper or jar row, so insertVWrapper fails with
		// DBRTException.
		try {
			DBVW.insertVWrapper(DBAccess.getNextSeq("wrappers", "wrapper_id"), "No jar");
			fail("a wrapper outside any jar gets no virtual wrapper");
		} catch (DBRTException expected) {
		}
	}

	@Test
	public void cascadesJarStatusToVirtualWrappers() throws Exception {
		// The prod jar and the QA jar share site review 9, and the cafes jar is on site 10.
		int prodJar = jar("pubs-1.jar", "p", 9);
		int qaJar = jar("pubs-2.jar", "n", 9);
		int otherSiteJar = jar("cafes-1.jar", "p", 10);
		int live = DBVW.insertVWrapper(wrapper(prodJar, "Pubs"), "Pubs live");
		// A virtual wrapper in a 'p' jar goes straight to 'p'.
		assertEquals("p", DBVW.updateVWrapperStatus(live, "p"));
		int qaWrapper = wrapper(qaJar, "Pubs2");
		int next = DBVW.insertVWrapper(qaWrapper, "Pubs next");
		// next is requested as 'p' while its jar is still 'n'.
		DBVW.updateVWrapperStatus(next, "p");
		int draft = DBVW.insertVWrapper(qaWrapper, "Pubs draft");

		// Promoting the QA jar returns the jar it replaces on the same site review, which becomes
		// 'x', while the other site's jar stays 'p'. Virtual wrappers follow: live becomes 'xp',
		// next becomes 'p', and draft stays 'n'.
		assertEquals(List.of(prodJar), new ArrayList<Integer>(DBVW.updateJarStatus(qaJar, "p")));
		assertEquals("x", one("SELECT status_code FROM jars WHERE jar_id = " + prodJar));
		assertEquals("p", one("SELECT status_code FROM jars WHERE jar_id = " + otherSiteJar));
		assertEquals("xp", one("SELECT status_code FROM v_wrappers WHERE v_wrapper_id = " + live));
		assertEquals("p", one("SELECT status_code FROM v_wrappers WHERE v_wrapper_id = " + next));
		assertEquals("n", one("SELECT status_code FROM v_wrappers WHERE v_wrapper_id = " + draft));
		CachedRowSet info = DBVW.selectWrapperJarInfo(qaWrapper);
		assertTrue(info.next());
		assertEquals("pubs-2.jar", info.getString("jar_file_name"));
		assertEquals("p", info.getString("status_code"));

		// Only statuses owned by 'jar' come back, in the order d, n, p, x, and 'r' is left out.
		CachedRowSet jarStatuses = DBVW.selectStatus("jar");
		StringBuilder codes = new StringBuilder();
		while (jarStatuses.next()) {
			codes.append(jarStatuses.getString("status_code"));
		}
		assertEquals("dnpx", codes.toString());
		// An owner with no statuses gives an empty row set.
		assertEquals(0, DBVW.selectStatus("nobody").size());
	}

	@Test
	public void mapsInputValuesToNodesAndLocations() throws Exception {
		int w = wrapper(jar("wine-1.jar", "n", null), "Wine", "Red Wine", "Red Beer");
		Map<String, Integer> in = inputs(fields(DBVW.selectInputWrapperFields(w)).get("city"));
		// A repeated domain mapping returns null instead of a second id, and location mappings
		// behave the same below.
		assertNotNull(DBVW.insertWrapperFieldDomainMapping(in.get("Red Wine"), 70));
		assertNull(DBVW.insertWrapperFieldDomainMapping(in.get("Red Wine"), 70));
		assertNotNull(DBVW.insertWrapperFieldDomainMapping(in.get("Red Beer"), 70));
		assertNotNull(DBVW.insertWrapperFieldLocationMapping(in.get("Red Wine"), 500));
		assertNull(DBVW.insertWrapperFieldLocationMapping(in.get("Red Wine"), 500));

		// Red Wine has one domain mapping and one location mapping, and countMappings counts both
		// kinds. An unknown input counts 0.
		assertEquals(Integer.valueOf(2), DBVW.countMappings(in.get("Red Wine")));
		assertEquals(Integer.valueOf(0), DBVW.countMappings(-1));
		// Each domain mapping also counts the words of the input value against the node: Red
		// appears in both mapped values and Wine in one.
		String words = "SELECT count FROM stat_word_domain s JOIN dictionary d ON d.dictionary_id = s.dictionary_id WHERE node_id = 70 AND word = ";
		assertEquals("2", one(words + "'Red'"));
		assertEquals("1", one(words + "'Wine'"));
	}

	@Test
	public void selectsVirtualWrappersAndFieldsForCrawlingAndTheCms() throws Exception {
		// golf sits in a 'p' jar and golfQa in an 'n' jar.
		int golf = wrapper(jar("golf-1.jar", "p", null), "Golf", "Boston", "Austin");
		int golfQa = wrapper(jar("golf-2.jar", "n", null), "GolfQa", "Boston");
		int cityField = fields(DBVW.selectInputWrapperFields(golf)).get("city");
		int byDomain = DBVW.insertVWrapper(golf, "Golf clubs");
		DBVW.updateVWrapperStatus(byDomain, "p");
		DBVW.insertVWrapperField(byDomain, cityField, false);
		// byDomain gets the static domain 71. byLocation relies on its flagged city field, with
		// Austin mapped to location 500.
		DBVW.insertVWrapperDomainClassification(byDomain, List.of(71));
		int byLocation = DBVW.insertVWrapper(golf, "Golf courses");
		DBVW.updateVWrapperStatus(byLocation, "p");
		DBVW.insertVWrapperField(byLocation, cityField, true);
		DBVW.insertWrapperFieldLocationMapping(inputs(cityField).get("Austin"), 500);
		int inQa = DBVW.insertVWrapper(golfQa, "Golf QA");
		DBVW.insertVWrapperField(inQa, fields(DBVW.selectInputWrapperFields(golfQa)).get("city"), false);
		DBVW.insertVWrapperDomainClassification(inQa, List.of(71));

		// The search text matches the host regardless of case. With status 'p', byDomain and
		// byLocation match, but inQa, never set to 'p', does not.
		assertEquals(2, DBVW.selectVWrappers(null, List.of("p"), false, "GOLF.example").size());
		// With the status list ["-"], all three virtual wrappers match, the one in QA included.
		assertEquals(3, DBVW.selectVWrappers(null, List.of("-"), false, "golf").size());
		assertEquals(1, DBVW.selectVWrappers(null, null, false, "courses", true).size());
		assertEquals(0, DBVW.selectVWrappers(null, List.of("p"), false, "nowhere").size());
		DBVW.insertWrapper(jar("golf-3.jar", "n", null), "GolfNew", "http://golfnew.example", "Golf new");
		// A wrapper with no virtual wrapper is returned only when the fifth argument is true.
		assertEquals(0, DBVW.selectVWrappersWithFilters(null, null, null, null, false, "golfnew").size());
		assertEquals(1, DBVW.selectVWrappersWithFilters(null, null, null, null, true, "golfnew").size());

		Location boston = new Location();
		boston.setLocationId(500);
		// The request for category 71 at Boston returns byDomain through its static domain and
		// byLocation through the Austin input mapped to location 500. It does not return inQa.
		CachedRowSet forRequest = DBVW.selectVWrappers(Set.of(new Category(71)), List.of(boston));
		List<Integer> ids = new ArrayList<Integer>();
		while (forRequest.next()) {
			ids.add(forRequest.getInt("v_wrapper_id"));
		}
		assertTrue(ids.contains(byDomain) && ids.contains(byLocation));
		assertFalse(ids.contains(inQa));

		// byLocation has a single field, the STRING city field, with use_map true from its insert
		// flag.
		CachedRowSet fieldRows = DBVW.selectVWrapperFields(byLocation);
		assertTrue(fieldRows.next());
		assertEquals("city", fieldRows.getString("field_name"));
		assertEquals("STRING", fieldRows.getString("basic_type_code"));
		assertTrue(fieldRows.getBoolean("use_map"));
		assertFalse(fieldRows.next());

		DBVW.updateWrapperFieldTagId(fields(DBVW.selectOutputWrapperFields(golf)).get("title"), 1);
		// A tag already on a field of the wrapper yields a message naming the wrapper, the tag
		// code and the field's friendly name. An unused tag, or the same tag on another wrapper,
		// gives null.
		assertEquals("Wrapper " + golf + " already has tag TITLE assigned to Title", DBVW.selectFieldTagInfo(golf, 1));
		assertNull(DBVW.selectFieldTagInfo(golf, 2));
		assertNull(DBVW.selectFieldTagInfo(golfQa, 1));
	}

	@Test
	public void clonesWrapperConfigurationToANewJar() throws Exception {
		// Both jars share site review 12. The new jar has a Zoo wrapper with the inputs Boston and
		// Denver, where the old one has Boston and Austin.
		int prodJar = jar("zoo-1.jar", "p", 12);
		int newJar = jar("zoo-2.jar", "n", 12);
		int from = wrapper(prodJar, "Zoo", "Boston", "Austin");
		int to = wrapper(newJar, "Zoo", "Boston", "Denver");
		// Aquarium exists only in the old jar, so nothing receives its setup.
		wrapper(prodJar, "Aquarium", "Boston");
		int fromCity = fields(DBVW.selectInputWrapperFields(from)).get("city");
		Map<String, Integer> fromInputs = inputs(fromCity);
		DBVW.updateWrapperFieldTagId(fromCity, 3);
		DBVW.updateWrapperFieldTagId(fields(DBVW.selectOutputWrapperFields(from)).get("title"), 1);
		DBVW.insertWrapperFieldDomainMapping(fromInputs.get("Boston"), 70);
		int vw = DBVW.insertVWrapper(from, "Zoo Boston");
		DBVW.updateVWrapperStatus(vw, "p");
		int vwField = DBVW.insertVWrapperField(vw, fromCity, false);
		DBVW.insertVWrapperFieldValue(vwField, "Boston", "Boston", fromInputs.get("Boston"));
		DBVW.insertVWrapperFieldValue(vwField, "Austin", "Austin", fromInputs.get("Austin"));
		DBVW.insertVWrapperDomainClassification(vw, List.of(70));

		// Copies from the prod jar with no QA jar given. Tags, mappings and virtual wrappers move
		// onto the same-coded wrapper in the new jar, matched by field name and input value.
		DBVW.cloneWrapperInfo(newJar, null, prodJar);

		int toCity = fields(DBVW.selectInputWrapperFields(to)).get("city");
		Map<String, Integer> toInputs = inputs(toCity);
		assertEquals(Integer.valueOf(3), DBVW.selectWrapperFieldTag(toCity));
		assertEquals(Integer.valueOf(1), DBVW.getOutputAttributeList(to).get(0).getThird());
		assertEquals(Integer.valueOf(1), DBVW.countMappings(toInputs.get("Boston")));
		// Denver is new, so its input is marked 'a'. Austin is missing from the new jar, so the
		// old Austin input is marked 'd'.
		assertEquals("a", one("SELECT change_status_code FROM wrapper_field_inputs WHERE wrapper_field_input_id = " + toInputs.get("Denver")));
		assertEquals("d", one("SELECT change_status_code FROM wrapper_field_inputs WHERE wrapper_field_input_id = " + fromInputs.get("Austin")));
		List<VirtualWrapper> copies = DBVW.getVWBeansByWrapperId(to);
		assertEquals(1, copies.size());
		int copy = copies.get(0).getvWrapperId();
		assertEquals("Zoo Boston", copies.get(0).getFriendlyName());
		// The copy starts at 'n' though its source was 'p'. It keeps only the Boston value,
		// because Austin has no input in the new jar.
		assertEquals("n", copies.get(0).getStatusCode());
		CachedRowSet copyFields = DBVW.selectVWrapperFields(copy);
		assertTrue(copyFields.next());
		assertEquals(toCity, copyFields.getInt("wrapper_field_id"));
		CachedRowSet copyValues = DBVW.selectVWrapperFieldValues(copyFields.getInt("v_wrapper_field_id"));
		assertEquals(1, copyValues.size());
		copyValues.next();
		assertEquals(toInputs.get("Boston").intValue(), copyValues.getInt("wrapper_field_input_id"));
		CachedRowSet domains = DBVW.selectVWrapperStaticDomains(copy);
		assertTrue(domains.next());
		assertEquals(70, domains.getInt("domain_id"));

		// A second call with both source jars null leaves the single copy.
		DBVW.cloneWrapperInfo(newJar, null, null);
		assertEquals(1, DBVW.getVWBeansByWrapperId(to).size());
	}

	@Test
	public void cloneTakesTheQAJarFirstAndSkipsVWrappersWhoseFieldsTheNewJarLacks() throws Exception {
		// All three jars share site review 13.
		int prodJar = jar("museum-1.jar", "p", 13);
		int qaJar = jar("museum-2.jar", "n", 13);
		int newJar = jar("museum-3.jar", "n", 13);
		wrapper(prodJar, "Museum", "Boston");
		int qa = wrapper(qaJar, "Museum", "Boston");
		int to = wrapper(newJar, "Museum", "Boston");
		DBVW.insertVWrapperField(DBVW.insertVWrapper(qa, "Museum QA"), fields(DBVW.selectInputWrapperFields(qa)).get("city"), false);
		// The field of Museum titles is an output field, and the single copy below shows that this
		// virtual wrapper is not cloned.
		DBVW.insertVWrapperField(DBVW.insertVWrapper(qa, "Museum titles"), fields(DBVW.selectOutputWrapperFields(qa)).get("title"), false);

		// With a QA jar given, copies come from the QA jar and not from the prod jar, whose Museum
		// wrapper has no virtual wrappers.
		DBVW.cloneWrapperInfo(newJar, qaJar, prodJar);

		List<VirtualWrapper> copies = DBVW.getVWBeansByWrapperId(to);
		assertEquals(1, copies.size());
		assertEquals("Museum QA", copies.get(0).getFriendlyName());
	}
}
