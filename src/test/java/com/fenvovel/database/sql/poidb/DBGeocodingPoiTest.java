/*
 * Integration tests for DBGeocodingPoi against the pipeline_geocoder tables results, results_dmti
 * and failedresponses, plus one product schema for publishing. Each test seeds rows with raw SQL,
 * calls the method under test and reads the rows back through PoiTestDb.rows as joined strings.
 * concat_ws drops null columns, so a row whose coordinates were never set shrinks to its id and
 * flags. The POI builder fixes city, state and country, which lets the md5 checks be computed in
 * SQL.
 */
package com.fenvovel.database.sql.poidb;

import static com.fenvovel.database.sql.poidb.PoiTestDb.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

import com.fenvovel.content.autobahn.model.GeographicalCoordinate;
import com.fenvovel.content.geocoder.datatype.GeocodingPOI;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBGeocodingPoiTest extends DBTest {

	@Before
	public void emptyStore() {
		// All three tables are emptied in one statement before every test, so the ids and row
		// counts asserted below do not depend on other tests.
		DBAccess.update("TRUNCATE pipeline_geocoder.results, pipeline_geocoder.results_dmti, pipeline_geocoder.failedresponses");
	}


	/**
	 * City, state and country are always Springfield, IL, US. The md5 assertions depend on the key
	 * being street followed by "|Springfield|IL|US".
	 */
	private static GeocodingPOI poi(int id, String street, GeographicalCoordinate dis, GeographicalCoordinate nav) {
		GeocodingPOI p = new GeocodingPOI();
		p.setPlace_id(id);
		p.setStreet_address(street);
		p.setCity("Springfield");
		p.setState("IL");
		p.setCountry("US");
		p.setDisplayCoordinate(dis);
		p.setNavigationCoordinate(nav);
		return p;
	}

	/**
	 * The type may be null, as it is for the navigation coordinates below. A null type simply
	 * leaves location_type unset.
	 */
	private static GeographicalCoordinate at(double lat, double lon, String type) {
		GeographicalCoordinate c = new GeographicalCoordinate(lat, lon);
		c.setType(type);
		return c;
	}

	/**
	 * The ids go into a TreeSet, so comparisons ignore the order and duplicates of the returned
	 * POIs.
	 */
	private static Set<Integer> ids(Collection<GeocodingPOI> pois) {
		Set<Integer> ids = new TreeSet<>();
		pois.forEach(p -> ids.add(p.getPlace_id()));
		return ids;
	}

	@Test
	public void fetchesThePoisStillToGeocode() throws Exception {
		// Rows 1 and 3 have try false, and row 2 has try true. Row 3 already has a nav_lat. Of the
		// DMTI rows, only 7 has try false.
		DBAccess.update("INSERT INTO pipeline_geocoder.results (place_id, street_address, city, state, country, try, nav_lat) VALUES "
				+ "(1, '1 Main St', 'Springfield', 'IL', 'US', false, null), (2, '2 Oak St', 'Albany', 'NY', 'US', true, null), "
				+ "(3, '3 Elm St', 'Austin', 'TX', 'US', false, 30.2);"
				+ "INSERT INTO pipeline_geocoder.results_dmti (place_id, street_address, try, orig_lat, orig_lon) VALUES "
				+ "(7, '7 Bay St', false, 43.6, -79.4), (8, '8 Bay St', true, 43.7, -79.5)");
		try (Connection conn = DBAccess.getConnection()) {
			// Display candidates are the try-false rows 1 and 3, whatever their nav_lat. Offset 2
			// skips both of them, so the second call returns an empty set.
			assertEquals(new TreeSet<>(Arrays.asList(1, 3)), ids(DBGeocodingPoi.selectPOIsToGeocodeBylimitForDisplay(conn, 10, 0)));
			assertEquals(Collections.emptySet(), ids(DBGeocodingPoi.selectPOIsToGeocodeBylimitForDisplay(conn, 10, 2)));
			// Navigation candidates are the rows without nav_lat, which are 1 and 2, in that
			// order. Row 3 is left out by its nav_lat even though its try is false.
			List<GeocodingPOI> nav = DBGeocodingPoi.selectPOIsToGeocodeBylimitForNavigation(conn, 10, 0);
			assertEquals(Arrays.asList("Springfield IL", "Albany NY"),
					Arrays.asList(nav.get(0).getCity() + " " + nav.get(0).getState(), nav.get(1).getCity() + " " + nav.get(1).getState()));
			// Only row 7 has try false. Its orig_lat and orig_lon come back as the original
			// coordinate.
			Set<GeocodingPOI> dmti = DBGeocodingPoi.selectDMTIPOIsToGeocode(conn, 10, 0);
			GeocodingPOI p = dmti.iterator().next();
			assertEquals(Arrays.asList(1, 7, 43.6, -79.4), Arrays.asList(dmti.size(), p.getPlace_id(),
					p.getOriginalCoordinate().getLatitude(), p.getOriginalCoordinate().getLongitude()));
		}
	}

	@Test
	public void storesGeocoderOutputAndFailedResponses() throws Exception {
		DBAccess.update("INSERT INTO pipeline_geocoder.results (place_id, try) VALUES (1, false), (2, false);"
				+ "INSERT INTO pipeline_geocoder.results_dmti (place_id, try) VALUES (5, false), (6, false), (7, false), (8, false)");
		try (Connection conn = DBAccess.getConnection()) {
			// POI 2 carries no coordinates, yet its row still ends with try set to true.
			DBGeocodingPoi.setDisplayGeocode(conn, new HashSet<>(Arrays.asList(poi(1, "1 Main St", at(1.5, 2.5, "ROOFTOP"), null),
					poi(2, "2 Oak St", null, null))));
			DBGeocodingPoi.setNavigationGeocode(conn, Arrays.asList(poi(1, "1 Main St", null, at(1.6, 2.6, null)), poi(2, "2 Oak St", null, null)));
			// The CASE in the query below turns the stored hash back into the address it was taken
			// from. A wrong key therefore shows up as a missing text.
			DBGeocodingPoi.setMD5(conn, new HashSet<>(Arrays.asList(poi(1, "1 Main St", null, null), poi(2, "2 Oak St", null, null))));
			// The four POIs cover every display and navigation combination. location_type takes
			// the display type A when there is one, otherwise the navigation type B, as rows 5 and
			// 7 show.
			DBGeocodingPoi.setDMTIGeocode(conn, new HashSet<>(Arrays.asList(poi(5, "", at(1, 2, "A"), at(3, 4, "B")),
					poi(6, "", at(1, 2, "A"), null), poi(7, "", null, at(3, 4, "B")), poi(8, "", null, null))));
			// The responses can be passed as a map or as a collection of entries, and both forms
			// land in failedresponses.
			DBGeocodingPoi.logResponses(conn, Collections.singletonMap("1", "ZERO_RESULTS"));
			DBGeocodingPoi.logResponses(conn, Collections.singleton(new SimpleEntry<>("2", "OVER_QUERY_LIMIT")));
		}
		assertEquals(Arrays.asList("1 1.5 2.5 ROOFTOP 1.6 2.6 t 1 Main St|Springfield|IL|US", "2 t 2 Oak St|Springfield|IL|US"),
				rows("SELECT concat_ws(' ', place_id, dis_lat, dis_lon, location_type, nav_lat, nav_lon, try) || ' ' || "
						+ "CASE md5 WHEN md5('1 Main St|Springfield|IL|US') THEN '1 Main St|Springfield|IL|US' "
						+ "WHEN md5('2 Oak St|Springfield|IL|US') THEN '2 Oak St|Springfield|IL|US' END FROM pipeline_geocoder.results ORDER BY 1"));
		assertEquals(Arrays.asList("5 1 2 A 3 4 t", "6 1 2 A t", "7 B 3 4 t", "8 t"),
				rows("SELECT concat_ws(' ', place_id, dis_lat, dis_lon, location_type, nav_lat, nav_lon, try) FROM pipeline_geocoder.results_dmti ORDER BY 1"));
		assertEquals(Arrays.asList("1 ZERO_RESULTS", "2 OVER_QUERY_LIMIT"),
				rows("SELECT poi || ' ' || response FROM pipeline_geocoder.failedresponses ORDER BY poi"));
	}

	@Test
	public void upsertsOnlyPoisWhoseAddressChanged() throws Exception {
		DBAccess.update("INSERT INTO pipeline_geocoder.results (place_id, street_address, md5, dis_lat, try) VALUES "
				+ "(1, '1 Main St', md5('1 Main St|Springfield|IL|US'), 9, true), (2, '2 Oak St', md5('2 Oak St|Springfield|IL|US'), 9, true)");
		String trace = DBGeocodingPoi.updateCriteriaResults(new HashSet<>(Arrays.asList(poi(1, "1 Main St", null, null),
				poi(2, "20 Oak St", null, null), poi(3, "3 Elm St", null, null)))).toString();
		assertEquals("Number of POIs to be updated or inserted: 2\nNumber of POIs to be updated: 1\nNumber of POIs to be inserted: 1\n", trace);
		assertEquals(Arrays.asList("1 1 Main St 9 t", "2 20 Oak St f", "3 3 Elm St f"),
				rows("SELECT concat_ws(' ', place_id, street_address, dis_lat, try) FROM pipeline_geocoder.results "
						+ "WHERE md5 = md5(street_address || '|Springfield|IL|US') ORDER BY place_id"));
	}

	@Test
	public void publishesCoordinatesWithinTheThresholdAndRefreshesRichAttributes() throws Exception {
		String s = "denali_search_na_17q2_20170901_epl";
		ProductSchema.create(s);
		ProductSchema.run(s, "rich_attributes_view.sql");
		// Both places sit at (10, 20). Place 1 moves by 0.001 degrees, place 2's display point
		// moves a full degree, and place 3 has no place_main row.
		DBAccess.update("INSERT INTO " + s + ".place_main (id, dis_lat, dis_lon, nav_lat, nav_lon) VALUES (1, 10, 20, 10, 20), (2, 10, 20, 10, 20);"
				+ "INSERT INTO pipeline_geocoder.results (place_id, dis_lat, dis_lon, location_type, nav_lat, nav_lon) VALUES "
				+ "(1, 10.001, 20, 'ROOFTOP', 10, 20.001), (2, 11, 20, 'APPROXIMATE', 10.002, 20), (3, 10, 20, 'ROOFTOP', 10, 20)");
		// The threshold text has spaces around it and is written in exponent form. Place 1
		// publishes all five attributes. Place 2 publishes only its navigation pair: its display
		// point, one degree away, is over the threshold, and its location type is left out along
		// with that point.
		DBGeocodingPoi.publishToSchema(s, " 1E+3 ");
		assertEquals(Arrays.asList("1 70 10.001", "1 71 20", "1 72 ROOFTOP", "1 73 10", "1 74 20.001", "2 73 10.002", "2 74 20"),
				rows("SELECT concat_ws(' ', place_id, metadata_dictionary_id, value) FROM " + s + ".place_geocoded ORDER BY 1"));
		// The materialized view already shows place 2's new navigation values, so publishing must
		// refresh it.
		assertEquals(Arrays.asList("2 73@-@10.002``74@-@20"), rows("SELECT place_id || ' ' || rich_attributes FROM " + s + ".rich_attributes_mv WHERE place_id = 2"));
		try {
			// A schema name with a trailing statement is refused with IllegalArgumentException.
			DBGeocodingPoi.publishToSchema(s + "; drop schema pipeline_geocoder", "1000");
			fail("a schema name that is no identifier was taken");
		} catch (IllegalArgumentException expected) {
		}
	}
}
