/*
 * Checks that persisting a term-frequency map replaces the stored cache. The cache reads back both
 * as a map ordered by descending frequency and as an array.
 */
package com.welvotia.database.sql.merging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.welvotia.testutil.DBTest;

public class DBMergingLuceneHighFrequencyTermCacheTest extends DBTest {

	@Test
	public void replacesTheCacheAndReadsItBackByFrequency() {
		// These terms must be gone after the second persist, as the key list below shows.
		DBMergingLuceneHighFrequencyTermCache.persistNewCache(Map.of("old", 100, "stale", 50));
		Map<String, Integer> terms = new LinkedHashMap<>();
		terms.put("cafe", 5);
		terms.put("the", 9);
		terms.put("pizza", 7);
		// Insertion order here is cafe, the, pizza, which differs from the expected read order.
		DBMergingLuceneHighFrequencyTermCache.persistNewCache(terms);

		Map<String, Integer> cache = DBMergingLuceneHighFrequencyTermCache.loadCache();
		// Reading orders the terms by frequency, 9, 7, 5, into a map whose key order holds that
		// sequence.
		assertEquals(List.of("the", "pizza", "cafe"), List.copyOf(cache.keySet()));
		assertEquals(Integer.valueOf(7), cache.get("pizza"));
		// Terms of three characters or less are dropped; the apostrophes always follow.
		assertArrayEquals(new String[] {"pizza", "cafe", "'", "`", ","}, DBMergingLuceneHighFrequencyTermCache.loadCacheAsArray());
	}
}
