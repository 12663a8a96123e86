/*
 * Loads brand codes, each with a tag regex joined through tnav_brand and tnav_brand_tag, for one
 * enabled special-brand type, into a map keyed by brand code. The SpecialBrandType enum holds the
 * type id that loadHighContainmentBrandsAndRegexes passes to the general loader.
 */
package com.welvotia.database.sql.merging;

import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.util.HashMap;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBMergingSpecialBrand {

	/** The log4j Logger. */
	private static Logger log = LogManager.getLogger(DBMergingSpecialBrand.class);
	
	// This enum must align exactly with those in the merging_special_brand_type table
	public enum SpecialBrandType {
		HIGH_CONTAINMENT(1);
		
		/**
		 * ord holds the id stored in the type table, not the Java ordinal. HIGH_CONTAINMENT has
		 * ordinal 0 but ord 1.
		 */
		private int ord;
		
		private SpecialBrandType(int ord) {
			this.ord = ord;
		}
	}
	
	public static HashMap<String, String> loadAllSpecialBrandsAndRegexes(int specialBrandTypeId) {
		
		HashMap<String, String> brandsAndRegexes = new HashMap<String, String>();

		String qry = "SELECT msb.brand_code, tbt.regex FROM merging_special_brand msb JOIN tnav_brand tb on tb.brand_code = msb.brand_code JOIN tnav_brand_tag tbt on tbt.brand_id = tb.brand_id WHERE is_enabled AND merging_special_brand_type_id = " + specialBrandTypeId;

		try {

			CachedRowSet crs = DBAccess.select(qry, "dbmasterwrite");

			while (crs.next()) {
				String brandCode = crs.getString("brand_code");
				String regex = crs.getString("regex");

				// A brand with several tag rows keeps only the regex from the last row read,
				// because HashMap.put replaces the earlier value.
				brandsAndRegexes.put(brandCode, regex);
			}

		} catch (SQLException e) {
			
			log.error(e.getMessage(), e);
		}
		
		return brandsAndRegexes;
	}
	
	public static HashMap<String, String> loadHighContainmentBrandsAndRegexes() {
		return loadAllSpecialBrandsAndRegexes(SpecialBrandType.HIGH_CONTAINMENT.ord);
	}
}
