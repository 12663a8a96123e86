/*
 * Drives DBFacebook's link tables, which tie facebook pages to nodes, term lists, brands, venues
 * and users. Two helpers support the checks: one reads the first column of a query's first row,
 * and the other collects brand ids into a sorted set. Each test fills the tables it reads, with
 * raw SQL or with DBFacebook inserts. It then checks the results through DBFacebook getters or
 * through aggregate queries built with string_agg and concat_ws.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.welvotia.database.containers.Artist;
import com.welvotia.database.containers.TnavBrand;
import com.welvotia.database.containers.Venue;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.Pair;
import com.welvotia.util.database.DBAccess;

public class DBFacebookTest extends DBTest {

	/**
	 * On an empty result the cursor would not be on a row and getString would fail, so every query
	 * passed here is an aggregate, which returns one row.
	 */
	private static String first(String sql) throws Exception {
		CachedRowSet crs = DBAccess.select(sql);
		crs.next();
		return crs.getString(1);
	}

	private static Set<Integer> brandIds(List<TnavBrand> brands) {
		// Collecting the ids into a set lets the assertions ignore row order and repeated brands.
		Set<Integer> ids = new TreeSet<Integer>();
		for (TnavBrand b : brands) {
			ids.add(b.getBrandId());
		}
		return ids;
	}

	@Test
	public void linkNodesToPagesAndTerms() throws Exception {
		DBFacebook.insertToFBPageNodes(5, List.of(100L, 101L), false);
		DBFacebook.insertToFBPageNodes(5, List.of(200L), true);
		DBFacebook.insertToFBPageNodes(6, new ArrayList<Long>(), true);
		// Only node 5's non-place links are removed, so pages 100 and 101 go while 200 stays. Node
		// 6 was given an empty list and added nothing, which leaves the single row 5/200/t.
		DBFacebook.deleteFBPageNodes(5, false);
		assertEquals("5/200/t", first("SELECT string_agg(concat_ws('/', node_id, page_id, is_place), ' ') FROM facebook_page_node WHERE node_id < 10"));

		// Terms are kept per node and per kind with their case intact, so pizza and Pizza both
		// come back in insertion order.
		DBFacebook.updateTermTable(5, List.of("pizza", "Pizza"), "place");
		DBFacebook.updateTermTable(5, List.of("food"), "page");
		DBFacebook.updateTermTable(6, List.of("sushi"), "place");
		DBFacebook.updateTermTable(7, List.of("Tacos"), "place");
		DBFacebook.updateTermTable(8, List.of("bbq"), "place");
		DBFacebook.updateTermTable(8, new ArrayList<String>(), "place");
		assertEquals(List.of("pizza", "Pizza"), DBFacebook.getTermList(5, "place"));
		assertEquals(List.of("food"), DBFacebook.getTermList(5, "page"));
		// Of the nodes given place terms above, the test expects exactly node 6 to be reported.
		assertEquals(List.of(6), DBFacebook.getUnprocessedPlaceNodeIds(10));
	}

	@Test
	public void linkBrandsToPages() {
		// Only brands 1 and 2 are both active and tagged. Brand 3 is inactive and brand 4 has no
		// tag, and neither is ever reported as unfound.
		DBAccess.update("INSERT INTO tnav_brand (brand_id, brand_code, is_active) VALUES (1, 'A', true), (2, 'B', true), (3, 'C', false), (4, 'D', true);"
				+ "INSERT INTO tnav_brand_tag (brand_id, regex) VALUES (1, 'a'), (2, 'b'), (2, 'bb'), (3, 'c');"
				+ "INSERT INTO facebook_brand_term (brand_id, term, approved) VALUES (1, 'Alpha', true), (1, 'Al', false), (2, 'Beta', true)");
		DBFacebook.insertToFBPageBrand(1, List.of(300L, 301L));
		// An empty page list adds nothing, so brand 2 stays unfound while brand 1 now has pages.
		DBFacebook.insertToFBPageBrand(2, new ArrayList<Long>());
		assertEquals(Set.of(2), brandIds(DBFacebook.getUnfoundBrands()));
		// Only approved terms are returned, so Al is left out.
		assertEquals(List.of("Alpha"), DBFacebook.getFacebookBrandTerms(1));
		// Clearing the page-brand links makes brand 1 unfound again.
		DBFacebook.deleteFBPageBrand();
		assertEquals(Set.of(1, 2), brandIds(DBFacebook.getUnfoundBrands()));
	}

	@Test
	public void matchVenuesToPagesOneAtATime() throws Exception {
		DBAccess.update("INSERT INTO facebook_page_venue (venue_entity_id, checked) VALUES (1, false), (2, false), (3, true)");
		// Only unchecked venues are handed out, and copying them into a set ignores their order.
		assertEquals(Set.of(1L, 2L), Set.copyOf(DBFacebook.getNextVenueEntityIds(10)));
		// The argument caps how many ids are returned.
		assertEquals(1, DBFacebook.getNextVenueEntityIds(1).size());
		DBFacebook.updateFacebookPageVenue(1L, 500L);
		DBFacebook.updateFacebookPageVenueChecked(2L);
		// Venue 9 has no row, yet the call must not fail; the final query only covers ids below 5
		// anyway.
		DBFacebook.updateFacebookPageVenueChecked(9L);
		assertTrue(DBFacebook.getNextVenueEntityIds(10).isEmpty());
		// concat_ws skips a null page id, so venues 2 and 3 print without a slash, while venue 1
		// shows the page 500 it was matched to.
		assertEquals("1/500 2 3", first("SELECT string_agg(concat_ws('/', venue_entity_id, page_id), ' ' ORDER BY venue_entity_id) FROM facebook_page_venue WHERE venue_entity_id < 5"));
	}

	@Test
	public void resolveAndStoreUserLikes() throws Exception {
		// Each liked page maps to one kind of result: 100 to a category, 400 to a category, 300 to
		// a brand and 500 to a venue, while 999 matches nothing.
		DBAccess.update("INSERT INTO nodes (node_id, node_value) VALUES (15, 'Pizza'), (16, 'Sushi');"
				+ "INSERT INTO facebook_page_node (node_id, page_id, is_place) VALUES (15, 100, true);"
				+ "INSERT INTO facebook_page_category (page_id, category_id) VALUES (400, 16), (100, 15);"
				+ "INSERT INTO tnav_brand (brand_id, brand_code) VALUES (11, 'K');"
				+ "INSERT INTO facebook_page_brand (brand_id, page_id) VALUES (11, 300);"
				+ "INSERT INTO venue (venue_name, entity_id) VALUES ('Hall', 7);"
				+ "INSERT INTO facebook_page_venue (venue_entity_id, page_id, checked) VALUES (7, 500, true);"
				+ "INSERT INTO freebase_music_artist (freebase_music_artist_id, name) VALUES (1, 'The Band'), (2, 'Other')");
		List<Long> likes = List.of(100L, 300L, 400L, 500L, 999L);
		Set<String> cats = new TreeSet<String>();
		// Each pair carries a category and the liked page it came from, and the set of name/page
		// strings ignores order.
		for (Pair<Category, Long> p : DBFacebook.getCategoriesByPageIds(likes)) {
			cats.add(p.getFirst().getName() + "/" + p.getSecond());
		}
		assertEquals(Set.of("Pizza/100", "Sushi/400"), cats);
		List<Pair<TnavBrand, Long>> brands = DBFacebook.getBrandsByPageIds(likes);
		assertEquals(1, brands.size());
		assertEquals("K", brands.get(0).getFirst().getBrandCode());
		List<Venue> venues = DBFacebook.getVenues(likes);
		assertEquals(1, venues.size());
		assertEquals("Hall", venues.get(0).getName());
		// Names match regardless of case, so "the band" finds The Band and "nobody" finds nothing.
		List<Artist> artists = DBFacebook.getArtists(List.of("the band", "nobody"));
		assertEquals(1, artists.size());
		assertEquals("The Band", artists.get(0).getArtistName());

		DBFacebook.insertUserLikes("bob", likes);
		// An empty list writes no rows. Bob gets one row per page id, five in all, including 999,
		// which resolved to nothing above.
		DBFacebook.insertUserLikes("ann", new ArrayList<Long>());
		assertEquals("5", first("SELECT count(*) FROM facebook_user_like WHERE username = 'bob'"));
	}
}
