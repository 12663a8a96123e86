/*
 * Checks DBVendorPoiRelation paging and its smallest-id lookup over two vendor schemas built from
 * the same script. One schema is seeded with four entity_result rows and the other stays empty.
 */
package com.fenvovel.database.sql.poidb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBVendorPoiRelationTest extends DBTest {

	private static final String V = "noco_na_17q1";

	@BeforeClass
	public static void vendorSchema() throws Exception {
		// The script is read once and run twice. Each run follows a SET search_path inside one
		// exec, so its unqualified tables land in the schema set just before it.
		String tables;
		try (InputStream in = DBVendorPoiRelationTest.class.getResourceAsStream("/poidb_regression/vendor_schema_tables.sql")) {
			tables = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		DBAccess.update("CREATE SCHEMA " + V);
		DBAccess.update("CREATE SCHEMA noft_na_17q1");
		ProductSchema.exec("SET search_path TO " + V + ";" + tables + "SET search_path TO noft_na_17q1;" + tables);
		// Result 16 is not accepted, so only 15, 17 and 18 are expected to be paged.
		DBAccess.update("INSERT INTO " + V + ".entity_result (result_id, group_result_id, entity_id, accepted) VALUES "
				+ "(15, 12, 900, true), (16, 12, 900, false), (17, 11, 901, true), (18, 17, 901, true)");
	}

	@Test
	public void pagesThroughAcceptedRelationsInIdOrder() {
		// The last two arguments act as page size and offset here. Each row is {result_id,
		// group_result_id, entity_id}, and an offset past the end gives an empty array, not null.
		assertArrayEquals(new int[][] { { 15, 12, 900 }, { 17, 11, 901 } }, DBVendorPoiRelation.selectRelationByLimit(V, null, 2, 0));
		assertArrayEquals(new int[][] { { 18, 17, 901 } }, DBVendorPoiRelation.selectRelationByLimit(V, null, 2, 2));
		assertEquals(0, DBVendorPoiRelation.selectRelationByLimit(V, null, 2, 4).length);
	}

	@Test
	public void smallestResultIdComesFromEitherColumnAndIsZeroWhenEmpty() {
		// 11 is a group_result_id smaller than every result_id, so the minimum must span both
		// columns. The empty schema gives 0.
		assertEquals(11, DBVendorPoiRelation.getMinResultIdFromRelation(V, null));
		assertEquals(0, DBVendorPoiRelation.getMinResultIdFromRelation("noft_na_17q1", null));
	}
}
