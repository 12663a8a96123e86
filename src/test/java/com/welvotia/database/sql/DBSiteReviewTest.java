/*
 * Checks the DBSiteReview lookups over three site_review rows: by trim_desc flag, by URL
 * substring, crawl sites by is_feed, and the delta_n map.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.Pair;
import com.welvotia.util.database.DBAccess;

public class DBSiteReviewTest extends DBTest {

	@Test
	public void siteReviewLookups() {
		DBAccess.update("INSERT INTO site_review (site_review_id, review_url, trim_desc, is_feed, delta_n) VALUES "
				+ "(1, 'http://Example.com/a', true, false, 3), (2, 'http://other.org', false, true, null), (3, 'http://example.com/b', false, null, 1)");
		assertEquals(Set.of(1), DBSiteReview.selectSiteReviewsByTrimDesc(true));
		assertEquals(Set.of(2, 3), DBSiteReview.selectSiteReviewsByTrimDesc(false));
		TreeMap<Integer, String> found = new TreeMap<>();
		// Searching for "EXAMPLE.com" finds both Example.com and example.com, so the match ignores
		// case and returns each stored URL unchanged.
		for (Pair<Integer, String> p : DBSiteReview.searchSiteReviewIdsByUrl("EXAMPLE.com")) {
			found.put(p.getFirst(), p.getSecond());
		}
		assertEquals("{1=http://Example.com/a, 3=http://example.com/b}", found.toString());
		assertEquals(0, DBSiteReview.searchSiteReviewIdsByUrl("nowhere").size());
		// a NULL is_feed counts as a crawl site
		assertEquals(Set.of(1, 3), DBSiteReview.selectCrawlSiteReviewIds());
		// The NULL delta_n of row 2 maps to 0.
		assertEquals("{1=3, 2=0, 3=1}", new TreeMap<>(DBSiteReview.getDeltaMap()).toString());
		// For an unknown site review id, selectDeltaN returns 1.
		assertEquals(1, DBSiteReview.selectDeltaN(99));
	}
}
