/*
 * Checks DBRimLocation rows keyed by result id and geo resolver. One result can hold a row per
 * resolver, update matches on both keys, and reads go by result alone or by result and resolver.
 */
package com.welvotia.database.sql.rim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import com.welvotia.database.containers.rim.RimLocation;
import com.welvotia.testutil.DBTest;

public class DBRimLocationTest extends DBTest {

	/**
	 * Between calls only the result id, resolver, city and rating vary; every other argument is
	 * fixed or null.
	 */
	private static RimLocation loc(int resultId, String resolver, String city, Double rating) {
		return new RimLocation(null, resultId, 7, 40.5, -74.25, "1 Main St", null, city, "NY", "10001", null, "US", resolver, "HIGH",
				null, null, null, null, null, null, null, null, null, null, null, "America/New_York", "OK", null, rating);
	}

	private static String show(RimLocation l) {
		return l.getResultId() + "|" + l.getGeoResolver() + "|" + l.getCity() + "|" + l.getLatitude() + "|" + l.getLocationConfidence()
				+ "|" + l.getGeocodeTimezone() + "|" + l.getGeocodeStatus() + "|" + l.getGeocodeRating();
	}

	@Test
	public void storesUpdatesAndReadsLocationsPerResolver() throws Exception {
		DBRimLocation.insert(List.of(loc(1, "TA", "Albany", 0.9), loc(1, "GOOGLE", "Albany", 0.5), loc(2, "TA", "Troy", null)));
		// Update finds the GOOGLE row of result 1 and returns 1; the TA row of the same result
		// keeps Albany and 0.9.
		assertEquals(Integer.valueOf(1), DBRimLocation.update(loc(1, "GOOGLE", "Buffalo", 0.8)));

		assertEquals("1|GOOGLE|Buffalo|40.5|HIGH|America/New_York|OK|0.8", show(DBRimLocation.getRimLocationByResultIdGeoResolver(1, "GOOGLE")));
		assertEquals("1|TA|Albany|40.5|HIGH|America/New_York|OK|0.9", show(DBRimLocation.getRimLocationByResultIdGeoResolver(1, "TA")));
		// A resolver that holds an apostrophe and has no matching row reads as null.
		assertNull(DBRimLocation.getRimLocationByResultIdGeoResolver(1, "O'Neil"));
		// The null rating stored for result 2 reads back as 0.0.
		assertEquals(Double.valueOf(0.0), DBRimLocation.getRimLocationByResultId(2).get(0).getGeocodeRating());
		assertEquals(2, DBRimLocation.delete(1));
		assertEquals(List.of(), DBRimLocation.getRimLocationByResultId(1));
	}
}
