/*
 * Reads the category ids of enabled merging_special_category rows for one special type into a
 * HashSet. loadHighContainmentCategoryIds supplies the HIGH_CONTAINMENT id. A SQLException is
 * logged, and the set read so far is returned.
 */
package com.welvotia.database.sql.merging;

import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.util.HashSet;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBMergingSpecialCategory {

	/** The log4j Logger. */
	private static Logger log = LogManager.getLogger(DBMergingSpecialCategory.class);
	
	// This enum must align exactly with those in the merging_special_category_type table
	public enum SpecialCategoryType {
		HIGH_CONTAINMENT(1);
		
		/**
		 * ord holds the table's type id, 1 for HIGH_CONTAINMENT, which differs from the enum
		 * ordinal 0.
		 */
		private int ord;
		
		private SpecialCategoryType(int ord) {
			this.ord = ord;
		}
	}
	
	public static HashSet<Integer> loadAll(int specialCategoryTypeId) {
		
		HashSet<Integer> categoryIds = new HashSet<Integer>();

		String qry = "SELECT category_id FROM merging_special_category WHERE is_enabled AND merging_special_category_type_id = " + specialCategoryTypeId;

		try {

			CachedRowSet crs = DBAccess.select(qry, "dbmasterwrite");

			while (crs.next()) {
				Integer categoryId = crs.getInt("category_id");

				// The set drops duplicate ids. A NULL category_id would enter as 0, since getInt
				// is used without a wasNull check.
				categoryIds.add(categoryId);
			}

		} catch (SQLException e) {
			
			log.error(e.getMessage(), e);
		}
		
		return categoryIds;
	}
	
	public static HashSet<Integer> loadHighContainmentCategoryIds() {
		return loadAll(SpecialCategoryType.HIGH_CONTAINMENT.ord);
	}
}
