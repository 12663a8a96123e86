package com.welvotia.testutil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.BeforeClass;

import com.welvotia.util.database.DBAccess;

/**
 * Base of the tests that use the database: each test class starts from an empty database
 * with the shipped schema (every file of src/main/resources/schema, in name order).
 */
public abstract class DBTest {

	@BeforeClass
	public static void loadSchema() throws Exception {
		File[] files = new File(DBTest.class.getResource("/schema").toURI()).listFiles();
		Arrays.sort(files);
		try (Connection conn = DBAccess.getConnection(); Statement st = conn.createStatement()) {
			st.execute("DO $$ DECLARE s text; BEGIN FOR s IN SELECT nspname FROM pg_namespace "
					+ "WHERE nspname NOT LIKE 'pg\\_%' AND nspname <> 'information_schema' "
					+ "LOOP EXECUTE 'DROP SCHEMA ' || quote_ident(s) || ' CASCADE'; END LOOP; END $$");
			st.execute("CREATE SCHEMA public");
			for (File f : files) {
				st.execute(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			}
		}
	}
}
