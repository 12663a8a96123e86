/*
 * Exercises DBTestCase against a vendor schema built once from the regression script. It covers
 * storing test cases with their results, reading them back, snapshotting and removing them, and
 * creating and filling a numbered entity_result table. The first test's steps build on each other
 * and must run in order.
 */
package com.fenvovel.database.sql.poidb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fenvovel.content.dns.GlobalNaming.LayerKey;
import com.fenvovel.content.dns.GlobalNaming.ProductKey;
import com.fenvovel.content.dns.GlobalNaming.SpaceKey;
import com.fenvovel.content.group.CatalogResult;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBTestCaseTest extends DBTest {

	private static final String V = "base_na_test";

	@BeforeClass
	public static void vendorSchema() throws Exception {
		ProductSchema.regression(V, "vendor_schema_tables.sql");
	}

	/**
	 * Only the id and the title "Cafe <id>" are set on each result.
	 */
	private static List<CatalogResult> results(int... ids) {
		List<CatalogResult> list = new ArrayList<>();
		for (int id : ids) {
			CatalogResult r = new CatalogResult();
			r.setResultId(id);
			r.setTitle("Cafe " + id);
			list.add(r);
		}
		return list;
	}

	/**
	 * Joins the query's single column into one comma-separated string sorted by value, so
	 * assertions do not depend on row order. It returns null when the query yields no rows.
	 */
	private static String column(String sql) throws Exception {
		CachedRowSet crs = DBAccess.select("SELECT string_agg(v::text, ',' ORDER BY v) FROM (" + sql + ") t(v)");
		crs.next();
		return crs.getString(1);
	}

	@Test
	public void keepsTestCasesWithTheirResultsAndRemovesOnlyStrayResults() throws Exception {
		// Result 3 is given to both test cases, which is why removing the first one later keeps
		// it.
		assertTrue(DBTestCase.insertEntireTC("same cafe", "title", results(1, 2, 3), 1, V, null));
		assertTrue(DBTestCase.insertEntireTC("same shop", "phone", results(4, 3), 4, V, null));
		assertEquals("1|same cafe|title", DBTestCase.getTCbyId(1, V, null).toString());
		// An unknown id gives null. A test case with no results gives an empty list, not null.
		assertNull(DBTestCase.getTCbyId(9, V, null));
		List<String> titles = new ArrayList<>();
		for (CatalogResult r : DBTestCase.getResultsForTC(1, V, null)) {
			titles.add(r.getTitle());
		}
		titles.sort(null);
		assertEquals(Arrays.asList("Cafe 1", "Cafe 2", "Cafe 3"), titles);
		assertTrue(DBTestCase.getResultsForTC(2, V, null).isEmpty());

		// The returned version is appended to "snapshot" to name the snapshot table.
		String version = DBTestCase.takeSnapshot(V, null);
		assertEquals("1,4", column("SELECT result_id FROM " + V + ".snapshot" + version));

		// Removing test case 1 deletes results 1 and 2, which belong only to it. Result 3 stays,
		// since it is still linked to the other case. A repeated removal returns false.
		assertTrue(DBTestCase.removeTestCase(1, V, null));
		assertEquals("3,4", column("SELECT result_id FROM " + V + ".result_basic"));
		assertEquals("3,4", column("SELECT result_id FROM " + V + ".test_case_result"));
		assertFalse(DBTestCase.removeTestCase(1, V, null));
	}

	@Test
	public void createsAndFillsAVersionedEntityResultTable() throws Exception {
		// Both calls share one connection and version 7, so they fill entity_result_7, and
		// try-with-resources closes the connection afterwards.
		try (Connection conn = DBAccess.getConnection()) {
			DBTestCase.createEntityResult(V, 7, conn);
			DBTestCase.addEntityResult(11, 10, "geo", "name", 5, true, ProductKey.DENALI, LayerKey.POI, SpaceKey.NA, 7, V, conn);
			DBTestCase.addEntityResult(12, 10, "owner's", "none", 3, false, ProductKey.DENALI, LayerKey.POI, SpaceKey.NA, 7, V, conn);
		}
		// Each row is read in its record form. The expected rows show a generated first column
		// counting 1 and 2, a -1 in the fourth column that neither call passes, the apostrophe
		// stored as is, and booleans as t and f.
		assertEquals("(1,11,10,-1,geo,name,5,t),(2,12,10,-1,owner's,none,3,f)", column("SELECT e FROM " + V + ".entity_result_7 e"));
	}
}
