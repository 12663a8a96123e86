/*
 * Checks DBEntityVenue's parent-child links between a venue entity and the entities it holds.
 * Links are inserted, listed in insertion order, resolved to a Venue built from entity_cube, moved
 * to another venue and deleted one child at a time.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import com.welvotia.database.containers.Venue;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBEntityVenueTest extends DBTest {

	@Test
	public void manageVenueChildLinks() {
		DBAccess.update("INSERT INTO entity_cube (entity_id, title, city, state) VALUES (1, 'Hall', 'Austin', 'TX'), (2, 'Club', 'Waco', 'TX')");
		DBEntityVenue.insertEntityVenue(null, 1L, 10L);
		DBEntityVenue.insertEntityVenue(null, 1L, 11L);
		DBEntityVenue.insertEntityVenue(null, 1L, 2L);
		// Linking entity 1 to itself is not kept, so the child list that follows has no 1L.
		DBEntityVenue.insertEntityVenue(null, 1L, 1L);
		assertEquals(List.of(10L, 11L, 2L), DBEntityVenue.getChildEntityIdByVenueEntityId(1L));

		Venue v = DBEntityVenue.getVenueForEntity(10L);
		assertEquals("1 Hall Austin CITY TX", v.getEntityId() + " " + v.getName() + " " + v.getEntityLocName() + " "
				+ v.getEntityLocType() + " " + v.getEntityLocState());
		// No kept row makes entity 1 a child, so the lookup finds no venue.
		assertNull(DBEntityVenue.getVenueForEntity(1L));

		// Moving venue 1's children to venue 2 leaves out child 2 itself, which stays under venue
		// 1.
		DBEntityVenue.updateEntityVenueEntityId(null, null, 1L, 2L);
		assertEquals(List.of(10L, 11L), DBEntityVenue.getChildEntityIdByVenueEntityId(2L));
		assertEquals(List.of(2L), DBEntityVenue.getChildEntityIdByVenueEntityId(1L));
		DBEntityVenue.deleteEntityVenue(null, 10L);
		assertEquals(List.of(11L), DBEntityVenue.getChildEntityIdByVenueEntityId(2L));
	}
}
