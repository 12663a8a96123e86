/*
 * Checks DBRim: insert from an object or from values, update by result id, reads for one id or a
 * list, and delete by result id.
 */
package com.welvotia.database.sql.rim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import com.welvotia.database.containers.rim.Rim;
import com.welvotia.testutil.DBTest;

public class DBRimTest extends DBTest {

	/**
	 * Joins the fields the assertions compare into one pipe-separated string.
	 */
	private static String show(Rim r) {
		return r.getResultId() + "|" + r.getTitle() + "|" + r.getBrandCode() + "|" + r.isTimeSensitive() + "|" + r.getSiteReviewId() + "|" + r.getGeocodingStatus();
	}

	@Test
	public void storesUpdatesReadsAndDeletesRimsPerResult() throws Exception {
		DBRim.insert(new Rim(null, 1, "V", "p1", true, "  Cafe ", "B", "w", "ph", "e", "f", "h", 7, 2));
		DBRim.insert(2, "V", "p2", false, "Bar", null, null, null, null, null, null, 8, 0);
		assertEquals(1, DBRim.update(2, "V", "p2", true, " Pub ", "B2", null, null, null, null, null, 8, 1));
		// Updating a result that has no row returns 0 and creates nothing, which the three-id list
		// read below confirms.
		assertEquals(0, DBRim.update(3, "V", "p3", true, "none", null, null, null, null, null, null, 9, 1));

		// Titles are stored without the spaces around them: "  Cafe " reads back as Cafe and " Pub
		// " as Pub.
		assertEquals("1|Cafe|B|true|7|2", show(DBRim.getRimByResultId(1)));
		assertEquals("2|Pub|B2|true|8|1", show(DBRim.getRimByResultId(2)));
		assertEquals(2, DBRim.getRimByResultIds(List.of(1, 2, 3)).size());
		DBRim.delete(1);
		assertNull(DBRim.getRimByResultId(1));
		assertEquals(1, DBRim.getRimByResultIds(List.of(1, 2)).size());
	}
}
