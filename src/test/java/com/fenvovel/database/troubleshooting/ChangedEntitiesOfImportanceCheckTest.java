/*
 * Builds a small set of schemas in the test database, runs ChangedEntitiesOfImportanceCheck and
 * reads back the Excel workbooks it writes, one per importance field, named after the field. Hot
 * entities in na_longlive that are absent from the new schema's place_main are expected in the
 * national workbook with their old details. Each such entity is followed by the vendor row found
 * for it, then a row of blanks. One test calls the name-and-city match directly, and another runs
 * main against two schemas with fixed names.
 */
package com.fenvovel.database.troubleshooting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.fenvovel.content.dns.GlobalNaming.SpaceKey;
import com.fenvovel.excel.EmptyRowPolicy;
import com.fenvovel.excel.ExcelFileReader;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class ChangedEntitiesOfImportanceCheckTest extends DBTest {

	/**
	 * Lists the importance fields whose workbooks the check writes and cleanUp deletes.
	 */
	private static final List<String> FIELDS = Arrays.asList("nationalImportance", "stateImportance", "cityImportance");

	/** Hot entities 1, 2, 4 (national) are gone from the new schema: 1 matches vendor POI a1 (entity 11), 2 matches a2
	 * whose entity 12 is already hot, 4 has no match, 6 has no vendor id; 3 is still there and 5 is not live. */
	private static final List<String> NATIONAL = Arrays.asList("[1, a1, Cafe Uno, {5,6}, Austin, TX, 12, Main St, null, null]",
			"[11, a1, Cafe One, 5, Austin, TX, 12, Main Street, null, null]", "[, , , , , , , , , ]",
			"[4, NOCO-zz, Old Mill, null, null, null, null, null, null, null]", "[, , , , , , , , , ]",
			"[6, null, Lone, null, null, null, null, null, null, null]", "[, , , , , , , , , ]");

	/**
	 * Deletes the workbooks from the working directory so a later test does not read them.
	 */
	@After
	public void cleanUp() {
		for (String f : FIELDS)
			new File(f + ".xlsx").delete();
	}

	/**
	 * Reads a classpath SQL script as UTF-8. For a resource that is not found, getResourceAsStream
	 * returns null and the read throws.
	 */
	private static String script(String path) throws Exception {
		return new String(ChangedEntitiesOfImportanceCheckTest.class.getResourceAsStream(path).readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Recreates the two product schemas from the search table script, swapping the schema name in
	 * for denali. It also creates na_longlive and two vendor schemas, then fills everything in one
	 * multi-statement execute.
	 */
	private static void schemas(String oldSchema, String newSchema) throws Exception {
		// Dropping with CASCADE first lets each run start from empty schemas.
		StringBuilder sql = new StringBuilder("DROP SCHEMA IF EXISTS na_longlive, noco_na_17q1, noel_na_17q1, " + oldSchema + ", " + newSchema + " CASCADE;");
		for (String s : new String[] { oldSchema, newSchema })
			sql.append(script("/poidb_product/search/table_create.sql").replace("\"denali\"", "\"" + s + "\""));
		for (String s : new String[] { "na_longlive", "noco_na_17q1", "noel_na_17q1" })
			sql.append("CREATE SCHEMA " + s + "; SET search_path TO " + s + ";"
					+ script(s.equals("na_longlive") ? "/poidb_regression/longlive_tables.sql" : "/poidb_regression/vendor_schema_tables.sql"));
		// Entities 1 to 6 are hot under 40, and of these only 3 survives in the new place_main;
		// entity 12 is hot under 41 and present. Vendor ids a1 and a2 lead to noco results 100 and
		// 101, which entity_result ties to entities 11 and 12. Entity 1 is therefore reported with
		// entity 11 as its match, and entity 2 is left out.
		sql.append("SET search_path TO public;"
				+ "INSERT INTO na_longlive.hot_entity (entity_id, metadata_dictionary_id, is_live) VALUES (1,40,true),(2,40,true),(3,40,true),(4,40,true),(5,40,false),(6,40,true),(12,41,true);"
				+ "INSERT INTO na_longlive.entity_result (result_id, entity_id) VALUES (100,11),(101,12),(200,20);"
				+ "INSERT INTO " + newSchema + ".place_main (id) VALUES (3),(12);"
				+ "INSERT INTO " + oldSchema + ".place_name (place_id, metadata_dictionary_id, name) VALUES (1,28,'Cafe Uno'),(2,28,'Pier'),(4,28,'Old Mill'),(6,28,'Lone');"
				+ "INSERT INTO " + oldSchema + ".place_category VALUES (1,5),(1,6);"
				+ "INSERT INTO " + oldSchema + ".place_address (place_id, metadata_dictionary_id, value) VALUES (1,24,'Austin'),(1,25,'TX'),(1,20,'12'),(1,21,'Main St');"
				+ "INSERT INTO " + oldSchema + ".place_attributes (place_id, metadata_dictionary_id, value) VALUES (1,1,'NOCO-a1'),(2,1,'NOCO-a2'),(4,1,'NOCO-zz');"
				+ "INSERT INTO noco_na_17q1.result_basic (result_id, title, categories, city, state, actual_street_address_dn, actual_street_address, vendor_poi_id) VALUES "
				+ "(100,'Cafe One','{5}','Austin','TX','12','Main Street','a1'),(101,'Pier 1',null,'Austin','TX',null,null,'a2'),(102,'Cafe Uno','{5}','Dallas','TX',null,null,'d1');"
				+ "INSERT INTO noel_na_17q1.result_basic (result_id, title, city, vendor_poi_id) VALUES (200,'Cafe Uno Grande','Austin','e1');");
		try (Connection conn = DBAccess.getConnection(); Statement st = conn.createStatement()) {
			st.execute(sql.toString());
		}
	}

	private static List<String> report(String field) {
		// Reads the sheet named after the field, passing ten 1s, one per column of the expected
		// rows.
		ExcelFileReader reader = new ExcelFileReader(field + ".xlsx", field, new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 });
		List<String> rows = new ArrayList<>();
		// Blank rows are returned as arrays rather than ending the loop, so each separator row
		// shows up as ten empty cells.
		for (Object[] row; (row = reader.nextRow(EmptyRowPolicy.RETURN_ARRAY_WITH_NULL)) != null;)
			rows.add(Arrays.toString(row));
		return rows;
	}

	@Test
	public void reportsMissingHotEntitiesWithTheirVendorMatchOneWorkbookPerImportance() throws Exception {
		schemas("p_old", "p_new");
		// Only the national workbook has rows. The state and city workbooks are written but empty.
		ChangedEntitiesOfImportanceCheck.checkChangedEntities(SpaceKey.NA, "p_old", "p_new", "noco_na_17q1", "17q1");
		assertEquals(NATIONAL, report("nationalImportance"));
		assertEquals(Arrays.asList(), report("stateImportance"));
		assertEquals(Arrays.asList(), report("cityImportance"));
	}

	@Test
	public void tryFindByNameAddressLooksInNocoThenNoelWithinTheCity() throws Exception {
		schemas("p_old", "p_new");
		ChangedEntitiesOfImportanceCheck.Poi poi = new ChangedEntitiesOfImportanceCheck.Poi();
		poi.setName("Cafe Uno Bar");
		poi.setCity("Austin");
		try (Connection conn = DBAccess.getConnection()) {
			// The NOCO results in Austin do not match Cafe Uno Bar, so the search resolves to noel
			// result 200, returned as entity 20 with its title. The ResultSet is read without
			// calling next, so it comes back already positioned on its row.
			ResultSet rs = ChangedEntitiesOfImportanceCheck.tryFindByNameAddress(poi, "17q1", conn);
			assertEquals("20 Cafe Uno Grande", rs.getInt(1) + " " + rs.getString(2));
			// A null POI gives a null result rather than an exception.
			assertNull(ChangedEntitiesOfImportanceCheck.tryFindByNameAddress(null, "17q1", conn));
		}
	}

	@Test
	public void mainChecksNa16q4Against17q1() throws Exception {
		// main takes no arguments and works on fixed schema names, so the fixture creates its
		// schemas under exactly those names.
		schemas("denali_search_na_16q4_20170406_epl", "denali_search_na_17q1_20170602_epl");
		ChangedEntitiesOfImportanceCheck.main(new String[0]);
		assertEquals(NATIONAL, report("nationalImportance"));
		assertEquals(Arrays.asList(), report("cityImportance"));
	}
}
