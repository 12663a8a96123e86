/*
 * Checks the landmark row kept per entity, with a region and tags: insert, an upsert that touches
 * only the tags, a replacing insert, and delete.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.Triple;

public class DBEntityLandmarkTest extends DBTest {

	/**
	 * Joins id, region and tags with "|", so a null region prints as "null"; an entity with no row
	 * gives null.
	 */
	private static String row(long entityId) {
		Triple<Long, String, String> t = DBEntityLandmark.selectEntityLandmark(entityId);
		return t == null ? null : t.getFirst() + "|" + t.getSecond() + "|" + t.getThird();
	}

	@Test
	public void keepRegionAndTags() {
		DBEntityLandmark.insertEntityLandmark(1L, "west", "a,b", false);
		DBEntityLandmark.insertEntityLandmark(2L, "east", "c", false);
		// Entity 1 already has a row, so only its tags change and its region stays "west".
		DBEntityLandmark.updateOrInsertEntityLandmarkTags(1L, "d");
		// Entity 3 has no row, so the upsert creates one with tags and a null region.
		DBEntityLandmark.updateOrInsertEntityLandmarkTags(3L, "e");
		assertEquals("1|west|d", row(1L));
		assertEquals("3|null|e", row(3L));

		// With the last argument true, inserting for entity 2 again replaces both its region and
		// its tags.
		DBEntityLandmark.insertEntityLandmark(2L, "north", "f", true);
		assertEquals("2|north|f", row(2L));
		DBEntityLandmark.deleteEntityLandmark(1L);
		// Deleting an id that has no row does nothing and throws nothing.
		DBEntityLandmark.deleteEntityLandmark(99L);
		assertNull(row(1L));
		assertEquals("3|null|e", row(3L));
	}
}
