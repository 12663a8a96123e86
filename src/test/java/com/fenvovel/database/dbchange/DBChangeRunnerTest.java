/*
 * Runs DBChangeRunner.main with a data source, a script and an optional schema argument, then
 * checks which schemas gained the entity_result_rejected table. Setup drops that table from every
 * schema the tests expect it in and recreates two empty vendor schemas, so each test starts with
 * the table nowhere.
 */
package com.fenvovel.database.dbchange;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.Before;
import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBChangeRunnerTest extends DBTest {

	private static final String SCRIPT = "entity_result_rejected.sql";

	@Before
	public void schemas() {
		// CASCADE also removes any table an earlier test left inside these schemas.
		DBAccess.update("DROP SCHEMA IF EXISTS noco_na_17q1, noft_na_17q1 CASCADE");
		DBAccess.update("DROP TABLE IF EXISTS public.entity_result_rejected, release.entity_result_rejected, pipeline_geocoder.entity_result_rejected");
		DBAccess.update("CREATE SCHEMA noco_na_17q1");
		DBAccess.update("CREATE SCHEMA noft_na_17q1");
	}

	/**
	 * Lists the schemas that hold the table, sorted, so assertions can compare against ordered
	 * lists.
	 */
	private static List<String> changedSchemas() throws Exception {
		CachedRowSet crs = DBAccess.select("SELECT table_schema FROM information_schema.tables "
				+ "WHERE table_name = 'entity_result_rejected' ORDER BY 1");
		List<String> schemas = new ArrayList<>();
		while (crs.next()) {
			schemas.add(crs.getString(1));
		}
		return schemas;
	}

	@Test
	public void appliesTheScriptToTheConfiguredSchemas() throws Exception {
		// Without a schema argument only noco_na_17q1 changes, not noft_na_17q1.
		DBChangeRunner.main(new String[] { "ds.POI_NA", SCRIPT });
		assertEquals(Arrays.asList("noco_na_17q1"), changedSchemas());
	}

	@Test
	public void appliesTheScriptToOneOrToAllOwnedSchemas() throws Exception {
		DBChangeRunner.main(new String[] { "ds.POI_NA", SCRIPT, "noft_na_17q1" });
		assertEquals(Arrays.asList("noft_na_17q1"), changedSchemas());

		// "all" in any case; running again over a changed schema does no harm
		DBChangeRunner.main(new String[] { "ds.POI_NA", SCRIPT, "ALL" });
		// ALL reaches public, release and pipeline_geocoder as well as both vendor schemas.
		assertEquals(Arrays.asList("noco_na_17q1", "noft_na_17q1", "pipeline_geocoder", "public", "release"), changedSchemas());
	}

	@Test
	public void aFailingSchemaIsRolledBackAndTheRunGoesOn() throws Exception {
		// An unknown schema leaves the table nowhere, and main returns normally instead of
		// throwing.
		DBChangeRunner.main(new String[] { "ds.POI_NA", SCRIPT, "no_such_schema" });
		assertEquals(Arrays.asList(), changedSchemas());
	}

	@Test
	public void readOnlyRoleIsGrantedTheChangedSchema() throws Exception {
		// PostgreSQL roles outlive dropped schemas, so the role is created only when it is absent.
		DBAccess.update("DO $$ BEGIN CREATE ROLE r_denali_readonly; EXCEPTION WHEN duplicate_object THEN NULL; END $$");
		DBChangeRunner.main(new String[] { "ds.POI_NA", SCRIPT, "noco_na_17q1" });
		CachedRowSet crs = DBAccess.select("SELECT has_schema_privilege('r_denali_readonly', 'noco_na_17q1', 'USAGE'), "
				+ "has_table_privilege('r_denali_readonly', 'noco_na_17q1.entity_result_rejected', 'SELECT')");
		crs.next();
		// Both privileges are joined into one string, so a failure shows the two results together.
		assertEquals("true|true", crs.getBoolean(1) + "|" + crs.getBoolean(2));
	}
}
