/*
 * Stores reviews for two entities keyed by site id, reads them back as a list and as a
 * site-to-texts map, then deletes entity 1's reviews and checks that entity 2's remain.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.welvotia.database.containers.EntityReview;
import com.welvotia.testutil.DBTest;

public class DBEntityReviewTest extends DBTest {

	@Test
	public void storeReadAndDeleteReviews() {
		DBEntityReview.insertEntityReview(null, 1L, 100, "good");
		DBEntityReview.insertEntityReview(null, 1L, 100, "great");
		DBEntityReview.insertEntityReview(null, 1L, 200, "ok");
		DBEntityReview.insertEntityReview(null, 2L, 100, "other");

		List<EntityReview> reviews = DBEntityReview.selectEntityReviewByEntityId(1L);
		assertEquals(3, reviews.size());
		// contains depends on EntityReview equality over entity id, site id and text.
		assertTrue(reviews.contains(new EntityReview(1L, 200, "ok")));
		// Texts are grouped per site; the List.of comparison needs site 100's texts in insert
		// order, "good" then "great".
		assertEquals(Map.of(100, List.of("good", "great"), 200, List.of("ok")),
				DBEntityReview.selectEntityReviewMapByEntityId(1L));
		// An entity with no reviews gives an empty map, not null.
		assertTrue(DBEntityReview.selectEntityReviewMapByEntityId(3L).isEmpty());

		DBEntityReview.deleteEntityReview(null, 1L);
		assertTrue(DBEntityReview.selectEntityReviewByEntityId(1L).isEmpty());
		assertEquals(1, DBEntityReview.selectEntityReviewByEntityId(2L).size());
	}
}
