package com.fenvovel.database.dump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;

import com.fenvovel.content.dns.ContextManager;
import com.fenvovel.content.dns.GlobalNaming.SpaceKey;
import com.fenvovel.content.dns.GlobalNaming.VendorKey;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

/**
 * Tests the lighter shell client for feed AB in space NA, release T1. It stages its scripts under
 * /tmp/adapterscripts and runs the built commands, which create, load and fill the work schema
 * ab_na_t1 and the longlive tables of na_longlive. The test writes the input CSVs itself under
 * /home/poiuser, and cleanUp removes what was written after each test.
 */
public class RunShellClientLiteTest extends DBTest {

	private static final File EXPORTER = new File("/tmp/adapterscripts");
	private static final File ADAPTED = new File("/home/poiuser");
	/**
	 * JUnit makes a new instance for each test, so this records whether /home/poiuser existed
	 * before that test ran.
	 */
	private final boolean adaptedExisted = ADAPTED.exists();

	@After
	public void cleanUp() throws Exception {
		FileUtils.deleteDirectory(EXPORTER);
		// If the folder already existed, only the AB/T1 folders the test wrote are deleted.
		// Otherwise the empty child name resolves to /home/poiuser itself and the whole folder
		// goes.
		for (String dir : adaptedExisted ? new String[] { "adapted/resinfo/AB/T1", "adapted/skeleton/AB/T1" } : new String[] { "" })
			FileUtils.deleteDirectory(new File(ADAPTED, dir));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Unlike DBCsvDumpTest.rows, this returns one string: each first-column value is followed by
	 * ';', and no rows gives "".
	 */
	private static String rows(String sql) throws Exception {
		CachedRowSet crs = DBAccess.select(sql);
		StringBuilder sb = new StringBuilder();
		while (crs.next()) {
			sb.append(crs.getString(1)).append(';');
		}
		return sb.toString();
	}

	@Test
	public void stagesTheFeedScriptsForItsWorkSchema() throws Exception {
		RunShellClientLite client = new RunShellClientLite(VendorKey.AB, SpaceKey.NA, "T1");
		// The work schema is vendor, space and release, lower-cased and joined by '_'. The env
		// path orders them vendor, release, space.
		assertEquals("ab_na_t1", client.getWorkSchemaName());
		assertEquals("AB/T1/NA/", client.getEnvPath());
		File dir = new File(EXPORTER, "exporter/AB/T1/NA");
		String[] files = dir.list();
		// File.list gives no fixed order, so the names are sorted before they are compared.
		Arrays.sort(files);
		assertEquals(Arrays.asList("epl_postgresql_data.sql", "epl_postgresql_index.sql", "epl_postgresql_table.sql",
				"executeSqlFile.sh", "loadCsvGeneric.sh", "loadCsvToWorkDb.sh", "skeleton_create.sql"), Arrays.asList(files));
		assertTrue(read(new File(dir, "epl_postgresql_table.sql")).contains("\"ab_na_t1\".\"result_info\""));
		assertTrue(read(new File(dir, "epl_postgresql_data.sql")).contains("INSERT INTO na_longlive.result (vendor_schema_name, sig)"));
		assertTrue(read(new File(dir, "skeleton_create.sql")).startsWith("set search_path to ab_na_t1;"));
	}

	@Test(timeout = 60000)
	public void loadsAFeedCsvAndItsSkeletonIntoTheWorkSchema() throws Exception {
		try (Connection conn = DBAccess.getConnection(); Statement st = conn.createStatement()) {
			// Dropping both schemas first lets a rerun start from empty ones. The longlive tables
			// are then created inside na_longlive through the search_path.
			st.execute("DROP SCHEMA IF EXISTS na_longlive, ab_na_t1 CASCADE; CREATE SCHEMA na_longlive; SET search_path TO na_longlive;"
					+ new String(getClass().getResourceAsStream("/poidb_regression/longlive_tables.sql").readAllBytes(), StandardCharsets.UTF_8));
		}
		String server = ContextManager.getServerName(null), user = ContextManager.getUser(null),
				password = ContextManager.getPassword(null), db = ContextManager.getDatabaseName(null);
		RunShellClientLite client = new RunShellClientLite(VendorKey.AB, SpaceKey.NA, "T1");
		FileUtils.writeStringToFile(new File(ADAPTED, "adapted/resinfo/AB/T1/NA/result_info_autobahn"),
				"vendor_code,vendor_poi_id,official_name\nAB,7,Cafe\nAB,9,Pier 39\n", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(ADAPTED, "adapted/skeleton/AB/T1/NA/result_basic"),
				"result_id,title,categories\n1,Cafe,\"{5,6}\"\n2,Pier 39,\n", StandardCharsets.UTF_8);

		// The order matters. The result_info table must exist before its CSV loads, the data
		// script reads the loaded rows into na_longlive, and the skeleton tables must exist before
		// their CSV loads.
		client.run(client.buildExecuteTableCreateSQLFileCommand(server, user, password, db));
		client.run(client.buildLoadCSVCommand(server, user, password, db));
		client.run(client.buildExecuteEpl_postgresql_data(server, user, password, db));
		client.run(client.buildSkeletonCreateCommand(server, user, password, db));
		client.run(client.buildLoadSkeletonCSVCommand("result_basic", server, user, password, db));

		// Each loaded row becomes a result whose sig is vendor code and vendor POI id joined by
		// '-', such as AB-7, and each result is linked to the work schema.
		assertEquals("AB-7|ab_na_t1;AB-9|ab_na_t1;", rows("SELECT r.sig || '|' || s.schema FROM na_longlive.result r "
				+ "JOIN na_longlive.result_vendor_schema s ON s.result_id = r.id ORDER BY 1"));
		assertEquals("Cafe;Pier 39;", rows("SELECT official_name FROM ab_na_t1.result_info ORDER BY 1"));
		// The quoted "{5,6}" loads as one value. coalesce turns the empty categories of the second
		// row into '', so that row ends in a blank.
		assertEquals("Cafe {5,6};Pier 39 ;", rows("SELECT title || ' ' || coalesce(categories::text, '') FROM ab_na_t1.result_basic ORDER BY 1"));
		// more output than a pipe holds, as a verbose client writes
		File verbose = new File(EXPORTER, "verbose.sh");
		FileUtils.writeStringToFile(verbose, "head -c 200000 /dev/zero\nhead -c 200000 /dev/zero >&2\n", StandardCharsets.UTF_8);
		// The output goes to both stdout and stderr. If run did not read both streams the script
		// would stall, and the 60-second timeout would fail the test.
		client.run("sh " + verbose.getPath());
		try {
			client.run(client.buildLoadSkeletonCSVCommand("no_such_table", server, user, password, db));
			fail("a missing CSV file is an error");
		} catch (RuntimeException e) {
			// The error must name the missing table, here no_such_table.
			assertTrue(e.getMessage(), e.getMessage().contains("no_such_table"));
		}
	}
}
