/*
 * Tests DBLocation against a small place hierarchy: a state above a county, the county above two
 * towns, and one zip code under both towns. Lookups by id, ancestor walks, zip-to-city resolution
 * and geocoding through a stub server are checked. The rows are written once for the whole class,
 * so no test may change them.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welvotia.stubs.GeocodingServer;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.Location;
import com.welvotia.util.database.DBAccess;

public class DBLocationTest extends DBTest {

	@BeforeClass
	public static void locations() {
		DBAccess.update("INSERT INTO locations (location_id, name, type, city, state, state_alias, latitude, longitude) VALUES "
				+ "(1, 'TX', 'state', NULL, 'TX', 'Texas', 31.0, -100.0), "
				+ "(2, 'Austin', 'city/town', 'Austin', 'TX', 'Texas', 30.27, -97.74), "
				+ "(3, 'Round Rock', 'usps city/town', 'Round Rock', 'TX', 'Texas', 30.51, -97.68), "
				+ "(4, '78701', 'zipcode', 'Austin', 'TX', 'Texas', 30.2713, -97.7426), "
				+ "(5, 'Travis', 'county', NULL, 'TX', 'Texas', 30.33, -97.78)");
		// Each pair is parent then child; zip 4 has two parents, 2 and 3.
		DBAccess.update("INSERT INTO location_rel (parent, child) VALUES (1, 5), (5, 2), (5, 3), (2, 4), (3, 4)");
	}

	@Test
	public void locationAndItsParents() {
		// Type, zip code and city come from the row's type, name and city columns.
		Location zip = DBLocation.getLocationById(4);
		assertEquals(Location.LocationType.ZIPCODE, zip.getType());
		assertEquals("78701", zip.getZipcode());
		assertEquals("Austin", zip.getCity());
		assertNull(DBLocation.getLocationById(99));

		// Each ancestor appears once, though zip 4 reaches county 5 through two towns.
		assertEquals("[1, 2, 3, 5]", ids(DBLocation.getAllParentLocations(4, null)));
		// a zip code in two cities: the named city stays, the other is left out
		List<Location> parents = DBLocation.getAllParentLocations(4, "austin");
		// The town name is matched without regard to case, so "austin" keeps location 2 and drops
		// Round Rock.
		assertEquals("[1, 2, 5]", ids(parents));
		assertEquals(Location.LocationType.STATE, parents.get(0).getType());
		// The state row carries its code in the state field.
		assertEquals("TX", parents.get(0).getState());
		// The full name is the state_alias column of the state row.
		assertEquals("Texas", DBLocation.toStateFullName("TX"));
	}

	@Test
	public void cityFoundByZip() {
		Location zip = new Location();
		zip.setZipcode("78701");
		// Of the two towns above zip 78701, the one named in its city column, Austin, is returned
		// as a city.
		Location city = DBLocation.getCityByZip(zip);
		assertEquals(Integer.valueOf(2), city.getLocationId());
		assertEquals(Location.LocationType.CITY, city.getType());
		assertEquals("Austin", city.getCity());

		zip.setZipcode("00000");
		// An unknown zip yields null rather than a blank location.
		assertNull(DBLocation.getCityByZip(zip));
	}

	@Test
	public void addressGeocodedThroughTheService() throws Exception {
		// Port 0 lets the stub take any free port, read back with getPort.
		GeocodingServer server = new GeocodingServer(0);
		// DBLocation takes the geocoding endpoint from this system property, so the stub answers
		// its requests.
		System.setProperty("geocodingServiceURL", "http://localhost:" + server.getPort() + "/maps/api/geocode/json");
		try {
			Location address = new Location();
			address.setAddressLine1("100 Congress Ave");
			address.setZipcode("78701");
			Location geocoded = DBLocation.parseFromGoogle(address);
			// Coordinates and city come from the stub's reply, while the given address line is
			// kept.
			assertEquals(30.2713, geocoded.getLatitude(), 1e-9);
			assertEquals(-97.7426, geocoded.getLongitude(), 1e-9);
			assertEquals("Austin", geocoded.getCity());
			assertEquals("100 Congress Ave", geocoded.getAddressLine1());

			Location city = new Location();
			city.setCity("Round Rock");
			city.setState("TX");
			// A city and state with no street are geocoded too.
			assertEquals(30.51, DBLocation.parseFromGoogle(city).getLatitude(), 1e-9);

			city.setState("CA");
			// With the state changed to CA the lookup gives null.
			assertNull(DBLocation.parseFromGoogle(city));
		} finally {
			// Cleared and stopped in finally so later tests neither keep the override nor reach a
			// dead server.
			System.clearProperty("geocodingServiceURL");
			server.stop();
		}
	}

	private static String ids(List<Location> locations) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Location l : locations) {
			ids.add(l.getLocationId());
		}
		return ids.toString();
	}
}
