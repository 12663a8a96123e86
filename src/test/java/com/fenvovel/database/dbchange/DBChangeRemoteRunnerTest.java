/*
 * Runs DBChangeRemoteRunner against the test database, using a temporary home directory as the
 * remote account. Setup writes a profile that exports the data source password and sets system
 * properties for that home and the database name; teardown clears both and deletes the directory,
 * so later tests see neither. Because the script runs in the background, results are polled rather
 * than read at once.
 */
package com.fenvovel.database.dbchange;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fenvovel.content.dns.ContextManager;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBChangeRemoteRunnerTest extends DBTest {

	/**
	 * A fresh temporary directory for each test, created in setup and deleted in teardown.
	 */
	private File home;

	/** The remote account (the stand-in's home) logs in with the password; psql reaches this test's database. */
	@Before
	public void remoteAccount() throws Exception {
		home = Files.createTempDirectory("remote_home").toFile();
		FileUtils.writeStringToFile(new File(home, ".bash_profile"), "export PGPASSWORD=" + ContextManager.getPassword("ds.POI_NA") + "\n",
				StandardCharsets.UTF_8);
		System.setProperty("remote.home", home.getPath());
		System.setProperty("poi_na.dbname", ContextManager.getDatabaseName("ds.POI_NA"));
	}

	@After
	public void cleanUp() throws Exception {
		System.clearProperty("remote.home");
		System.clearProperty("poi_na.dbname");
		FileUtils.deleteDirectory(home);
	}

	/**
	 * Runs one or more statements on a fresh connection and closes both connection and statement
	 * afterwards.
	 */
	private static void exec(String sql) throws Exception {
		try (Connection conn = DBAccess.getConnection(); Statement st = conn.createStatement()) {
			st.execute(sql);
		}
	}

	/** psql runs in the background: waits up to 20 s for the query to give a row. */
	private static String awaitRow(String sql) throws Exception {
		// Makes 200 tries with 100 ms sleeps between them; a RuntimeException, such as a table
		// that does not exist yet, counts as not ready, and null is returned after the last try.
		for (int i = 0; i < 200; i++) {
			try {
				CachedRowSet crs = DBAccess.select(sql);
				if (crs.next())
					return crs.getString(1);
			} catch (RuntimeException notYet) {
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void runsTheScriptWithItsParametersInTheSchema() throws Exception {
		exec("DROP SCHEMA IF EXISTS remote_s CASCADE; CREATE SCHEMA remote_s");
		Map<String, String> params = new HashMap<>();
		params.put("tag", "17q2");
		// A parameter the script never uses does no harm, while a placeholder with no parameter
		// stays as the literal ${unset}, as the expected row shows.
		params.put("not_in_script", "x");
		new DBChangeRemoteRunner().runScript("remote_params.sql", params, "remote_s", "ds.POI_NA");
		assertEquals("17q2|${unset}", awaitRow("SELECT tag || '|' || unset FROM remote_s.remote_run"));
		// Exactly one .log file must appear under remote_sqls in the home directory.
		File[] logs = new File(home, "remote_sqls").listFiles((d, n) -> n.endsWith(".log"));
		assertEquals(1, logs.length);
	}

	@Test
	public void mainBuildsTheCategoryStatisticsOfTheFixedSchema() throws Exception {
		// main with no arguments works on this fixed schema. Places 1 and 2 are in category 10 and
		// place 2 is also in 20, so the expected counts are 10:2 and 20:1.
		String s = "gen3_search_na_17q1_20171015_epl";
		exec("DROP SCHEMA IF EXISTS " + s + " CASCADE; CREATE SCHEMA " + s + "; CREATE TABLE " + s
				+ ".place_category (place_id integer, category_id integer); INSERT INTO " + s
				+ ".place_category VALUES (1, 10), (2, 10), (2, 20)");
		DBChangeRemoteRunner.main(new String[0]);
		// HAVING count(*) > 0 makes an empty view return no row instead of a null aggregate, so
		// polling continues until the statistics exist.
		assertEquals("10:2,20:1", awaitRow("SELECT string_agg(category_id || ':' || place_count, ',' ORDER BY category_id) FROM "
				+ s + ".ana_stat_mv HAVING count(*) > 0"));
	}
}
