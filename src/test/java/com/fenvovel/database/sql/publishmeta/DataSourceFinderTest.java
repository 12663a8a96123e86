/*
 * Checks how DataSourceFinder chooses data source configs, live connections and product schemas. A
 * system property set for ADDR, EU and TEST becomes the URL of that geo config. Region names must
 * match enum constants exactly. Schema lookups use a country's own row when one exists and
 * otherwise fall back to the region's row.
 */
package com.fenvovel.database.sql.publishmeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.fenvovel.content.dns.ContextManager;
import com.fenvovel.content.dns.GlobalNaming.Country;
import com.fenvovel.content.dns.GlobalNaming.EnvKey;
import com.fenvovel.content.dns.GlobalNaming.LayerKey;
import com.fenvovel.content.dns.GlobalNaming.ProductKey;
import com.welvotia.testutil.DBTest;

public class DataSourceFinderTest extends DBTest {

	private static final String DS = "ds.RELEASE";

	@Test
	public void givesConnectionsAndConfigsOfTheSearchDataSources() throws Exception {
		// The property is cleared in finally, so later tests see no override even if an assertion
		// fails.
		System.setProperty("ds.ADDR_EU_TEST.url", "jdbc:postgresql://localhost:5432/addr_eu");
		try {
			assertEquals("jdbc:postgresql://localhost:5432/addr_eu", DataSourceFinder.getGeoDBConfig("DENALI", "EU", EnvKey.TEST).getUrl());
			// the POI data source has no entry of its own
			assertEquals(ContextManager.getConfig(null).getUrl(), DataSourceFinder.getPoiDBConfig("DENALI", "EU", EnvKey.TEST).getUrl());
		} finally {
			System.clearProperty("ds.ADDR_EU_TEST.url");
		}
		// Each connection runs select 1 and is closed by try-with-resources through the alias c.
		for (Connection conn : new Connection[] { DataSourceFinder.getPoiDBConn("DENALI", "NA"), DataSourceFinder.getGeoDBConn("FORD_GEN3", "EU") }) {
			try (Connection c = conn; ResultSet rs = c.createStatement().executeQuery("select 1")) {
				rs.next();
				assertEquals(1, rs.getInt(1));
			}
		}
		try {
			// Lowercase na is not an enum constant name, so the lookup throws
			// IllegalArgumentException.
			DataSourceFinder.getPoiDBConn("DENALI", "na");
			fail("region names are enum constants");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void findsTheCountrySchemaElseTheRegionSchema() {
		// Product meta rows exist for NA POI, US POI and NA ADDR. Only NA POI is later given a
		// latest quarter, 17Q2.
		DBProductMeta.createProductMeta(ProductKey.DENALI, "NA", LayerKey.POI, DS);
		DBProductMeta.createProductMeta(ProductKey.DENALI, "US", LayerKey.POI, DS);
		DBProductMeta.createProductMeta(ProductKey.DENALI, "NA", LayerKey.ADDR, DS);
		quarter("NA", LayerKey.POI, "17Q1", "denali_na_17q1");
		quarter("US", LayerKey.POI, "17Q1", "denali_us_17q1");
		quarter("NA", LayerKey.ADDR, "17Q1", "denali_addr_na_17q1");
		quarter("NA", LayerKey.POI, "17Q2", "denali_na_17q2");
		DBProductMeta.updateLatestSchema(ProductKey.DENALI, "NA", LayerKey.POI, "17Q2", DS);

		// US has its own 17Q1 row, so its schema reports country US. MX has no row of its own and
		// gets the NA schema.
		assertEquals(Country.US, DataSourceFinder.getPoiDBSchema("DENALI", "US", "NA", "17Q1").getCountry());
		assertEquals("denali_na_17q1", DataSourceFinder.getPoiDBSchema("DENALI", "MX", "NA", "17Q1").getCurSchema());
		// Geo lookups read the ADDR rows, so CA falls back to the NA ADDR schema.
		assertEquals("denali_addr_na_17q1", DataSourceFinder.getGeoDBSchema("DENALI", "CA", "NA", "17Q1").getCurSchema());
		// No ADDR schema was stored for 17Q2, so the result is null.
		assertNull(DataSourceFinder.getGeoDBSchema("DENALI", "NA", "17Q2"));
		// US has no latest schema of its own
		assertEquals("denali_na_17q2", DataSourceFinder.getLatestDBSchema("DENALI", "US", "NA", "POI").getCurSchema());
		// updateLatestSchema is never called for ADDR, so there is no latest schema and the lookup
		// returns null.
		assertNull(DataSourceFinder.getLatestDBSchema("DENALI", "NA", "ADDR"));
		try {
			// XX is not a Country constant, so it is refused with IllegalArgumentException.
			DataSourceFinder.getLatestDBSchema("DENALI", "XX", "NA", "POI");
			fail("unknown country");
		} catch (IllegalArgumentException expected) {
		}
	}

	/**
	 * Stores a DENALI schema for one area, layer and quarter, leaving the two trailing arguments
	 * null.
	 */
	private static void quarter(String area, LayerKey layer, String quarter, String schema) {
		DBProductMeta.UpdateOrInsertProductSchemaByQuarter(ProductKey.DENALI, area, layer, quarter, schema, null, null, DS);
	}
}
