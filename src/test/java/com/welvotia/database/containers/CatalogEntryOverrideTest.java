/*
 * Inserts entity_exception rows and maps each one through crs2CatalogEntryOverride, checking which
 * facet and override type it becomes. A row with none of the override, ban or add flags maps to
 * null. A status that is absent or null reads as 0. OverrideFacet.valueOf is also checked on facet
 * objects, where a price rating facet has no match.
 */
package com.welvotia.database.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.welvotia.database.containers.CatalogEntryOverride.OverrideFacet;
import com.welvotia.database.containers.CatalogEntryOverride.OverrideType;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.Location;
import com.welvotia.util.database.DBAccess;

public class CatalogEntryOverrideTest extends DBTest {

	@Test
	public void mapsEntityExceptionRowsToOverrides() throws Exception {
		// Node 12 supplies the category name, Concerts, that the category row maps to.
		DBAccess.update("INSERT INTO nodes (node_id, node_value, time_sensitive) VALUES (12, 'Concerts', true)");
		DBAccess.update("INSERT INTO entity_exception (entity_id, title, override, source_source_url, source_call_to_action_url) "
				+ "VALUES (5, 'Blue Door', true, 'http://a.example/', 'http://a.example/go')");
		// Both ban and add are set on this row, and the mapped type is BAN.
		DBAccess.update("INSERT INTO entity_exception (entity_id, category_id, ban, \"add\", status) VALUES (5, 12, true, true, 1)");
		// The mapped Location keeps the city, resolver TA and location id 44 from these columns.
		DBAccess.update("INSERT INTO entity_exception (entity_id, city, state, latitude, longitude, resolver, location_id, \"add\") "
				+ "VALUES (5, 'Austin', 'TX', 30.25, -97.75, 'TA', 44, true)");
		// no override, ban or add flag
		DBAccess.update("INSERT INTO entity_exception (entity_id, phone) VALUES (5, '512-555-0100')");
		DBAccess.update("INSERT INTO entity_exception (entity_id, title, override, status) VALUES (5, 'Red Door', true, NULL)");

		List<CatalogEntryOverride> overrides = new ArrayList<CatalogEntryOverride>();
		// Rows are read in entity_exception_id order so that list positions follow the order of
		// insertion.
		CachedRowSet crs = DBAccess.select("SELECT * FROM entity_exception ORDER BY entity_exception_id");
		while (crs.next()) {
			overrides.add(CatalogEntryOverride.crs2CatalogEntryOverride(crs));
		}

		CatalogEntryOverride title = overrides.get(0), category = overrides.get(1), location = overrides.get(2);
		assertEquals(OverrideFacet.TITLE, title.getOverrideFacetType());
		assertEquals(OverrideType.OVERRIDE, title.getOverrideType());
		assertEquals(List.of("Blue Door"), ((StringValueFacet) title.getFacet()).getValue());
		assertEquals("http://a.example/go", title.getSource().getCallToActionURL());
		// The title row sets no status column, and its status reads 0.
		assertEquals(0, title.getStatus());

		assertEquals(OverrideFacet.CATEGORY, category.getOverrideFacetType());
		assertEquals(OverrideType.BAN, category.getOverrideType());
		assertEquals("Concerts", ((DomainFacet) category.getFacet()).getCategory().getName());
		assertEquals(1, category.getStatus());

		assertEquals(OverrideFacet.LOCATION, location.getOverrideFacetType());
		assertEquals(OverrideType.ADD, location.getOverrideType());
		Location l = ((LocationFacet) location.getFacet()).getValue();
		assertEquals("Austin", l.getCity());
		assertEquals(Location.Resolver.TA, l.getResolver());
		assertEquals(Integer.valueOf(44), l.getLocationId());

		assertNull(overrides.get(3));
		// An explicit NULL status also reads 0.
		assertEquals(0, overrides.get(4).getStatus());

		assertEquals(OverrideFacet.MENU_URL, OverrideFacet.valueOf(new StringValueFacet("OUT", "MENU_URL", "http://a.example/menu")));
		assertEquals(OverrideFacet.VENUE, OverrideFacet.valueOf(new VenueFacet("OUT", "VENUE", new Venue(3L))));
		// A price rating facet has no OverrideFacet, so valueOf gives null.
		assertNull(OverrideFacet.valueOf(new PriceRatingFacet("OUT", "PRICE_RATING", 2.0)));
	}
}
