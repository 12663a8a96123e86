/*
 * Exercises the rebuild of the IP range table: CSV lines go into ip_to_location_temp, each range
 * is given a location id, and swapTables puts the temp table in place of ip_to_location.
 * loadSuccessful is the size check between load and swap, comparing the temp table with an
 * absolute minimum and with the current table. swapTables does not consult that check itself, so
 * the first test swaps a three-row load.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.Before;
import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBIpToLocationTest extends DBTest {

	/**
	 * Each test needs no leftover temp table and an empty current table, since the swap and the
	 * size checks read both.
	 */
	@Before
	public void clear() {
		DBAccess.update("DROP TABLE IF EXISTS ip_to_location_temp");
		DBAccess.update("TRUNCATE ip_to_location");
	}

	@Test
	public void rebuildFromCsvLines() throws SQLException {
		// Boston's state alias and zip match the first CSV line; the apostrophe in Coeur d'Alene
		// is doubled for SQL.
		DBAccess.update("INSERT INTO locations (location_id, name, type, state_alias) VALUES (1, 'Boston', 'city/town', 'MASSACHUSETTS'), "
				+ "(2, '02108', 'zipcode', null), (3, 'Coeur d''Alene', 'usps city/town', 'IDAHO')");
		// Puts the zip under the city, the pairing the first CSV line carries.
		DBAccess.update("INSERT INTO location_rel (parent, child) VALUES (1, 2)");
		// An old row that the swap must discard.
		DBAccess.update("INSERT INTO ip_to_location (ip_from, ip_to, location_id) VALUES (1, 2, 1)");
		DBIpToLocation.createTempTable();
		// Each quoted line holds ip_from, ip_to, country code, country, state, city, latitude,
		// longitude and zip.
		DBIpToLocation.insertIPEntries(Arrays.asList(
				"\"100\",\"199\",\"US\",\"UNITED STATES\",\"MASSACHUSETTS\",\"BOSTON\",\"42.35843\",\"-71.05977\",\"02108\"",
				"\"200\",\"299\",\"US\",\"UNITED STATES\",\"IDAHO\",\"COEUR D'ALENE\",\"47.67768\",\"-116.78047\",\"83814\"",
				"\"300\",\"399\",\"US\",\"UNITED STATES\",\"NEW YORK\",\"NEW YORK\",\"40.71427\",\"-74.00597\",\"10001\""));
		// Three rows are far below the minimum size, so the load counts as failed here.
		assertFalse(DBIpToLocation.loadSuccessful());
		DBIpToLocation.setLocationIds();
		DBIpToLocation.swapTables();

		// Boston maps to city 1, upper-case COEUR D'ALENE with its apostrophe maps to the usps
		// city/town 3, and New York gets 59827, an id not inserted by this test; the old row (1,
		// 2, 1) is gone.
		assertEquals(Arrays.asList("100|199|1", "200|299|3", "300|399|59827"),
				rows("SELECT concat_ws('|', ip_from, ip_to, location_id) FROM ip_to_location ORDER BY ip_from"));
		// to_regclass gives null for a missing table, so the empty string shows that the swap left
		// no temp table behind.
		assertEquals(Arrays.asList(""), rows("SELECT coalesce(to_regclass('ip_to_location_temp')::text, '')"));
	}

	@Test
	public void failedSwapKeepsCurrentTable() throws SQLException {
		DBAccess.update("INSERT INTO ip_to_location (ip_from, ip_to, location_id) VALUES (1, 2, 1), (3, 4, 2)");
		// The temp table was dropped in clear, so nothing is swapped and both current rows remain.
		DBIpToLocation.swapTables();
		assertEquals(Arrays.asList("2"), rows("SELECT count(*) FROM ip_to_location"));
	}

	@Test
	public void loadNeedsMinimumRowsAndNineTenthsOfCurrent() {
		DBIpToLocation.createTempTable();
		// 2,700,001 temp rows against 3,000,002 current ones: nine tenths of the current count is
		// 2,700,001.8, so the load is too small.
		DBAccess.update("INSERT INTO ip_to_location_temp (ip_to_location_id, ip_from, ip_to) SELECT g, g, g FROM generate_series(1, 2700001) g");
		DBAccess.update("INSERT INTO ip_to_location (ip_from, ip_to) SELECT g, g FROM generate_series(1, 3000002) g");
		assertFalse(DBIpToLocation.loadSuccessful());
		// With 3,000,001 current rows nine tenths is 2,700,000.9, which the 2,700,001 temp rows
		// reach.
		DBAccess.update("DELETE FROM ip_to_location WHERE ip_from = 1");
		assertTrue(DBIpToLocation.loadSuccessful());
		// 2,700,000 temp rows against an empty current table fail, so the absolute minimum lies
		// above 2,700,000 and, from the previous call, at most at 2,700,001.
		DBAccess.update("DELETE FROM ip_to_location_temp WHERE ip_from = 1");
		DBAccess.update("TRUNCATE ip_to_location");
		assertFalse(DBIpToLocation.loadSuccessful());
	}

	/**
	 * Collects the first column of every row as text, in result order.
	 */
	private static List<String> rows(String sql) throws SQLException {
		CachedRowSet crs = DBAccess.select(sql);
		List<String> rows = new ArrayList<>();
		while (crs.next()) {
			rows.add(crs.getString(1));
		}
		return rows;
	}
}
