/*
 * Loads the enabled rows of merging_dimension_parameter, in execution_order, into
 * MergingDimensionParameter objects that carry an id, name, description, acceptance threshold and
 * weight. A SQLException is logged, and the list read so far is returned.
 */
package com.welvotia.database.sql.merging;

import com.welvotia.database.containers.merging.MergingDimensionParameter;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.util.LinkedList;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBMergingDimensionParameter {

	/** The log4j Logger. */
	private static Logger log = LogManager.getLogger(DBMergingDimensionParameter.class);
	
	public static LinkedList<MergingDimensionParameter> loadAllFromDB() {
		
		LinkedList<MergingDimensionParameter> mergingDimensionParameters = new LinkedList<MergingDimensionParameter>();
		
		String qry = "SELECT id, name, description, acceptance_threshold, weight FROM merging_dimension_parameter WHERE is_enabled ORDER BY execution_order";

		try {
			
			CachedRowSet crs = DBAccess.select(qry, "dbmasterwrite");
			
			while (crs.next()) {
				Integer id = crs.getInt("id");
				String name = crs.getString("name");
				String description = crs.getString("description");
				// No wasNull check is made here, so a NULL acceptance_threshold or weight becomes
				// 0.0 and a NULL id becomes 0.
				Double acceptanceThreshold = crs.getDouble("acceptance_threshold");
				Double weight = crs.getDouble("weight");
				
				MergingDimensionParameter mergingDimensionParameter = new MergingDimensionParameter(id, name, description, acceptanceThreshold, weight);

				mergingDimensionParameters.add(mergingDimensionParameter);
			}

		} catch (SQLException e) {
			
			log.error(e.getMessage(), e);
		}
		
		return mergingDimensionParameters;
	}
}
