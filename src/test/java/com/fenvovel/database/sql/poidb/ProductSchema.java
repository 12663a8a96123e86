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

	static void exec(String sql) throws Exception {
		try (Connection conn = DBAccess.getConnection(); Statement st = conn.createStatement()) {
			st.execute(sql);
		}
	}

	private static String read(String script) throws Exception {
		try (InputStream in = ProductSchema.class.getResourceAsStream("/poidb_product/search/" + script)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
