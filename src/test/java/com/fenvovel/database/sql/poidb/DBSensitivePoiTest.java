/*
 * Tests how DBSensitivePoi finds, backs up and deletes sensitive places in a product schema built
 * from table_create.sql under a fixed name. The first test seeds one data set and runs lookup,
 * backup and removal in that order. The second test captures what main prints.
 */
package com.fenvovel.database.sql.poidb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBSensitivePoiTest extends DBTest {

	/**
	 * The second test expects main's statements to name this same schema.
	 */
	private static final String S = "gen3_search_cn_17q2_20170817_epl";

	private static int count(String table) throws Exception {
		CachedRowSet crs = DBAccess.select("SELECT count(*) FROM " + S + "." + table);
		crs.next();
		return crs.getInt(1);
	}

	@Test
	public void findsBacksUpAndPurgesSensitivePois() throws Exception {
		ProductSchema.create(S);
		// Places 1 and 2 carry the searched source ids, and place 1 has two attribute rows. Place
		// 3 is the control and has a row in every table. Both relationship rows involve place 1 or
		// 2, so both are expected to be removed.
		ProductSchema.exec("INSERT INTO " + S + ".place_main VALUES (1), (2), (3);"
				+ "INSERT INTO " + S + ".place_attributes VALUES (1, 1, 'mil-1'), (1, 1, 'mil-1b'), (2, 1, 'mil-2'), (3, 1, 'shop-3');"
				+ "INSERT INTO " + S + ".place_address VALUES (1, 5, 'Base Rd'), (3, 5, 'High St');"
				+ "INSERT INTO " + S + ".place_name (id, place_id, name, metadata_dictionary_id) VALUES ('1_1', 1, 'Base', 28), ('2_1', 2, 'Depot', 28), ('3_1', 3, 'Shop', 28);"
				+ "INSERT INTO " + S + ".place_phoneme VALUES ('1_1'), ('3_1');"
				+ "INSERT INTO " + S + ".place_category VALUES (1, 900), (3, 800);"
				+ "INSERT INTO " + S + ".place_chain VALUES (3, 77);"
				+ "INSERT INTO " + S + ".place_raw_category VALUES (1), (3);"
				+ "INSERT INTO " + S + ".place_relationship VALUES (3, 1, 1), (3, 2, 1)");

		// Source ids arrive as a pre-quoted SQL list. 'unknown' matches nothing, and the result is
		// a set, so the expected value is {1, 2}.
		Set<Integer> ids = DBSensitivePoi.selectPoiIdsBysourceIds(S, null, "'mil-1', 'mil-2', 'unknown'");
		assertEquals(new HashSet<>(Arrays.asList(1, 2)), ids);

		// a second backup replaces the first one
		DBSensitivePoi.backup(S, null, "1");
		DBSensitivePoi.backup(S, null, "1,2");
		// Place 1's row is expected to hold 2 source ids, so mil-1b, which was not searched, is
		// included. It should also hold first name Base, first category 900 and null chain_ids,
		// because place 1 has no chain row. Exactly two rows prove that the earlier backup was
		// replaced, not added to.
		CachedRowSet bak = DBAccess.select("SELECT place_id, array_length(source_ids, 1), names[1], category_ids[1], chain_ids FROM "
				+ S + ".sensitive_poi ORDER BY place_id");
		assertTrue(bak.next());
		assertEquals("1|2|Base|900|null", bak.getInt(1) + "|" + bak.getInt(2) + "|" + bak.getString(3) + "|" + bak.getInt(4) + "|" + bak.getString(5));
		assertTrue(bak.next());
		assertEquals("2|Depot", bak.getInt(1) + "|" + bak.getString(3));
		assertEquals(2, bak.size());

		// Each place table should keep only place 3's row. place_attributes keeps only shop-3 of
		// its four rows, and place_relationship ends empty.
		DBSensitivePoi.removeSensitivePois(S, null, "1,2");
		for (String table : new String[] { "place_main", "place_address", "place_name", "place_phoneme", "place_category",
				"place_chain", "place_raw_category" }) {
			assertEquals(table, 1, count(table));
		}
		assertEquals(1, count("place_attributes"));
		assertEquals(0, count("place_relationship"));
	}

	@Test
	public void programPrintsThePurgeStatements() {
		// System.out is restored in finally so that a failure in main does not leave later tests
		// writing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			DBSensitivePoi.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// trim drops the final line break so split gives no empty last element, and \R matches any
		// line-break sequence. The phoneme delete reaches its rows through place_name ids.
		String[] lines = buf.toString().trim().split("\\R");
		assertEquals(9, lines.length);
		assertEquals("delete from gen3_search_cn_17q2_20170817_epl.place_main where  id in (1,2,3);", lines[0]);
		assertEquals("delete from gen3_search_cn_17q2_20170817_epl.place_phoneme where  place_name_id in (select id from "
				+ "gen3_search_cn_17q2_20170817_epl.place_name where place_id in (1,2,3));", lines[5]);
		assertEquals("delete from gen3_search_cn_17q2_20170817_epl.place_relationship where  place_id in (1,2,3) or parent_place_id in (1,2,3);", lines[8]);
	}
}
