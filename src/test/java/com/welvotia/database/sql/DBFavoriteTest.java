/*
 * Tests how DBFavorite fills in favorites and entity facet lists. augmentFavoriteDetails merges
 * catalog entries into a favorite's summary and appends a generated image facet. The
 * addEntity*Info methods each add one kind of facet to a shared id-to-Entity map, and the test
 * calls them in the order cube, category, URL, date-time. getImageLinkForList picks one image URL
 * for a list of entities, and all facets are compared as schema/TAG=value strings.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import com.welvotia.database.containers.BookmarkSummaryView;
import com.welvotia.database.containers.CatalogEntry;
import com.welvotia.database.containers.DomainFacet;
import com.welvotia.database.containers.Entity;
import com.welvotia.database.containers.Facet;
import com.welvotia.database.containers.Favorite;
import com.welvotia.database.containers.LocationFacet;
import com.welvotia.database.containers.StringValueFacet;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.Location;
import com.welvotia.util.database.DBAccess;

public class DBFavoriteTest extends DBTest {

	/** Facets (or catalog entries) as schema/TAG=value. */
	private static List<String> describe(List<?> items) {
		List<String> out = new ArrayList<String>();
		for (Object o : items) {
			// Catalog entries are unwrapped to their facet, so both kinds of list print the same
			// way.
			Facet f = o instanceof CatalogEntry ? ((CatalogEntry) o).facet : (Facet) o;
			// Only the first string value, a location's city and a category's name are shown. Any
			// other facet type prints with no value, as the rating and date-time facets below do.
			String v = f instanceof StringValueFacet ? "=" + ((StringValueFacet) f).getValue().get(0)
					: f instanceof LocationFacet ? "=" + ((LocationFacet) f).value.getCity()
					: f instanceof DomainFacet ? "=" + ((DomainFacet) f).getCategory().getName() : "";
			out.add(f.getTagSchema() + "/" + f.getTagName() + v);
		}
		return out;
	}

	private static Location loc(String street, String city) {
		// Every test location is in TX, which appears as the last words of the generated image
		// queries.
		Location l = new Location();
		l.setStreetAddress(street);
		l.setCity(city);
		l.setState("TX");
		return l;
	}

	@Test
	public void buildFavoriteSummary() {
		DBAccess.update("INSERT INTO nodes (node_id, node_value, time_sensitive) VALUES (3, 'Concerts', false)");
		Favorite own = new Favorite();
		List<Facet> ownFacets = new ArrayList<Facet>(List.of(new LocationFacet("OUT", "LOC1", loc("1 Main St", "Austin")),
				new StringValueFacet("OUT", "TITLE", "Cafe")));
		own.setEntitySummary(new BookmarkSummaryView(1L, false, ownFacets));
		// With no catalog entries the favorite keeps its two facets and gains a third image facet.
		// That facet is built from the title, city and state, and its last path part is 0.
		DBFavorite.augmentFavoriteDetails(own, 1L, null, null, null, null);
		assertEquals("OUT/IMAGE1=/getGoogleImage_106x106/Cafe+Austin+TX/0", describe(ownFacets).get(2));

		Favorite fv = new Favorite();
		fv.setEntitySummary(new BookmarkSummaryView(2L, false, new ArrayList<Facet>(List.of(
				new LocationFacet("OUT", "LOC1", loc("", "Elsewhere")), new StringValueFacet("OUT", "TITLE", "My show")))));
		List<CatalogEntry> ces = List.of(new CatalogEntry(new StringValueFacet("OUT", "TITLE", "Show"), 0),
				new CatalogEntry(new LocationFacet("OUT", "LOC1", loc(null, "Austin")), 0),
				new CatalogEntry(new DomainFacet("OUT", "CATEGORY", new Category(3, "Concerts")), 0));
		// The result keeps the favorite's own title but takes the catalog's location and category.
		// The image query is built from the catalog title Show, the word music that the map gives
		// category 3, and Austin TX, and its last path part becomes 3.
		DBFavorite.augmentFavoriteDetails(fv, 2L, null, Map.of(3, "music"), null, ces);
		assertEquals(Long.valueOf(2), fv.getEntitySummary().getEntityId());
		assertEquals(List.of("OUT/TITLE=My show", "OUT/LOC1=Austin", "OUT/CATEGORY=Concerts",
				"OUT/IMAGE1=/getGoogleImage_106x106/Show+music+Austin+TX/3"), describe(fv.getEntitySummary().getFacets()));

		Favorite none = new Favorite();
		// A favorite with no summary stays without one.
		DBFavorite.augmentFavoriteDetails(none, 3L, null, null, null, null);
		assertNull(none.getEntitySummary());
	}

	@Test
	public void assembleEntityFacetLists() {
		// Entity 11 has a second city under resolver ta. Entity 12 has category 99, which is
		// absent from the name map, and only a menu URL. Entity 19 has no cube row.
		DBAccess.update("INSERT INTO entity_cube (entity_id, title, phone, time_sensitive, city, resolver, city_b, resolver_b) "
				+ "VALUES (11, 'Show', '555', true, 'Austin', 'google', 'Round Rock', 'ta'), (12, 'Cafe', null, false, 'Waco', null, null, null);"
				+ "INSERT INTO node_rel (parent, child) VALUES (62000, 13);"
				+ "INSERT INTO entity_category (entity_id, category_id) VALUES (11, 13), (12, 99);"
				+ "INSERT INTO entity_url (entity_id, url_type_id, url) VALUES (11, 1, 'http://x.example/pic/-12'), "
				+ "(11, 4, 'http://x.example/buy'), (12, 6, 'http://x.example/menu');"
				+ "INSERT INTO entity_datetime (entity_id, start_time, end_time) VALUES "
				+ "(11, now() + interval '1 day', now() + interval '2 days'), (12, now() + interval '1 day', now() + interval '2 days')");
		List<Long> ids = List.of(11L, 12L, 19L);
		Map<Long, Entity> map = new HashMap<Long, Entity>();
		// Passing TA, which matches entity 11's resolver_b value ta apart from case, makes its
		// location Round Rock. With null, further down, the location stays Austin.
		DBFavorite.addEntityCubeInfo(map, ids, "TA");
		// Entity 12's category 99 has no name in the map, and no category facet appears for it.
		DBFavorite.addEntityCategoryInfo(map, ids, Map.of(13, "Concerts"));
		// Entity 11's image comes back as pic/1 rather than the stored pic/-12. Entity 12's menu
		// URL adds no facet.
		DBFavorite.addEntityUrlInfo(map, ids, null);
		// Entity 11, marked time_sensitive, gets a DateTime facet. Entity 12 is not marked and
		// gets none, despite having the same future window.
		DBFavorite.addEntityDateTimeInfo(map);

		// Entity 19 has no cube row, so it never enters the map.
		assertEquals(Set.of(11L, 12L), map.keySet());
		assertEquals(List.of("OUT/TITLE=Show", "OUT/PHONE=555", "OUT/LOC1=Round Rock", "OUT/PRICE_RATING", "OUT/OVERALL_RATING",
				"OUT/CATEGORY=Concerts", "OUT/IMAGE1=http://x.example/pic/1", "OUT/CALL_TO_ACTION_URL=http://x.example/buy",
				"OUT/DateTime"), describe(map.get(11L).getEntries()));
		// A null phone still yields a PHONE facet, which prints as null.
		assertEquals(List.of("OUT/TITLE=Cafe", "OUT/PHONE=null", "OUT/LOC1=Waco", "OUT/PRICE_RATING", "OUT/OVERALL_RATING"),
				describe(map.get(12L).getEntries()));

		Map<Long, Entity> primary = new HashMap<Long, Entity>();
		DBFavorite.addEntityCubeInfo(primary, List.of(11L), null);
		assertEquals("OUT/LOC1=Austin", describe(primary.get(11L).getEntries()).get(2));
	}

	@Test
	public void pickOneImageForAList() {
		DBAccess.update("INSERT INTO entity_url (entity_id, url_type_id, url) VALUES (21, 4, 'http://x.example/buy'), (22, 1, 'http://x.example/22.jpg')");
		// Entity 21 has only a type-4 URL, so 22's type-1 URL is chosen. With no image among the
		// ids, or with an empty list, the result is null.
		assertEquals("http://x.example/22.jpg", DBFavorite.getImageLinkForList(List.of(21L, 22L)));
		assertNull(DBFavorite.getImageLinkForList(List.of(21L, 23L)));
		assertNull(DBFavorite.getImageLinkForList(new ArrayList<Long>()));
	}
}
