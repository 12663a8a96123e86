/*
 * Exercises the preferred-entity set: two ids are inserted, membership and the full set are
 * checked, then one id is removed and an absent id is deleted without error.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

import com.welvotia.testutil.DBTest;

public class DBEntityPreferredLookupTest extends DBTest {

	@Test
	public void keepTheSetOfPreferredEntities() {
		DBEntityPreferredLookup.insertPreferredEntity(1L);
		DBEntityPreferredLookup.insertPreferredEntity(2L);

		assertTrue(DBEntityPreferredLookup.isPreferredEntity(1L));
		assertFalse(DBEntityPreferredLookup.isPreferredEntity(3L));
		// The full set is compared by content, so the order of rows does not matter.
		assertEquals(Set.of(1L, 2L), DBEntityPreferredLookup.selectAllPreferredEntities());

		DBEntityPreferredLookup.deletePreferredEntity(1L);
		// Deleting an id that was never inserted is a no-op.
		DBEntityPreferredLookup.deletePreferredEntity(99L);
		assertFalse(DBEntityPreferredLookup.isPreferredEntity(1L));
		assertEquals(Set.of(2L), DBEntityPreferredLookup.selectAllPreferredEntities());
	}
}
