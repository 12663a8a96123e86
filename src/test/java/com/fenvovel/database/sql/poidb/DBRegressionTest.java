/*
 * Runs the regression-table lifecycle against a live database: prepare, tag twice, drop one tag's
 * result tables, then commit the other tag. The tables helper turns the matching entity tables and
 * their row counts into one string, so each assertion checks the whole set of tables and their
 * sizes. The steps share database state and must run in this order, because each expectation
 * depends on the tables the previous calls left behind.
 */
package com.fenvovel.database.sql.poidb;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.fenvovel.content.dns.GlobalNaming.ProductKey;
import com.fenvovel.content.dns.GlobalNaming.SpaceKey;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBRegressionTest extends DBTest {

	/**
	 * Returns "schema.table:count" entries joined by spaces and ordered by schema, then table.
	 * query_to_xml runs a count(*) on each table, and xpath reads the count back out of the XML,
	 * so one statement covers every table. When no table matches, string_agg yields SQL NULL and
	 * the method returns null.
	 */
	private static String tables(String schemaPattern) throws Exception {
		CachedRowSet crs = DBAccess.select("SELECT string_agg(table_schema || '.' || table_name || ':' || "
				+ "(xpath('/row/c/text()', query_to_xml('select count(*) as c from ' || table_schema || '.' || table_name, false, true, '')))[1]::text, ' ' "
				+ "ORDER BY table_schema, table_name) FROM information_schema.tables WHERE table_schema LIKE '" + schemaPattern
				+ "' AND table_name LIKE 'entity%' AND table_name NOT IN ('entity_result_bak', 'entity_result_rejected')");
		// The aggregate always produces exactly one row, so a single next() is enough.
		crs.next();
		return crs.getString(1);
	}

	@Test
	public void preparesTagsDropsAndCommitsRegressionTables() throws Exception {
		// The existing entity table shows what preparation does to tables already there:
		// entity_result is added, and a schema suffixed with today's date gets an empty entity
		// table, which the pattern "na_longlive%" also matches.
		ProductSchema.exec("CREATE SCHEMA na_longlive; CREATE TABLE na_longlive.entity (entity_id integer PRIMARY KEY)");
		DBRegression.prepareTestDB(ProductKey.DENALI, SpaceKey.NA);
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals("na_longlive.entity:0 na_longlive.entity_result:0 na_longlive_" + today + ".entity:0", tables("na_longlive%"));
		assertEquals("base_na_test.entity_result:0", tables("base_na_test"));

		// The expected counts show that tagging moves rows: after r1 the _r1 tables hold 2, 2 and
		// 1 rows and the untagged tables are empty, so r2 then gets empty tables.
		ProductSchema.exec("INSERT INTO na_longlive.entity VALUES (1), (2); INSERT INTO na_longlive.entity_result (result_id, entity_id) VALUES (10, 1), (11, 2);"
				+ "INSERT INTO base_na_test.entity_result (result_id, entity_id) VALUES (10, 1)");
		DBRegression.tagTestDB(ProductKey.DENALI, SpaceKey.NA, "r1");
		DBRegression.tagTestDB(ProductKey.DENALI, SpaceKey.NA, "r2");
		assertEquals("na_longlive.entity:0 na_longlive.entity_r1:2 na_longlive.entity_r2:0 na_longlive.entity_result:0 "
				+ "na_longlive.entity_result_r1:2 na_longlive.entity_result_r2:0", tables("na_longlive"));
		assertEquals("base_na_test.entity_result:0 base_na_test.entity_result_r1:1 base_na_test.entity_result_r2:0", tables("base_na_test"));

		// After r2 is dropped and r1 committed, the test expects the live tables to be backed up
		// empty into longlive_baks with a bak_for_r1_yyMMdd suffix. It expects na_longlive to hold
		// r1's rows with no tagged tables left, and base_na_test to keep entity_result_r1 but no
		// r2 table.
		DBRegression.removeGroutResultTables(ProductKey.DENALI, SpaceKey.NA, "r2");
		DBRegression.commitRegressionTag("r1", SpaceKey.NA, null);
		String bak = "bak_for_r1_" + new SimpleDateFormat("yyMMdd").format(new Date());
		assertEquals("longlive_baks.entity_" + bak + ":0 longlive_baks.entity_result_" + bak + ":0", tables("longlive_baks"));
		assertEquals("na_longlive.entity:2 na_longlive.entity_result:2", tables("na_longlive"));
		assertEquals("base_na_test.entity_result:0 base_na_test.entity_result_r1:1", tables("base_na_test"));
	}
}
