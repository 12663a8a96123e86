/*
 * Checks that DBRimReview stores one review per result, updates it by result id, and reads it for
 * one id or for a list.
 */
package com.welvotia.database.sql.rim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import com.welvotia.database.containers.rim.RimReview;
import com.welvotia.testutil.DBTest;

public class DBRimReviewTest extends DBTest {

	@Test
	public void storesUpdatesAndReadsReviewsPerResult() throws Exception {
		DBRimReview.insert(new RimReview(null, 1, "Good"));
		DBRimReview.insert(2, null);
		// Result 2 was inserted with a null review; update replaces it and returns 1.
		assertEquals(1, DBRimReview.update(2, "Fine"));

		assertEquals("Good", DBRimReview.getRimReviewByResultId(1).getReview());
		assertEquals("Fine", DBRimReview.getRimReviewByResultId(2).getReview());
		// Result 3 has no row, so the single read gives null, and the list read of three ids
		// yields two.
		assertNull(DBRimReview.getRimReviewByResultId(3));
		assertEquals(2, DBRimReview.getRimReviewByResultIds(List.of(1, 2, 3)).size());
	}
}
