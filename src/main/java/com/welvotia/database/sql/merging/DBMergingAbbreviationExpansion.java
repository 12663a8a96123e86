/*
 * Reads the enabled abbreviation and expansion pairs from merging_abbreviation_expansion for one
 * context, plus the rows marked 'ALL', and returns them as MergingAbbreviationExpansion objects in
 * the order the rows arrive. A SQLException is logged, and the list read up to that point is
 * returned.
 */
package com.welvotia.database.sql.merging;

import com.welvotia.database.containers.merging.MergingAbbreviationExpansion;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.util.LinkedList;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBMergingAbbreviationExpansion {

	/** The log4j Logger. */
	private static Logger log = LogManager.getLogger(DBMergingAbbreviationExpansion.class);
	
	public static LinkedList<MergingAbbreviationExpansion> loadAllFromDB(MergingAbbreviationExpansion.Context context) {
		
		LinkedList<MergingAbbreviationExpansion> mergingAbbreviationExpansions = new LinkedList<MergingAbbreviationExpansion>();
		
		// Rows tagged 'ALL' apply to every context, so they come back together with the rows for
		// this context. The context's toString() value is placed between quotes in the filter.
		String qry = "SELECT * FROM merging_abbreviation_expansion WHERE is_enabled AND context in ('ALL', '" + context.toString() + "')";

		try {
			
			CachedRowSet crs = DBAccess.select(qry, "dbmasterwrite");
			
			while (crs.next()) {
				String abbreviatedTerm = crs.getString("abbreviated_term");
				String expandedTerm = crs.getString("expanded_term");

				MergingAbbreviationExpansion mergingAbbreviationExpansion = new MergingAbbreviationExpansion(abbreviatedTerm, expandedTerm);

				mergingAbbreviationExpansions.add(mergingAbbreviationExpansion);
			}

		} catch (SQLException e) {
			
			log.error(e.getMessage(), e);
		}
		
		return mergingAbbreviationExpansions;
	}
}
