/*
 * Exercises the dump queries of DBDataDump against rows seeded directly with DBAccess.update. One
 * test seeds three hotels, each with a rating, a price, a description, amenities and images, then
 * pages through the hotels of one state. The other test seeds city search results with categories
 * and checks which contents are joined for a state, a category, a page window and the advertised
 * flag. Results are turned into strings so that one assertEquals can compare a whole page.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

import com.welvotia.database.containers.xstream.PricelineHotel;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBDataDumpTest extends DBTest {

	@Test
	public void pageThroughPricelineHotelsOfAState() {
		// The hbc rows store id * 10, so hotel 10 expects price 100.0 and hotel 20 expects 200.0;
		// every hotel gets hmi rating 8.5.
		DBAccess.update("INSERT INTO dump_priceline_hotel(pcln_hotel_id, name, city, state_code, star_rating) VALUES "
				+ "(10, 'Inn', 'Fresno', 'CA', 3.5), (20, 'Lodge', 'Napa', 'CA', 4), (30, 'Motel', 'Reno', 'NV', 2);"
				+ "INSERT INTO dump_priceline_hmi SELECT pcln_hotel_id, 8.5 FROM dump_priceline_hotel;"
				+ "INSERT INTO dump_priceline_hbc SELECT pcln_hotel_id, pcln_hotel_id * 10 FROM dump_priceline_hotel;"
				+ "INSERT INTO dump_priceline_desc SELECT pcln_hotel_id, name || ' desc' FROM dump_priceline_hotel;"
				+ "INSERT INTO dump_priceline_amenities VALUES (10, 'pool'), (10, 'wifi'), (20, 'gym'), (30, 'bar');"
				+ "INSERT INTO dump_priceline_images VALUES (10, 'a.jpg'), (20, 'b.jpg'), (20, 'c.jpg'), (30, 'd.jpg')");
		List<String> hotels = new ArrayList<>();
		for (PricelineHotel h : DBDataDump.selectPricelineHotel("CA", 5, 0)) {
			// Amenities and images are copied into TreeSets, so the comparison does not depend on
			// the order the query returns them in.
			hotels.add(h.pclnHotelId + "|" + h.hotelName + "|" + h.description + "|" + h.starRating + "|" + h.price + "|"
					+ h.hmiRating + "|" + new TreeSet<>(h.amenities) + "|" + new TreeSet<>(h.images));
		}
		assertEquals("[10|Inn|Inn desc|3.5|100.0|8.5|[pool, wifi]|[a.jpg], 20|Lodge|Lodge desc|4.0|200.0|8.5|[gym]|[b.jpg, c.jpg]]",
				hotels.toString());
		// Even with a limit of 1, hotel 10 keeps both its amenities, so the limit counts hotels
		// and not joined amenity rows.
		List<PricelineHotel> page = new ArrayList<>(DBDataDump.selectPricelineHotel("CA", 1, 0));
		assertEquals("1 10 [pool, wifi] [a.jpg]", page.size() + " " + page.get(0).pclnHotelId + " " + new TreeSet<>(page.get(0).amenities) + " " + page.get(0).images);
		// Only two CA hotels exist, yet a third argument of 10 still returns hotel 20 first, so
		// that argument works as an id to start after rather than a row offset.
		assertEquals(Integer.valueOf(20), DBDataDump.selectPricelineHotel("CA", 5, 10).iterator().next().pclnHotelId);
		assertTrue(DBDataDump.selectPricelineHotel("XX", 5, 0).isEmpty());
	}

	@Test
	public void concatenateCitySearchResultContents() {
		DBAccess.update("INSERT INTO city_search_result(state, advertised, contents) VALUES "
				+ "('CA', true, 'a'), ('CA', true, 'b'), ('CA', false, 'c'), ('NV', true, 'd');"
				+ "INSERT INTO city_search_result_category SELECT city_search_result_id, 9 FROM city_search_result;"
				+ "INSERT INTO city_search_result_category VALUES (2, 8)");
		assertEquals("ab", DBDataDump.selectCitySearchResults("CA", 9, 10, 0, true));
		// A limit of 1 with a fourth argument of 1 skips 'a' and returns only 'b'.
		assertEquals("b", DBDataDump.selectCitySearchResults("CA", 9, 1, 1, true));
		// With the advertised flag false, only the non-advertised 'c' is returned.
		assertEquals("c", DBDataDump.selectCitySearchResults("CA", 9, 10, 0, false));
		// The overload without a state spans all states, so NV's 'd' joins the result.
		assertEquals("abd", DBDataDump.selectCitySearchResults(9, 10, 0, true));
		assertEquals("b", DBDataDump.selectCitySearchResults(8, 10, 0, true));
		// An unknown category gives an empty string, not null.
		assertEquals("", DBDataDump.selectCitySearchResults("CA", 77, 10, 0, true));
	}
}
