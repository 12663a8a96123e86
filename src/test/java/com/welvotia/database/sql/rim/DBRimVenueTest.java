/*
 * Checks that DBRimVenue stores one venue entity per result, updates it by result id, and reads
 * one venue or many.
 */
package com.welvotia.database.sql.rim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import com.welvotia.database.containers.rim.RimVenue;
import com.welvotia.testutil.DBTest;

public class DBRimVenueTest extends DBTest {

	@Test
	public void storesUpdatesAndReadsVenuesPerResult() throws Exception {
		// Inserting null returns null rather than an id.
		assertNull(DBRimVenue.insert(null));
		// 5000000000 is above the int maximum of 2147483647, so this checks that the entity id
		// round-trips as a long.
		Integer id = DBRimVenue.insert(new RimVenue(null, 1, 5000000000L));
		DBRimVenue.insert(2, 77L);
		assertEquals(1, DBRimVenue.update(2, 78L));

		RimVenue one = DBRimVenue.getRimVenueByResultId(1);
		assertEquals(id, one.getRimVenueId());
		assertEquals(5000000000L, one.getVenueEntityId());
		List<RimVenue> both = DBRimVenue.getRimVenueByResultIds(List.of(1, 2));
		assertEquals(2, both.size());
		assertEquals(new RimVenue(null, 2, 78L), DBRimVenue.getRimVenueByResultId(2));
	}
}
