/*
 * Tests the reads of DBTNPOI against a standalone MariaDB connection instead of the DBTest base. A
 * class-level setup rebuilds the tables from the mysql/tnpoi.sql script and loads a few POI rows.
 * One test then reads POIs by id range, by free query, by extra attributes and by details.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welvotia.util.database.DBAccess;

/**
 * Runs on the standalone MariaDB database: the tables of mysql/tnpoi.sql, made afresh.
 */
public class DBTNPOITest {

	@BeforeClass
	public static void loadTables() throws Exception {
		// SQL line comments are stripped before the script is split on ';', so a semicolon inside
		// a comment cannot cut a statement apart. The split still assumes no ';' appears inside
		// string literals.
		String ddl = new String(Files.readAllBytes(Paths.get(DBTNPOITest.class.getResource("/mysql/tnpoi.sql").toURI())),
				StandardCharsets.UTF_8).replaceAll("--[^\n]*", "");
		try (Connection conn = DBAccess.getStandaloneMySQLConnection(); Statement st = conn.createStatement()) {
			// Dropping the four tables first lets the script's CREATE statements run again on a
			// database left over from an earlier run.
			st.execute("DROP TABLE IF EXISTS us_ta_2, review_mysql_unprocessed, poi_extra_attributes_2, poi_details_1");
			for (String sql : ddl.split(";")) {
				if (!sql.isBlank()) {
					st.execute(sql);
				}
			}
			st.execute("INSERT INTO us_ta_2 VALUES (10), (20), (30), (40)");
			st.execute("INSERT INTO poi_details_1 VALUES (20), (30)");
			st.execute("INSERT INTO poi_extra_attributes_2 VALUES (20, 'phone', '555'), (20, 'hours', '9-5'), "
					+ "(20, 'phone', '556'), (30, 'phone', '777')");
			// The commit is explicit, so the rows persist past this connection whatever its
			// auto-commit setting.
			conn.commit();
		}
	}

	/**
	 * Reads the poi_id of each row into a list, in the order the row set returns them.
	 */
	private static List<Long> ids(CachedRowSet crs) throws Exception {
		List<Long> ids = new ArrayList<Long>();
		while (crs.next()) {
			ids.add(crs.getLong("poi_id"));
		}
		return ids;
	}

	@Test
	public void readsPoisByRangeQueryAttributesAndDetails() throws Exception {
		assertEquals(10L, DBTNPOI.selectMinPoiId());
		// Range 20 to 40 returns 20 and 30 but not 40, so the lower bound is inclusive and the
		// upper bound exclusive.
		assertEquals(List.of(20L, 30L), ids(DBTNPOI.selectTNPOIByRange(20, 40, 10, "us_ta_2")));
		// The third argument caps the row count: with 1, only one POI comes back out of 10, 20, 30
		// and 40.
		assertEquals(1, ids(DBTNPOI.selectTNPOIByRange(10, 50, 1, "us_ta_2")).size());
		assertEquals(List.of(30L, 40L), ids(DBTNPOI.selectTNPOIByQuery("select poi_id from us_ta_2 where poi_id > 25 order by poi_id")));

		// POI 20 has two 'phone' rows and one 'hours' row, yet the map holds two keys, so one
		// phone value replaces the other.
		Map<String, String> attributes = DBTNPOI.selectTNPOIExtraAttributes(20);
		assertEquals(2, attributes.size());
		assertEquals("9-5", attributes.get("hours"));

		assertEquals(List.of(30L), ids(DBTNPOI.selectPoiDetails(30)));
		// A POI with no details row yields an empty row set, not null.
		assertFalse(DBTNPOI.selectPoiDetails(40).next());
		// An unknown table name yields null rather than an exception.
		assertNull(DBTNPOI.selectTNPOIByRange(0, 50, 10, "no_such_table"));
	}
}
