/*
 * Covers DBEntityRedirect: recording redirects from entity tables, resolving ids through the
 * redirect table, and rebuilding location and category entries for ids that have only a redirect
 * row. rows renders every row as source/target/categories/location, ordered by source then target,
 * so one string comparison checks the whole table.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.junit.Before;
import org.junit.Test;

import com.welvotia.database.containers.CatalogEntry;
import com.welvotia.database.containers.DomainFacet;
import com.welvotia.database.containers.LocationFacet;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBEntityRedirectTest extends DBTest {

	@Before
	public void clear() {
		// Emptied before each test, so rows() sees only this test's writes.
		DBAccess.update("DELETE FROM entity_redirect");
	}

	/** Every row as source/target/categories/location, by source. */
	private static String rows() throws Exception {
		// string_agg returns a single row even when the table is empty, so the one next() call is
		// always positioned.
		CachedRowSet crs = DBAccess.select("SELECT string_agg(concat_ws('/', source_entity_id, target_entity_id, "
				+ "category_ids, location_id), ' ' ORDER BY source_entity_id, target_entity_id) FROM entity_redirect");
		crs.next();
		return crs.getString(1);
	}

	@Test
	public void recordRedirects() throws Exception {
		DBAccess.update("INSERT INTO entity_category (entity_id, category_id) VALUES (1, 3), (1, 7);"
				+ "INSERT INTO entity_cube (entity_id, location_id) VALUES (1, 5)");
		// Redirecting entity 1 twice still leaves one row: no target, categories "3,7" from
		// entity_category, and location 5 from entity_cube.
		DBEntityRedirect.redirect(1L);
		DBEntityRedirect.redirect(1L);
		// Entity 2 has no category or cube rows, yet it still gets a row.
		DBEntityRedirect.redirect(2L);
		// The return value is the number of rows inserted.
		assertEquals(1, DBEntityRedirect.insertToEntityRedirect(10L, 20L));
		assertEquals(1, DBEntityRedirect.insertToEntityRedirect(11L, 20L));
		// A redirect from an entity to itself inserts nothing and returns 0.
		assertEquals(0, DBEntityRedirect.insertToEntityRedirect(12L, 12L));
		// Every row that targets 20 or 21 is retargeted to 30; two rows change.
		assertEquals(2, DBEntityRedirect.updateEntityRedirectTargetEntityByTargetEntity(30L, List.of(20L, 21L)));
		assertEquals("1/3,7/5 2/ 10/30 11/30", rows());
	}

	@Test
	public void resolveRedirects() {
		DBAccess.update("INSERT INTO entity_redirect (source_entity_id, target_entity_id) VALUES (1, 2), (2, 3), (4, null)");
		// Resolution follows one hop only: 1 gives 2 even though 2 itself redirects to 3.
		assertEquals(Long.valueOf(2), DBEntityRedirect.getEntityIdOrRedirect(1L));
		assertEquals(Long.valueOf(3), DBEntityRedirect.getEntityIdOrRedirect(2L));
		// A row with a null target, like an id with no row at all, resolves to the id itself.
		assertEquals(Long.valueOf(4), DBEntityRedirect.getEntityIdOrRedirect(4L));
		assertEquals(Long.valueOf(9), DBEntityRedirect.getEntityIdOrRedirect(9L));
		// The map holds only ids with a non-null target, so 4 and 9 are absent.
		assertEquals(Map.of(1L, 2L, 2L, 3L), DBEntityRedirect.getEntityRedirects(List.of(1L, 2L, 4L, 9L)));
	}

	@Test
	public void addCategoryAndLocationForExpiredEvents() {
		// Location 5 is Austin and node 3 is Concerts. The redirect rows give categories "3,7",
		// ",3", "3" and null to sources 1 to 4.
		DBAccess.update("INSERT INTO locations (location_id, name, type, city, state) VALUES (5, 'Austin', 'city', 'Austin', 'TX');"
				+ "INSERT INTO nodes (node_id, node_value) VALUES (3, 'Concerts');"
				+ "INSERT INTO entity_redirect (source_entity_id, category_ids, location_id) "
				+ "VALUES (1, '3,7', 5), (2, ',3', 5), (3, '3', 5), (4, null, 5)");
		Map<Long, List<CatalogEntry>> map = new HashMap<Long, List<CatalogEntry>>();
		map.put(1L, new ArrayList<CatalogEntry>());
		List<CatalogEntry> full = new ArrayList<CatalogEntry>(List.of(new CatalogEntry(null, 0), new CatalogEntry(null, 0)));
		map.put(3L, full);
		// Id 1 comes in with an empty list, id 3 with two entries, and id 5 has no redirect row.
		DBEntityRedirect.addCategoryAndLocationForExpiredEvents(map, List.of(1L, 2L, 3L, 4L, 5L));

		// Id 2 is added, id 4 (no categories) and id 5 (no row) are not, and id 1 keeps its key.
		assertEquals(Set.of(1L, 2L, 3L), map.keySet());
		// Id 3's list already had entries, so nothing is added to it.
		assertEquals(2, map.get(3L).size());
		for (long id : new long[] { 1L, 2L }) {
			List<CatalogEntry> ces = map.get(id);
			// Each of ids 1 and 2 gets a location entry followed by a category entry: category 7
			// has no node and adds nothing, and the empty piece in ",3" is skipped.
			assertEquals(2, ces.size());
			assertEquals("LOC1", ces.get(0).facet.getTagName());
			assertEquals("Austin", ((LocationFacet) ces.get(0).facet).value.getCity());
			assertEquals("Concerts", ((DomainFacet) ces.get(1).facet).getCategory().getName());
		}
	}
}
