/*
 * Runs DBRecommendation against DBTest's database: it stores scored entity pairs in
 * recom_entities, looks up artist names by prefix and reads persona keywords per customer.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.welvotia.database.containers.Artist;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBRecommendationTest extends DBTest {

	@Test
	public void insertRecommendationStoresEachPair() throws Exception {
		DBRecommendation.insertRecommendation(1L, "a", 0.9, 2L, "b");
		// A null source vector is stored as NULL. concat_ws skips NULLs, which is why the second
		// expected row has only four parts.
		DBRecommendation.insertRecommendation(1L, null, 0.5, 3L, "c");
		List<String> rows = new ArrayList<>();
		CachedRowSet crs = DBAccess.select("SELECT concat_ws('|', source_entity_id, source_entity_vector, target_score, target_entity_id, target_entity_vector) FROM recom_entities ORDER BY target_entity_id");
		while (crs.next()) {
			rows.add(crs.getString(1));
		}
		assertEquals(List.of("1|a|0.9|2|b", "1|0.5|3|c"), rows);
	}

	@Test
	public void artistSuggestionsMatchThePrefixOncePerArtist() {
		// Artist 1 appears twice. Collecting into a TreeMap keyed by id makes the check
		// independent of row order and of repeats.
		DBAccess.update("INSERT INTO freebase_music_artist (freebase_music_artist_id, name) VALUES (1, 'ABBA'), (1, 'ABBA'), (2, 'Abbey Lane'), (3, 'The Abbots')");
		TreeMap<Integer, String> found = new TreeMap<>();
		for (Artist a : DBRecommendation.getArtistSuggestions("abb")) {
			found.put(a.getArtistId(), a.getArtistName());
		}
		// 'The Abbots' contains "abb" but not at the start, and the lowercase query still matches
		// the capitalized names.
		assertEquals("{1=ABBA, 2=Abbey Lane}", found.toString());
		assertEquals(0, DBRecommendation.getArtistSuggestions("zz").size());
	}

	@Test
	public void personaMapSplitsKeywordsOnCommas() {
		DBAccess.update("INSERT INTO funfeed_persona_keywords (customer_id, keywords) VALUES (7, 'rock, pop,rock'), (8, 'jazz')");
		// Keywords are split on commas but not trimmed, so " pop" keeps its space. The repeated
		// "rock" collapses to one entry in the set.
		assertEquals(Set.of(" pop", "rock"), DBRecommendation.getPersonaMap().get(7));
		assertEquals(Set.of("jazz"), DBRecommendation.getPersonaMap().get(8));
	}
}
