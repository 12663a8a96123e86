/*
 * Checks that DBRimRating inserts one rating per result and returns its id, updates it by result
 * id, and reads one rating or many.
 */
package com.welvotia.database.sql.rim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import com.welvotia.database.containers.rim.RimRating;
import com.welvotia.testutil.DBTest;

public class DBRimRatingTest extends DBTest {

	@Test
	public void storesUpdatesAndReadsRatingsPerResult() throws Exception {
		Integer id = DBRimRating.insert(new RimRating(null, 1, 10.0, 20.0, 2.0, 4.5, 12));
		DBRimRating.insert(2, null, null, 3.0, 3.5, 4);
		assertEquals(1, DBRimRating.update(1, 12.0, 25.0, 2.0, 4.0, 13));

		RimRating one = DBRimRating.getRimRatingByResultId(1);
		assertEquals(id, one.getRimRatingId());
		// The expected object has a null id but still equals the stored one, so this equality does
		// not depend on the rating id.
		assertEquals(new RimRating(null, 1, 12.0, 25.0, 2.0, 4.0, 13), one);
		// The null minimum price inserted for result 2 reads back as 0.0.
		assertEquals(0.0, DBRimRating.getRimRatingByResultId(2).getMinPrice(), 0);
		assertNull(DBRimRating.getRimRatingByResultId(3));
		List<RimRating> both = DBRimRating.getRimRatingByResultIds(List.of(1, 2, 3));
		assertEquals(2, both.size());
	}
}
