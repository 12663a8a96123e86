/*
 * Creates a schema with one table and checks that DBUtils reports schemas and tables as present or
 * absent, passing either a null data source name or ds.POI_TW_WORK.
 */
package com.fenvovel.database.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBUtilsTest extends DBTest {

	@Test
	public void tellsWhetherSchemasAndTablesExist() {
		DBAccess.update("CREATE SCHEMA noft_tw_17q2");
		DBAccess.update("CREATE TABLE noft_tw_17q2.entity_result (id serial)");

		assertTrue(DBUtils.isSchemaExist(null, "noft_tw_17q2"));
		// noco_tw_17q2 is never created, so the check reports false.
		assertFalse(DBUtils.isSchemaExist("ds.POI_TW_WORK", "noco_tw_17q2"));
		assertTrue(DBUtils.isTableExist("ds.POI_TW_WORK", "noft_tw_17q2", "entity_result"));
		assertFalse(DBUtils.isTableExist(null, "noft_tw_17q2", "entity_result_rejected"));
		// This test creates no place_main in public, and the check reports false.
		assertFalse(DBUtils.isTableExist(null, "public", "place_main"));
		// a quote in a name is only a name that does not exist
		assertFalse(DBUtils.isTableExist(null, "noft_tw_17q2", "entity_result' or '1'='1"));
	}
}
