/*
 * Stores one landmark row per entity in entity_landmark, holding a region and a tags string. The
 * two upsert methods each probe for an existing row and then either UPDATE their single column or
 * INSERT a row that sets only that column, so region and tags can arrive in separate calls.
 * selectEntityLandmark reads the row back as a Triple. insertEntityLandmark writes both columns at
 * once, optionally after deleteEntityLandmark clears the id. The probe and the write are separate
 * statements, with no lock or transaction here.
 */
package com.welvotia.database.sql;

import com.welvotia.util.containers.Triple;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBEntityLandmark {	
	
	public static void updateOrInsertEntityLandmarkTags(long entityId, String tags) {
		
		String qry = "SELECT 1 FROM entity_landmark WHERE entity_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
		// Only whether the probe returns a row matters; the selected value is never read.
		CachedRowSet crs = DBAccess.select(qry, tv);		
		
		try {
			if (crs.next()) {
				qry = "UPDATE entity_landmark SET tags = ? WHERE entity_id = ?";
				tv = new ArrayList<TypeValue>();
				tv.add(new TypeValue(java.sql.Types.VARCHAR, tags));
				tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
				DBAccess.update(qry, tv);
			} else {
				// The insert names only entity_id and tags, so region is not set by this
				// statement; a later updateOrInsertEntityLandmarkRegion call finds this row and
				// fills region in.
				qry = "INSERT INTO entity_landmark(entity_id, tags) VALUES (?,?)";
				tv = new ArrayList<TypeValue>();
				tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
				tv.add(new TypeValue(java.sql.Types.VARCHAR, tags));
				DBAccess.update(qry, tv);	
			}
		} catch (SQLException e) {
			// A failure while reading the probe result is logged and swallowed, so neither the
			// update nor the insert runs and the caller is not told.
			LOGGER.error("Error while reading from row set.", e);
		}		
	}
	
	/**
	 * Same probe-then-write as the tags method but for region; an insert here leaves tags unset by
	 * this statement.
	 */
	public static void updateOrInsertEntityLandmarkRegion(long entityId, String region) {
		
		String qry = "SELECT 1 FROM entity_landmark WHERE entity_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
		CachedRowSet crs = DBAccess.select(qry, tv);		
		
		try {
			if (crs.next()) {
				qry = "UPDATE entity_landmark SET region = ? WHERE entity_id = ?";
				tv = new ArrayList<TypeValue>();
				tv.add(new TypeValue(java.sql.Types.VARCHAR, region));
				tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
				DBAccess.update(qry, tv);
			} else {
				qry = "INSERT INTO entity_landmark(entity_id, region) VALUES (?,?)";
				tv = new ArrayList<TypeValue>();
				tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
				tv.add(new TypeValue(java.sql.Types.VARCHAR, region));
				DBAccess.update(qry, tv);	
			}
		} catch (SQLException e) {
			LOGGER.error("Error while reading from row set.", e);
		}		
	}	
	
	/**
	 * Returns null when no row matches, else (entity_id, region, tags) from the first row; unlike
	 * the upsert methods, a read failure is rethrown as DBRTException rather than logged.
	 */
	public static Triple<Long,String,String> selectEntityLandmark(long entityId) {
		String qry = "SELECT entity_id, region, tags FROM entity_landmark WHERE entity_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
		CachedRowSet crs = DBAccess.select(qry, tv);
		
		Long inEntityId;
		String region, tags;
		try {
			if (!crs.next())
				return null;
			inEntityId = crs.getLong("entity_id");
			region = crs.getString("region");			
			tags = crs.getString("tags");
			Triple<Long,String,String> t = new Triple<Long,String,String>(inEntityId,region,tags);
			return t;
		} catch(SQLException e) {
			throw new DBRTException(e);
		}
	}
	
	public static void insertEntityLandmark(long entityId, String region, String tags, boolean deletePrevious) {
		// With deletePrevious false no delete runs, so any existing row for the id is still in
		// place when the insert runs.
		if (deletePrevious)
			deleteEntityLandmark(entityId);
		String qry = "INSERT INTO entity_landmark(entity_id, region, tags) VALUES (?,?,?)";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
		tv.add(new TypeValue(java.sql.Types.VARCHAR, region));
		tv.add(new TypeValue(java.sql.Types.VARCHAR, tags));
		// Unlike the upsert methods, the write goes through DBAccess.insert rather than
		// DBAccess.update.
		DBAccess.insert(qry, tv);		
	}
	
	public static void deleteEntityLandmark(long entityId) {
		String qry = "DELETE FROM entity_landmark WHERE entity_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
		DBAccess.update(qry, tv);
	}	
	
	private static final Logger LOGGER = LogManager.getLogger(DBEntityLandmark.class);
}
