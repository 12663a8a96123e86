/*
 * Loads and replaces a cache table of Lucene high-frequency terms and their counts. loadCache
 * returns the terms by descending frequency in a LinkedHashMap that keeps that order.
 * persistNewCache deletes every row and then batch-inserts the given map. loadCacheAsArray filters
 * the loaded terms and appends the APOSTROPHES entries to form an array.
 */
package com.welvotia.database.sql.merging;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBMergingLuceneHighFrequencyTermCache {

	/** The log4j Logger. */
	private static Logger log = LogManager.getLogger(DBMergingLuceneHighFrequencyTermCache.class);
	
	private static final String[] APOSTROPHES = {"'", "`", ","};
	
	public static Map<String, Integer> loadCache() {

		Map<String, Integer> highFrequencyTermsMap = new LinkedHashMap<String, Integer>();

		// ORDER BY 2 sorts on the second selected column, frequency, and the LinkedHashMap keeps
		// that order when iterated.
		String qry = "SELECT term, frequency FROM merging_lucene_high_frequency_term_cache ORDER BY 2 DESC";

		try {

			CachedRowSet crs = DBAccess.select(qry, "dbmasterwrite");

			while (crs.next()) {
				String term = crs.getString("term");
				String frequencyStr = crs.getString("frequency");
				// frequency is read as text and parsed. A NumberFormatException from parseInt is
				// not caught by the SQLException handler and reaches the caller.
				Integer frequency = Integer.parseInt(frequencyStr);
				
				highFrequencyTermsMap.put(term, frequency);
			}

		} catch (SQLException e) {

			log.error(e.getMessage(), e);
		}

		return highFrequencyTermsMap;
	}

	/**
	 * Delete old cache and persist.
	 *
	 * @param highFrequencyTermsMap the high frequency terms map
	 */
	public static void persistNewCache(Map<String, Integer> highFrequencyTermsMap) {

		// first, delete the old cache
		String query = "DELETE FROM merging_lucene_high_frequency_term_cache";
		// Every existing row is removed first, so afterwards the table holds only the entries of
		// the new map.
		DBAccess.update(query, null, "dbmasterwrite");

		// Then, persist the newly generated cache
		query = "INSERT INTO merging_lucene_high_frequency_term_cache (term, frequency) VALUES (?,?)";

		ArrayList<List<TypeValue>> batchTypeValues = new ArrayList<List<TypeValue>>();

		for (Map.Entry<String, Integer> entry : highFrequencyTermsMap.entrySet()) {
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(java.sql.Types.VARCHAR, entry.getKey()));
			tv.add(new TypeValue(java.sql.Types.INTEGER, entry.getValue()));
			batchTypeValues.add(tv);
		}

		DBAccess.batchInsert(query, batchTypeValues, null, "dbmasterwrite", true);
	}
	
	public static String[] loadCacheAsArray() {
		Map<String, Integer> cache = loadCache();
		
		List<String> freqTermList = new ArrayList<String>();
		for (String key : cache.keySet()) {
			// Only terms longer than three characters are kept, in descending-frequency order. For
			// example "the" is dropped and "street" is kept.
			if (key.length() > 3)
				freqTermList.add(key);
		}
		// The APOSTROPHES entries are appended after the filtered terms, whatever their frequency.
		for (String str : APOSTROPHES) {
			freqTermList.add(str);
		}
		
		return freqTermList.toArray(new String[freqTermList.size()]);
	}

}
