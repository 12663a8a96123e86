/*
 * Tests DBKnowledge's table builders, batch inserts and CN chain-alias reads. All tests share one
 * schema, created once for the class. Rows are passed as lists of TypeValue, each pairing a
 * java.sql.Types code with a value. Results come back as the first column of each row, as strings.
 */
package com.fenvovel.database.sql.poidb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

public class DBKnowledgeTest extends DBTest {

	private static final String SCHEMA = "denali_search_cn_17q2_20170817_epl";

	@BeforeClass
	public static void schema() {
		// This runs once for the whole class, so tables made by one test remain in the schema for
		// the others.
		DBAccess.update("CREATE SCHEMA " + SCHEMA);
	}

	private static List<TypeValue> chain(String chainId, String brand, String name) {
		// There are four VARCHAR values: chain id, brand, name and the fixed language "en". The
		// read-back below shows that the second value lands in brand_code.
		return Arrays.asList(new TypeValue(Types.VARCHAR, chainId), new TypeValue(Types.VARCHAR, brand),
				new TypeValue(Types.VARCHAR, name), new TypeValue(Types.VARCHAR, "en"));
	}

	/**
	 * Reads column 1 of every row as a string. A query with no rows gives an empty list.
	 */
	private static List<String> column(String sql) throws Exception {
		CachedRowSet crs = DBAccess.select(sql);
		List<String> values = new ArrayList<>();
		while (crs.next()) {
			values.add(crs.getString(1));
		}
		return values;
	}

	@Test
	public void rebuildingAChainTableMovesTheOldOneAside() throws Exception {
		DBKnowledge.createChainTableIfNotExists(SCHEMA, null);
		DBKnowledge.batchInsertChain(Arrays.asList(chain("100", "SBUX", "Starbucks"), chain("200", "MCD", "McDonald's")),
				SCHEMA, null);
		assertEquals(Arrays.asList("SBUX", "MCD"), column("SELECT brand_code FROM " + SCHEMA + ".chain ORDER BY id"));

		// building it again starts from an empty table and keeps the old rows under a stamped name
		DBKnowledge.createChainTableIfNotExists(SCHEMA, null);
		assertEquals(0, column("SELECT brand_code FROM " + SCHEMA + ".chain").size());
		// In SQL the Java "\\_" becomes \_, which escapes the LIKE wildcard. Only names starting
		// with the literal "chain_" match, so the live chain table is not counted.
		List<String> old = column("SELECT table_name FROM information_schema.tables WHERE table_schema = '" + SCHEMA
				+ "' AND table_name LIKE 'chain\\_%'");
		assertEquals(1, old.size());
		// There is exactly one moved copy. Its stamped name is chain_ followed by six digits, an
		// underscore and four digits.
		assertTrue(old.get(0).matches("chain_\\d{6}_\\d{4}"));
		assertEquals(2, column("SELECT name FROM " + SCHEMA + "." + old.get(0)).size());

		DBKnowledge.createCategoryAliasTableIfNotExists(SCHEMA, null);
		// The seven values are an integer, a language, the alias, two nulls typed as VARCHAR and
		// two booleans.
		DBKnowledge.batchInsertCategoryAlias(Arrays.asList(Arrays.asList(new TypeValue(Types.INTEGER, 7),
				new TypeValue(Types.VARCHAR, "en"), new TypeValue(Types.VARCHAR, "coffee"), new TypeValue(Types.VARCHAR, null),
				new TypeValue(Types.VARCHAR, null), new TypeValue(Types.BOOLEAN, true), new TypeValue(Types.BOOLEAN, false))),
				SCHEMA, null);
		assertEquals(Arrays.asList("coffee"), column("SELECT alias FROM " + SCHEMA + ".place_category_alias"));
	}

	@Test
	public void aViewOfTheSameNameIsNotMovedAside() throws Exception {
		DBAccess.update("CREATE VIEW " + SCHEMA + ".place_brand_alias AS SELECT 1 AS id");
		// The object with that name is a view rather than a table, so it is left where it is and
		// can still be queried.
		DBKnowledge.renameTableIfExists("place_brand_alias", SCHEMA, null);
		assertEquals(Arrays.asList("1"), column("SELECT id FROM " + SCHEMA + ".place_brand_alias"));
	}

	@Test
	public void readOnlyRoleGetsReadAccessWhenItExists() throws Exception {
		// The DO block ignores duplicate_object, so the role is created only when it is missing
		// and a rerun does not fail.
		DBAccess.update("DO $$ BEGIN CREATE ROLE r_denali_readonly; EXCEPTION WHEN duplicate_object THEN NULL; END $$");
		DBKnowledge.createCategoryChainTableIfNotExists(SCHEMA, null);
		// has_table_privilege returns a boolean, which getString reads back as "true".
		assertEquals(Arrays.asList("true"), column("SELECT has_table_privilege('r_denali_readonly', '" + SCHEMA
				+ ".place_category_chain', 'SELECT')"));
	}

	@Test
	public void readsCnChainAliasesOfOneVendorOrOfTheOthers() throws Exception {
		DBAccess.update("INSERT INTO nav2_autonavi_brand_alias (fenvovel_chain_id, vendor, vendor_chain_id, chain_name, lang, preferred) "
				+ "VALUES (1, 'nav2', 'n1', 'KFC', 'en', true), (1, 'autonavi', 'a1', '肯德基', 'zh', true), "
				+ "(2, 'nav2', 'n2', 'Pizza Hut', 'en', false), (3, 'autonavi', 'a3', '必胜客', 'zh', false)");

		CachedRowSet nav2 = DBKnowledge.selectCNChainAlias("nav2", "public", null);
		// With the vendor alone, both nav2 rows come back.
		assertEquals(2, nav2.size());

		// Given chain ids 1 and 2, only other vendors' rows for those chains return. That is
		// autonavi's a1: a3 belongs to chain 3, and nav2's own rows are excluded. An empty id set
		// gives zero rows.
		CachedRowSet others = DBKnowledge.selectCNChainAlias("nav2", new HashSet<>(Arrays.asList(1, 2)), "public", null);
		assertTrue(others.next());
		assertEquals("a1", others.getString("vendor_chain_id"));
		assertFalse(others.next());
		assertEquals(0, DBKnowledge.selectCNChainAlias("nav2", new HashSet<Integer>(), "public", null).size());
		// the reads leave no open transaction holding the table
		DBAccess.update("SET lock_timeout = '5s'; LOCK TABLE nav2_autonavi_brand_alias IN ACCESS EXCLUSIVE MODE");
	}
}
