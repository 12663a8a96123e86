/*
 * Loads the enabled words of one special-word type from merging_special_word, lowercased and
 * trimmed. The stop-word list and the professional-title-suffix list are exposed as arrays. Each
 * enum constant carries the type id used in the query.
 */
package com.welvotia.database.sql.merging;

import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBMergingSpecialWord {

	/** The log4j Logger. */
	private static Logger log = LogManager.getLogger(DBMergingSpecialWord.class);
	
	// This enum must align exactly with those in the merging_special_word_type table
	public enum SpecialWordType {
		STANDARD_STOP_WORD(1),
		PROFESSIONAL_TITLE_SUFFIX(2);
		
		/**
		 * The ord values 1 and 2 are the table's type ids, each one above its constant's Java
		 * ordinal.
		 */
		private int ord;
		
		private SpecialWordType(int ord) {
			this.ord = ord;
		}
	}
	
	public static List<String> loadAll(int specialWordTypeId) {
		
		List<String> standardStopWords = new ArrayList<String>();
		
		String qry = "SELECT word FROM merging_special_word WHERE is_enabled AND merging_special_word_type_id = " + specialWordTypeId;

		try {

			CachedRowSet crs = DBAccess.select(qry, "dbmasterwrite");

			while (crs.next()) {
				String word = crs.getString("word");
				
				// Each word is normalized, so "  Foo " is stored as "foo". Duplicates stay in the
				// list. A NULL word makes toLowerCase throw a NullPointerException, which the
				// SQLException handler does not catch.
				standardStopWords.add(word.toLowerCase().trim());
			}

		} catch (SQLException e) {
			
			log.error(e.getMessage(), e);
		}
	
		return standardStopWords;
	}
	
	public static String[] loadStandardStopWordsAsArray() {
		
		List<String> standardStopWordsList = loadAll(SpecialWordType.STANDARD_STOP_WORD.ord);

		// The list keeps the query's row order, and an empty result gives an empty array.
		return standardStopWordsList.toArray(new String[standardStopWordsList.size()]);
	}
	
	public static String[] loadProfessionalTitleSuffixWordsAsArray() {
		
		List<String> professionalTitleSuffixWordsList = loadAll(SpecialWordType.PROFESSIONAL_TITLE_SUFFIX.ord);
		
		return professionalTitleSuffixWordsList.toArray(new String[professionalTitleSuffixWordsList.size()]);
	}
}
