package com.fenvovel.database.sql.poidb;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import com.welvotia.util.database.DBAccess;

/**
 * Test helpers: builds a longlive or feed schema afresh from a /poidb_regression script, run under
 * the schema as DBRegression does, and reads the first column of a query's rows.
 */
class PoiTestDb {

	static void create(String schema, String script) throws Exception {
		try (InputStream in = PoiTestDb.class.getResourceAsStream("/poidb_regression/" + script)) {
			ProductSchema.exec("DROP SCHEMA IF EXISTS " + schema + " CASCADE; CREATE SCHEMA " + schema + "; SET search_path TO " + schema
					+ ";" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static List<String> rows(String sql) throws Exception {
		CachedRowSet crs = DBAccess.select(sql);
		List<String> rows = new ArrayList<>();
		while (crs.next()) {
			rows.add(crs.getString(1));
		}
		return rows;
	}
}
