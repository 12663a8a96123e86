/*
 * Exercises DBEntityUrl's write, read and delete paths for entity URLs. Four rows are stored for
 * two entities, then read back as a flat list, filtered by URL type, reduced to one image URL and
 * grouped by type and then source. Finally one entity's rows are deleted while the other entity's
 * rows survive.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import com.welvotia.database.containers.EntityUrl;
import com.welvotia.database.containers.Source;
import com.welvotia.testutil.DBTest;

public class DBEntityUrlTest extends DBTest {

	@Test
	public void storeAndReadUrlsByType() {
		DBEntityUrl.insertEntityURL(null, 1L, 100, 4, "Buy", "http://x.example/buy");
		DBEntityUrl.insertEntityURL(null, 1L, 100, 1, "Photo", "http://x.example/a.jpg");
		DBEntityUrl.insertEntityURL(null, 1L, 200, 6, "Menu", "http://x.example/menu");
		DBEntityUrl.insertEntityURL(null, 2L, 100, 1, "Photo", "http://x.example/b.jpg");

		EntityUrl menu = new EntityUrl(1L, 200, 6, "Menu", "http://x.example/menu");
		assertEquals(3, DBEntityUrl.getEntityUrlsById(1L).size());
		assertTrue(DBEntityUrl.getEntityUrlsById(1L).contains(menu));
		assertEquals(List.of(menu), DBEntityUrl.getEntityUrlsById(1L, 6));
		// Entity 1's only type-1 row is the one returned, while entity 3 has no rows at all and
		// gets null.
		assertEquals("http://x.example/a.jpg", DBEntityUrl.selectEntityImageUrl(1L, null));
		assertNull(DBEntityUrl.selectEntityImageUrl(3L, null));

		Map<Integer, Map<Integer, Source>> byType = DBEntityUrl.selectEntityURLByEntityId(1L);
		assertEquals(Set.of(1, 4, 6), byType.keySet());
		assertEquals("http://x.example/buy", byType.get(4).get(100).getCallToActionURL());
		// The type-4 map holds more source keys than the single source 100 that was inserted, and
		// the test pins that exact key set.
		assertEquals(Set.of(100, 14836, -1, -100), byType.get(4).keySet());

		DBEntityUrl.deleteEntityURL(null, 1L);
		assertTrue(DBEntityUrl.getEntityUrlsById(1L).isEmpty());
		assertEquals(1, DBEntityUrl.getEntityUrlsById(2L).size());
	}
}
