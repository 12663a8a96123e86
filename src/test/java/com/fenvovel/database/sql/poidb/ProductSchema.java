package com.fenvovel.database.sql.poidb;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

import com.welvotia.util.database.DBAccess;

/**
 * Builds product schemas in the tests the way the pipeline does: table_create.sql with the
 * default schema name swapped, then further poidb_product/search scripts under the schema.
 */
class ProductSchema {

	static void create(String schema) throws Exception {
		exec(read("table_create.sql").replace("\"denali\"", "\"" + schema + "\""));
	}

	static void run(String schema, String script) throws Exception {
		exec("SET search_path TO " + schema + ", public;" + read(script));
	}

	/** Creates the schema and runs a /poidb_regression script in it, as DBRegression does. */
	static void regression(String schema, String script) throws Exception {
		exec("CREATE SCHEMA IF NOT EXISTS " + schema + "; SET search_path TO " + schema + ";" + read("/poidb_regression/" + script));
	}

	static void exec(String sql) throws Exception {
		try (Connection conn = DBAccess.getConnection(); Statement st = conn.createStatement()) {
			st.execute(sql);
		}
	}

	private static String read(String script) throws Exception {
		try (InputStream in = ProductSchema.class.getResourceAsStream(script.startsWith("/") ? script : "/poidb_product/search/" + script)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
