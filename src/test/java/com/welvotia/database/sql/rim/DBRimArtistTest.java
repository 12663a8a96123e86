/*
 * Checks that artist rows are stored per result id, updated in place, and read back either singly
 * or for a list of result ids.
 */
package com.welvotia.database.sql.rim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import com.welvotia.database.containers.rim.RimArtist;
import com.welvotia.testutil.DBTest;

public class DBRimArtistTest extends DBTest {

	@Test
	public void storesUpdatesAndReadsArtistsPerResult() throws Exception {
		// The first argument is null for new rows, and the id and name strings are
		// comma-separated.
		DBRimArtist.insert(List.of(new RimArtist(null, 1, "10,11", "Ann,Bo", "Ann"), new RimArtist(null, 2, "12", "Cy", "Cy")));
		// update returns the number of rows changed, 1 for result 2.
		assertEquals(1, DBRimArtist.update(2, "12,13", "Cy,Di", "Di"));

		RimArtist two = DBRimArtist.getRimArtistByResultId(2);
		assertEquals("12,13|Cy,Di|Di", two.getArtistIds() + "|" + two.getArtistNames() + "|" + two.getArtistName());
		assertEquals("Ann", DBRimArtist.getRimArtistByResultId(1).getArtistName());
		// A result id with no row gives null.
		assertNull(DBRimArtist.getRimArtistByResultId(3));
		// Result id 3 has no row, so two artists come back for three ids.
		assertEquals(2, DBRimArtist.getRimArtistByResultIds(List.of(1, 2, 3)).size());
	}
}
