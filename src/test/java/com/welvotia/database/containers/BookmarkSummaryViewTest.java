/*
 * Builds bookmark views from a title facet and a location facet and checks the entity link. The
 * title is lowercased and hyphenated, and the place name is hyphenated. The first view (county,
 * true) gives --in-- and e-12345; the second (city, false) gives --near-- and ex-678.
 */
package com.welvotia.database.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.welvotia.util.containers.Location;

public class BookmarkSummaryViewTest {

	/**
	 * Builds a location facet with only name, type and state TX set.
	 */
	private static LocationFacet place(String name, Location.LocationType type) {
		Location loc = new Location();
		loc.setName(name);
		loc.setType(type);
		loc.setState("TX");
		return new LocationFacet("out", "LOC1", loc);
	}

	@Test
	public void buildsTheEntityLink() {
		List<Facet> facets = new ArrayList<Facet>(List.of(new StringValueFacet("out", "TITLE", "Main Hall"), place("Travis County", Location.LocationType.COUNTY)));
		assertEquals("http://www.site.example/main-hall--in--Travis-County/e-12345",
				new BookmarkSummaryView(12345L, true, facets).getEntityLink());

		facets.set(1, place("Round Rock", Location.LocationType.CITY));
		BookmarkSummaryView view = new BookmarkSummaryView(678L, false, facets);
		assertEquals("http://www.site.example/main-hall--near--Round-Rock/ex-678", view.getEntityLink());

		// without a title no link is built
		assertNull(new BookmarkSummaryView(9L, true, List.of(place("Austin", Location.LocationType.CITY))).getEntityLink());
	}
}
