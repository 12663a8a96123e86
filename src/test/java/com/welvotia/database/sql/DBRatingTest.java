/*
 * Checks how DBRating folds per-source ratings into one overall rating. entry() wraps a rating as
 * a catalog entry and text() renders a result as "count average" for one-string asserts.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.welvotia.database.containers.CatalogEntry;
import com.welvotia.database.containers.OverallRating;
import com.welvotia.database.containers.OverallRatingFacet;

public class DBRatingTest {

	@Test
	public void collapseKeepsEachSourcesBestRatingAndWeighsByCount() {
		// per source the larger count * average wins: 10 at 4.0 (40) beats 50 at 0.5 (25)
		OverallRating r = DBRating.collapseRatings(null, Arrays.asList(entry("yelp", 10, 4.0), entry("yelp", 50, 0.5),
				entry("city", 30, 3.0), entry("zero", 0, 5.0), entry("none", 9, 0.0)));
		// Zero-count and zero-average sources add nothing, so the total is 10 + 30. The 3.0 agrees
		// with the weighted mean (40 + 90) / 40 = 3.25 rounded to a whole number.
		assertEquals("40 3.0", text(r));
		// The passed rating joins the sum: (100 + 40 + 90) / 60 ≈ 3.83, expected as 4.0.
		assertEquals("60 4.0", text(DBRating.collapseRatings(new OverallRating(20, 5.0), Arrays.asList(entry("yelp", 10, 4.0), entry("city", 30, 3.0)))));
		// A null list gives 0 0.0 even when a starting rating is passed.
		assertEquals("0 0.0", text(DBRating.collapseRatings(new OverallRating(20, 5.0), null)));
		// A lone zero-count rating gives 0 0.0 rather than the result of dividing by zero.
		assertEquals("0 0.0", text(DBRating.calculateOverallRating(Arrays.asList(new OverallRating(0, 4.0)))));
	}

	private static CatalogEntry entry(String source, int count, double avg) {
		return new CatalogEntry(new OverallRatingFacet("rating", "overall", new OverallRating(count, avg)), source, null);
	}

	private static String text(OverallRating r) {
		return r.getTotalNumberOfRatings() + " " + r.getAverageRating();
	}
}
