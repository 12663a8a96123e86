/*
 * Tests the shell client for a database type and a schema. getInstance stages scripts, SQL and a
 * key file in /tmp/<schema>/ and hands out one client per type and schema. The built commands load
 * CSV and run SQL files through psql, and a failing command surfaces as a RuntimeException. Schema
 * S carries the process id, and its /tmp folder is removed after the class.
 */
package com.fenvovel.database.dump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fenvovel.content.dns.ContextManager;
import com.welvotia.testutil.DBTest;

public class RunShellClientTest extends DBTest {

	private static final String RUN = String.valueOf(ProcessHandle.current().pid());
	private static final String S = "factual_factual_us_" + RUN;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@AfterClass
	public static void removeStagedFiles() {
		for (String s : new String[] { S, "unknown_" + RUN })
			FileUtils.deleteQuietly(new File("/tmp/" + s));
	}

	@Test
	public void stagesTheScriptsAndSqlOfASchemaInItsTempFolder() throws Exception {
		RunShellClient client = RunShellClient.getInstance("search", S);
		// The type is matched without regard to case, so "search" and "SEARCH" return the same
		// client.
		assertSame(client, RunShellClient.getInstance("SEARCH", S));
		assertEquals("/tmp/" + S + "/", client.getLocalTempDir());
		File dir = new File(client.getLocalTempDir());
		// nine scripts, the key, table_create.sql, the table list and dictionary, 14 more SQL files (the Factual updates too)
		assertEquals(27, dir.list().length);
		assertTrue(FileUtils.readFileToString(new File(dir, "table_create.sql"), StandardCharsets.UTF_8)
				.contains("CREATE TABLE IF NOT EXISTS \"" + S + "\".\"place_main\""));
		List<String> sql = FileUtils.readLines(new File(dir, "factual_manual_updates.sql"), StandardCharsets.UTF_8);
		// The staged SQL starts by pointing search_path at the client's schema, then public and
		// postgis, so its tables need no schema prefix.
		assertEquals("SET search_path TO " + S + ", public, postgis;", sql.get(0));
		// The key file is staged even when it is empty, as it is here.
		assertEquals(0, new File(dir, "http_server_ssh_key").length());
		// the folder holds the ssh key, so no other user may read or replace what is in it
		assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(dir.toPath())));
		try {
			// An unknown database type fails with IllegalArgumentException.
			RunShellClient.getInstance("postgis", "unknown_" + RUN);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test(timeout = 60000)
	public void runsTheBuiltCommandsAndFailsWithThePsqlError() throws Exception {
		RunShellClient client = RunShellClient.getInstance("search", S);
		String dir = client.getLocalTempDir();
		String[] db = { ContextManager.getServerName(null), ContextManager.getUser(null), ContextManager.getPassword(null),
				ContextManager.getDatabaseName(null) };
		FileUtils.write(tmp.newFile("place_main.csv"), "id,country\n1,US\n2,CA\n", StandardCharsets.UTF_8);
		// place_main.csv is loaded from the temporary folder into S.place_main, and then the
		// staged index script runs against S.
		client.run(client.buildLoadCsvCmd(tmp.getRoot().getPath(), S, "place_main", "SEARCH", db[0], db[1], db[2], db[3]));
		client.run(client.buildExecuteSqlFileCmd(S, dir + "table_index.sql", db[0], db[1], db[2], db[3]));
		assertEquals(Arrays.asList("1US", "2CA"), DBCsvDumpTest.rows("SELECT id || country FROM " + S + ".place_main ORDER BY id"));
		// The index script leaves 10 indexes in S.
		assertEquals(Arrays.asList("10"), DBCsvDumpTest.rows("SELECT count(*) FROM pg_indexes WHERE schemaname = '" + S + "'"));
		// more standard error than a pipe holds, from a script that succeeds
		File noisy = tmp.newFile("noisy.sh");
		FileUtils.write(noisy, "head -c 200000 /dev/zero >&2\n", StandardCharsets.UTF_8);
		// The script succeeds, so run must not treat stderr output alone as a failure, and must
		// read it so the script doesn't stall.
		client.run("sh " + noisy.getPath());
		try {
			client.run(client.buildExecuteSqlFileCmd(S, dir + "table_index.sql", db[0], db[1], "wrong", db[3]));
			fail();
		} catch (RuntimeException e) {
			// With a wrong password, the exception text carries psql's own error message.
			assertTrue(e.getMessage(), e.getMessage().contains("password authentication failed"));
		}
	}
}
