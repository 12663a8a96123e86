/*
 * Stores and reads recommendation data through DBAccess: it writes one scored source-to-target row
 * into recom_entities, finds artists whose names start with a typed prefix, and loads each
 * customer's keyword set from funfeed_persona_keywords. Query values are bound through TypeValue
 * lists where the query takes them. Errors while reading a row set are logged, and whatever was
 * collected up to that point is returned.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.Artist;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

public final class DBRecommendation {
	/**
	 * Private so the class is only used through its static methods.
	 */
	private DBRecommendation() {
	}

	private static Logger log = Logger.getLogger(DBRecommendation.class
			.getName());

	public static void insertRecommendation(long sourceEntityId,
			String sourceEntityVector, double targetScore, long targetEntityId,
			String targetEntityVector) {
		// The five placeholders are filled from tv in list order, so the adds below must follow
		// the column order written here.
		String qry = "insert into recom_entities (source_entity_id, source_entity_vector, target_score, target_entity_id, target_entity_vector) values (?,?,?,?,?);";
		ArrayList<TypeValue> tv = new ArrayList<>();
		tv.add(new TypeValue(Types.BIGINT, sourceEntityId));
		tv.add(new TypeValue(Types.VARCHAR, sourceEntityVector));
		tv.add(new TypeValue(Types.DOUBLE, targetScore));
		tv.add(new TypeValue(Types.BIGINT, targetEntityId));
		tv.add(new TypeValue(Types.VARCHAR, targetEntityVector));

		DBAccess.insert(qry, tv);
	}

	public static List<Artist> getArtistSuggestions(String prefix) {
		List<Artist> artists = new ArrayList<Artist>();
		// DISTINCT ON keeps one row per artist id even when several rows share it, and ilike makes
		// the match case-insensitive.
		String qry = "SELECT DISTINCT ON (freebase_music_artist_id) freebase_music_artist_id, name FROM freebase_music_artist WHERE name ilike ?";
		ArrayList<TypeValue> tv = new ArrayList<>();
		// A trailing % turns the input into a starts-with pattern, so "beat" matches "Beatles" and
		// "BEAT IT"; any % or _ inside the prefix also acts as a wildcard.
		String s = prefix + "%";
		tv.add(new TypeValue(Types.VARCHAR, s));
		CachedRowSet crs = DBAccess.select(qry, tv);
		try {
			while (crs.next()) {
				Artist a = new Artist(crs.getInt("freebase_music_artist_id"),
						crs.getString("name"));
				artists.add(a);
			}
		} catch (SQLException e) {
			// On a read failure the artists read so far are still returned.
			log.error("Error while reading from row set.", e);
		}
		return artists;
	}

	public static Map<Integer, Set<String>> getPersonaMap() {
		Map<Integer, Set<String>> personaMap = new HashMap<Integer, Set<String>>();
		String qry = "select customer_id, keywords from funfeed_persona_keywords";
		try {
			CachedRowSet crs = DBAccess.select(qry);
			while (crs.next()) {
				Integer personaId = crs.getInt("customer_id");
				String keywords = crs.getString("keywords");
				// Splits on commas without trimming, so "rock, pop" yields "rock" and " pop";
				// repeated keywords collapse in the set.
				Set<String> keywordList = new HashSet<String>(Arrays.asList(keywords.split(","))); 
				// If a customer_id appears on more than one row, the row read last replaces the
				// earlier set.
				personaMap.put(personaId, keywordList);
			}
		} catch (Exception e) {
			log.error("Encountered exception while trying to create personaMap from funfeed_persona_keywords table", e);
		}
		return personaMap;
	}
}
