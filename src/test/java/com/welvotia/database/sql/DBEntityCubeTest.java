/*
 * Seeds three entity_cube rows once, then checks DBEntityCube's reads. These are a whole row of an
 * entity, as a rowset or as a container, and the indexable fields for a list of entities, with or
 * without the second set of location columns.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.sql.rowset.CachedRowSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBEntityCubeTest extends DBTest {

	/**
	 * Shared by both tests: entity 1 has both location sets, entity 2 has nulls throughout, and
	 * entity 3 is never requested by the list queries.
	 */
	@BeforeClass
	public static void cube() {
		DBAccess.update("INSERT INTO entity_cube (entity_id, title, is_crawlable, time_sensitive, city, state, location_id, "
				+ "resolver, city_b, location_id_b, resolver_b, avg_rating, total_no_of_ratings) VALUES "
				+ "(1, 'Cafe', true, false, 'Austin', 'TX', 10, 'TA', 'Round Rock', 11, 'GOOGLE', 4.5, 2), "
				+ "(2, 'Concert', false, true, 'Dallas', 'TX', NULL, NULL, NULL, NULL, NULL, NULL, NULL), "
				+ "(3, 'Other', true, false, 'Waco', 'TX', 12, NULL, NULL, NULL, NULL, NULL, NULL)");
	}

	@Test
	public void readsTheRowOfAnEntity() throws Exception {
		CachedRowSet crs = DBEntityCube.selectAllEntityCubeByEntityId(1L);
		assertTrue(crs.next());
		assertEquals("Cafe", crs.getString("title"));
		assertEquals("Round Rock", crs.getString("city_b"));

		assertEquals(Integer.valueOf(10), DBEntityCube.getEntityCubeRow(1L).getLocationId());
		// A null location_id yields a null Integer rather than 0, and an unknown entity yields no
		// container at all.
		assertNull(DBEntityCube.getEntityCubeRow(2L).getLocationId());
		assertNull(DBEntityCube.getEntityCubeRow(99L));
	}

	@Test
	public void indexableFieldsOfTheListedEntities() throws Exception {
		// Only the two listed entities come back, whatever order the ids are given in.
		CachedRowSet crs = DBEntityCube.selectIndexableFields(Arrays.asList(2L, 1L));
		assertEquals(2, crs.size());
		while (crs.next()) {
			assertTrue(crs.getLong("entity_id") != 3L);
			// time_sensitive is true only for entity 2, matching the seeded rows.
			assertEquals(crs.getLong("entity_id") == 2L, crs.getBoolean("time_sensitive"));
		}
		// The basic query does not return the second-location columns, such as resolver_b.
		assertFalse(hasColumn(crs, "resolver_b"));

		crs = DBEntityCube.selectIndexableFieldsWithTwoSetsOfLocations(Arrays.asList(1L));
		assertTrue(crs.next());
		assertEquals("GOOGLE", crs.getString("resolver_b"));
		assertEquals(11, crs.getInt("location_id_b"));
		assertEquals(2, crs.getInt("total_no_of_ratings"));
	}

	/**
	 * Scans the metadata's 1-based columns for an exact, case-sensitive name.
	 */
	private static boolean hasColumn(CachedRowSet crs, String column) throws Exception {
		for (int i = 1; i <= crs.getMetaData().getColumnCount(); i++) {
			if (crs.getMetaData().getColumnName(i).equals(column)) {
				return true;
			}
		}
		return false;
	}
}
