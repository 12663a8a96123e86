/*
 * Builds and queries the shard_entity_id table, which assigns entities to four overlapping
 * geographic shards around a fixed centre point. populateShardEntity copies eligible entities from
 * entity_cube with a latitude/longitude predicate from toShardPred, and getEligibleShards applies
 * the same four tests to a single point so that lookups pick the shards it belongs to.
 * populateShardEntity only inserts, so a shard's old rows stay unless truncateShardEntity runs
 * first. The select helpers read entity ids and aggregates back out by key range or by shard.
 */
package com.welvotia.database.sql;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

public class DBShard {

	private static Logger log = Logger.getLogger(DBShard.class.getName());
	
	/**
	 * Centre point where the quadrant boundaries cross; toShardPred and getEligibleShards both
	 * depend on these values and must stay in step.
	 */
	private static final Double MID_LAT = 38.0;
	private static final Double MID_LON = -86.0;
	
	/**
	 * Degrees added to each boundary so a point near a boundary lands in more than one shard.
	 */
	private static final Double BUFFER_VAL = 2.1739;
	
	public static void truncateShardEntity(Integer shard) {
    	String qry = "DELETE FROM shard_entity_id WHERE shard = ?";
	     
	     ArrayList<TypeValue> tvs = new ArrayList<TypeValue>();
	     tvs.add(new TypeValue(Types.INTEGER,shard));	       
	     DBAccess.update(qry, tvs, null, "dbmasterwrite");           		 
	}
	
	/**
	 * DISTINCT ON keeps one row per entity, since the left joins to category and datetime rows can
	 * repeat an entity; the filter keeps entities that are not time-sensitive or end after now,
	 * have the required location fields, a category in undeleted_rp_res_valid_cat, and a status
	 * other than 'x' or 'c'.
	 */
	public static void populateShardEntity(Integer shard) {		
		String shardPred = toShardPred(shard);
		String qry = "INSERT INTO shard_entity_id (shard, entity_id) "
				+ "(SELECT DISTINCT ON (ec.entity_id) "
				+ shard + ", ec.entity_id FROM entity_cube ec "
				+ "LEFT JOIN entity_category ecat ON ec.entity_id = ecat.entity_id "
				+ "LEFT JOIN entity_datetime ed ON ec.entity_id = ed.entity_id "
				+ "WHERE  " 
				+ "(time_sensitive='f' OR (time_sensitive='t' AND end_time>now())) "	
				+ " AND title is not null AND location_id is not null AND latitude is not null AND longitude is not null "
				+ " AND city is not null AND category_id IN (Select category_id from undeleted_rp_res_valid_cat)" 
				+ " AND status NOT IN ('x', 'c')"
				+ (shardPred == null ? "" : " AND " + shardPred) + ")";
		    
		  DBAccess.update(qry, null, "dbmasterwrite");           		 
	}
	
	/**
	 * Half-open range: minPK is included and maxPK excluded; on an error the ids read so far are
	 * returned.
	 */
	public static Set<Long> selectEligibleEntityIds(long minPK, long maxPK) {		
		String qry = "SELECT entity_id FROM shard_entity_id WHERE shard_entity_id>= "+minPK +
				" and shard_entity_id<" +maxPK;
		Set<Long> entityIds = new HashSet<Long>();
		CachedRowSet crs = DBAccess.select(qry);
		
		try {
			while (crs.next()) {			
				entityIds.add(crs.getLong(1));
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return entityIds;
	}
	
	public static Integer selectAggregateOnShardEntity(String aggregate, String field, int shard) {
		try { 
		     String qry = "SELECT "+aggregate+"("+field+") from shard_entity_id WHERE shard = " + shard;
		     CachedRowSet rowSet= DBAccess.select(qry);
		     if(!rowSet.next()) {
		    	 return null;
		     }
			 return rowSet.getInt(1);
		}
		catch(Exception ex) {
			log.error(ex.getMessage(),ex);
		}
		return null;
	}
	
	// Each shard is a quadrant around the mid point, widened by the buffer so neighbouring shards overlap.
	private static String toShardPred(Integer shard) {
		if (shard == null || shard == 0) {
			return null;
		}
		String pred = "";		
		if (shard == 1) {
			pred = "  (latitude>=" + (MID_LAT - BUFFER_VAL) + " AND longitude>=" + (MID_LON - BUFFER_VAL)  + ")";
		}
		else if (shard == 2) {  
			pred = " (latitude>=" + (MID_LAT - BUFFER_VAL) + " AND longitude<" + (MID_LON + BUFFER_VAL)  + ")";
		} 
		else if (shard == 3) {
			pred = " (latitude<" + (MID_LAT + BUFFER_VAL) + " AND longitude>=" + (MID_LON - BUFFER_VAL)  + ")";
		}	
		else if (shard == 4) {
			pred = " (latitude<" + (MID_LAT + BUFFER_VAL) + " AND longitude<" + (MID_LON + BUFFER_VAL)  + ")";
		}
		return pred;
	}
	
	/**
	 * Latitude and longitude must be non-null because they are unboxed. A point at (38.0, -86.0)
	 * passes all four tests and gets [1, 2, 3, 4]; (45.0, -70.0) fails the longitude<-83.83 and
	 * latitude<40.17 tests and gets only [1].
	 */
	public static List<Integer> getEligibleShards(Double latitude, Double longitude ) {
		List<Integer> eligibleShards = new ArrayList<Integer>();
		if (latitude >= MID_LAT - BUFFER_VAL && longitude >= MID_LON - BUFFER_VAL) {
			eligibleShards.add(1);
		}
		if (latitude >= MID_LAT - BUFFER_VAL && longitude < MID_LON + BUFFER_VAL) {
			eligibleShards.add(2);
		}
		if (latitude < MID_LAT + BUFFER_VAL && longitude >= MID_LON - BUFFER_VAL) {
			eligibleShards.add(3);
		}
		if (latitude < MID_LAT + BUFFER_VAL && longitude < MID_LON + BUFFER_VAL) {
			eligibleShards.add(4);
		}		
		return eligibleShards;		
	}
}
