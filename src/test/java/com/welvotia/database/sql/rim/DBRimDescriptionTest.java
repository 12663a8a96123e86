/*
 * Checks that DBRimDescription stores one description per result, from an object or from plain
 * values, updates it by result id, and reads it for one id or for a list of ids.
 */
package com.welvotia.database.sql.rim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import com.welvotia.database.containers.rim.RimDescription;
import com.welvotia.testutil.DBTest;

public class DBRimDescriptionTest extends DBTest {

	@Test
	public void storesUpdatesAndReadsDescriptionsPerResult() throws Exception {
		DBRimDescription.insert(new RimDescription(null, 1, 5, "Quiet"));
		DBRimDescription.insert(2, 4, "Busy");
		// Update is keyed by result id and returns the row count, here 1.
		assertEquals(1, DBRimDescription.update(2, 9, "Very busy"));

		RimDescription two = DBRimDescription.getRimDescriptionByResultId(2);
		assertEquals("9|Very busy", two.getDescLen() + "|" + two.getDescription());
		assertEquals("Quiet", DBRimDescription.getRimDescriptionByResultId(1).getDescription());
		// Result 3 has no row, so the single read gives null, and the list read of three ids
		// returns two rows.
		assertNull(DBRimDescription.getRimDescriptionByResultId(3));
		assertEquals(2, DBRimDescription.getRimDescriptionByResultIds(List.of(1, 2, 3)).size());
	}
}
