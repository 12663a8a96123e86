/*
 * Loads each enabled row of merging_acceptance_criteria_override, in execution_order, into a
 * MergingAcceptanceCriteriaOverride. Each object holds eleven per-dimension thresholds, a merge
 * flag and the row id. A nullable threshold column becomes a Double that stays null when the
 * column is SQL NULL, so callers can tell an unset threshold from a stored zero. A SQLException is
 * logged, and the list read so far is returned.
 */
package com.welvotia.database.sql.merging;

import com.welvotia.database.containers.merging.MergingAcceptanceCriteriaOverride;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.util.LinkedList;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBMergingAcceptanceCriteriaOverride {

	/** The log4j Logger. */
	private static Logger log = LogManager.getLogger(DBMergingAcceptanceCriteriaOverride.class);
	
	public static LinkedList<MergingAcceptanceCriteriaOverride> loadAllFromDB() {

		LinkedList<MergingAcceptanceCriteriaOverride> mergingAcceptanceCriteriaOverrides = new LinkedList<MergingAcceptanceCriteriaOverride>();

		// ORDER BY execution_order fixes the order of the returned list.
		String qry = "SELECT * FROM merging_acceptance_criteria_override WHERE is_enabled ORDER BY execution_order";

		try {

			CachedRowSet crs = DBAccess.select(qry, "dbmasterwrite");

			while (crs.next()) {
				// getDouble returns 0.0 for SQL NULL, so wasNull must be checked right after that
				// same call and before the next column is read. Example: a NULL
				// title_dimension_threshold gives null, while a stored 0 gives 0.0.
				Double titleDimensionThreshold = crs.getDouble("title_dimension_threshold");
				if (crs.wasNull())
					titleDimensionThreshold = null;

				Double addressDimensionThreshold = crs.getDouble("address_dimension_threshold");
				if (crs.wasNull())
					addressDimensionThreshold = null;

				Double categoryDimensionThreshold = crs.getDouble("category_dimension_threshold");
				if (crs.wasNull())
					categoryDimensionThreshold = null;

				Double datetimeDimensionThreshold = crs.getDouble("datetime_dimension_threshold");
				if (crs.wasNull())
					datetimeDimensionThreshold = null;
				
				Double timesensitiveDimensionThreshold = crs.getDouble("timesensitive_dimension_threshold");
				if (crs.wasNull())
					timesensitiveDimensionThreshold = null;
				
				Double latlonDimensionThreshold = crs.getDouble("latlon_dimension_threshold");
				if (crs.wasNull())
					latlonDimensionThreshold = null;
				
				Double luceneDimensionThreshold = crs.getDouble("lucene_dimension_threshold");
				if (crs.wasNull())
					luceneDimensionThreshold = null;
				
				Double phonenumberDimensionThreshold = crs.getDouble("phonenumber_dimension_threshold");
				if (crs.wasNull())
					phonenumberDimensionThreshold = null;
				
				Double brandcodeDimensionThreshold = crs.getDouble("brandcode_dimension_threshold");
				if (crs.wasNull())
					brandcodeDimensionThreshold = null;
				
				Double vendorpoiidDimensionThreshold = crs.getDouble("vendorpoiid_dimension_threshold");
				if (crs.wasNull())
					vendorpoiidDimensionThreshold = null;
				
				Double containmentDimensionThreshold = crs.getDouble("containment_dimension_threshold");
				if (crs.wasNull())
					containmentDimensionThreshold = null;
				
				// should_merge and id get no wasNull check, so a NULL should_merge reads as false
				// and a NULL id reads as 0.
				Boolean shouldMerge = crs.getBoolean("should_merge");
				Integer id = crs.getInt("id");

				// The arguments follow the constructor's positional order. Every threshold is a
				// Double, so reordering them here would swap dimensions without any compile error.
				MergingAcceptanceCriteriaOverride mergingAcceptanceCriteriaOverride = new MergingAcceptanceCriteriaOverride(titleDimensionThreshold, addressDimensionThreshold, categoryDimensionThreshold, datetimeDimensionThreshold, timesensitiveDimensionThreshold, latlonDimensionThreshold, luceneDimensionThreshold, phonenumberDimensionThreshold, brandcodeDimensionThreshold, vendorpoiidDimensionThreshold, containmentDimensionThreshold, shouldMerge, id);

				mergingAcceptanceCriteriaOverrides.add(mergingAcceptanceCriteriaOverride);
			}

		} catch (SQLException e) {
			
			log.error(e.getMessage(), e);
		}
		
		return mergingAcceptanceCriteriaOverrides;
	}
}
