package com.welvotia.testutil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.BeforeClass;

import com.welvotia.util.database.DBAccess;

/**
 * Base of the tests that use the database: each test class starts from an empty database
 * with the shipped schema (src/main/resources/schema.sql).
 */
public abstract class DBTest {

	@BeforeClass
	public static void loadSchema() throws Exception {
		try (InputStream in = DBTest.class.getResourceAsStream("/schema.sql");
				Connection conn = DBAccess.getConnection(); Statement st = conn.createStatement()) {
			st.execute("DO $$ DECLARE s text; BEGIN FOR s IN SELECT nspname FROM pg_namespace "
					+ "WHERE nspname NOT LIKE 'pg\\_%' AND nspname <> 'information_schema' "
					+ "LOOP EXECUTE 'DROP SCHEMA ' || quote_ident(s) || ' CASCADE'; END LOOP; END $$");
			st.execute("CREATE SCHEMA public");
			st.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
