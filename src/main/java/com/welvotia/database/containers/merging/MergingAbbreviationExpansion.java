/*
 * Represents one abbreviation and its expansion. For a given context, loadFromDB asks
 * DBMergingAbbreviationExpansion for all rows and builds a lookup map that keys each expansion by
 * its abbreviated term.
 */
package com.welvotia.database.containers.merging;

import com.welvotia.database.sql.merging.DBMergingAbbreviationExpansion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MergingAbbreviationExpansion {

	private String _abbreviatedTerm;
	private String _expandedTerm;

	/**
	 * Chooses which set of expansions loadFromDB asks the loader for; ALL is passed along like the
	 * other values.
	 */
	public enum Context {
		ADDRESS,
		TITLE,
		CITY,
		ALL
	}

	public MergingAbbreviationExpansion(String abbreviatedTerm, String expandedTerm) {
		_abbreviatedTerm = abbreviatedTerm;
		_expandedTerm = expandedTerm;
	}

	public String getAbbreviatedTerm() { return _abbreviatedTerm; }
	public String getExpandedTerm() { return _expandedTerm; }

	public static Map<String, String> loadFromDB(Context context) {

		List<MergingAbbreviationExpansion> mergingAbbreviationExpansions = DBMergingAbbreviationExpansion.loadAllFromDB(context);
		Map<String, String> output = new HashMap<>();

		for (MergingAbbreviationExpansion mergingAbbreviationExpansion : mergingAbbreviationExpansions) {
			// A repeated abbreviated term overwrites the earlier entry, so the last row in the
			// list wins; an empty list yields an empty map.
			output.put(mergingAbbreviationExpansion.getAbbreviatedTerm(), mergingAbbreviationExpansion.getExpandedTerm());
		}

		return output;
	}
}
