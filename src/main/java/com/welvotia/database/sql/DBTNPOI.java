/*
 * Reads point-of-interest rows and attributes from a separate MySQL store. Each method opens its
 * own standalone connection, runs one query through DBAccess and closes the connection in finally,
 * which also runs when the catch returns early. Row sets come back as CachedRowSet, a disconnected
 * type, so callers read them after the connection is closed. Errors are logged and swallowed: the
 * row-set methods then return null, the id methods 0, and the attribute method whatever it had
 * collected.
 */
package com.welvotia.database.sql;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

public class DBTNPOI {
	
	private static Logger log = Logger.getLogger(DBTNPOI.class.getName());
	
	/**
	 * Returns at most limit rows with startPoiId <= poi_id < maxPoiId from tableName; 1000, 2000
	 * and 500 yield up to 500 rows with ids 1000 to 1999. tableName and limit go into the SQL
	 * text, the bounds are bound parameters.
	 */
	public static CachedRowSet selectTNPOIByRange(long startPoiId, long maxPoiId, long limit, String tableName) {
		Connection conn = null;
		CachedRowSet crs = null;
        try {
         	String qry = "select * from " + tableName  + " where poi_id >= ? and poi_id < ? limit " + limit;
            ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
            tv.add(new TypeValue(java.sql.Types.BIGINT, startPoiId));
            tv.add(new TypeValue(java.sql.Types.BIGINT, maxPoiId));
            conn = DBAccess.getStandaloneMySQLConnection();
            crs = DBAccess.select(qry, tv, conn);
        }
        catch (Exception e) {
            log.error("Unable to select * from us_ta_2 by poiId range...", e); 
            return crs;
        }
        finally {
        	DBAccess.close(conn);
		}	        
        return crs;
	}
	
	public static CachedRowSet selectTNPOIByRangeSPECIAL(long startPoiId, long endPoiId) {
		Connection conn = null;
		CachedRowSet crs = null;
        try {
         	// Keeps only us_ta_2 rows whose poi_id also appears in review_mysql_unprocessed within
         	// the half-open range.
         	String qry = "select u.* from us_ta_2 u join review_mysql_unprocessed b where u.poi_id = b.poi_id and b.poi_id >= ? and b.poi_id < ?";
            ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
            tv.add(new TypeValue(java.sql.Types.BIGINT, startPoiId));
            tv.add(new TypeValue(java.sql.Types.BIGINT, endPoiId));
            conn = DBAccess.getStandaloneMySQLConnection();
            crs = DBAccess.select(qry, tv, conn);
        }
        catch (Exception e) {
            log.error("SPECIAL: Unable to select * from us_ta_2 by poiId range...", e); 
            return crs;
        }
        finally {
        	DBAccess.close(conn);
		}	        
        return crs;
	}
	
	public static CachedRowSet selectTNPOIByQuery(String qry) {
		Connection conn = null;
		CachedRowSet crs = null;
        try {
        	conn = DBAccess.getStandaloneMySQLConnection();
            crs = DBAccess.select(qry, conn);
        }
        catch (Exception e) {
            log.error("Unable to select * from us_ta_2 by query...", e);
            return crs;
        }
        finally {
        	DBAccess.close(conn);
		}	        
        return crs;
	}
	
	public static Map<String, String> selectTNPOIExtraAttributes(long poiId) {
		Map<String, String> results = new HashMap<String, String>();
		Connection conn = null;
		CachedRowSet crs = null;
        String qry = "select attribute_key, attribute_value from poi_extra_attributes_2 where poi_id = ?";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.BIGINT, poiId));
        try {
        	conn = DBAccess.getStandaloneMySQLConnection();
        	crs = DBAccess.select(qry, tv, conn);
        	while (crs.next()) {
        		// A repeated attribute_key keeps the value from the last row read.
        		results.put(crs.getString("attribute_key"), crs.getString("attribute_value"));
        	}
        }
        catch (Exception e) {
            log.error("Unable to select from poi_extra_attributes_2...", e);
            // Rows read before the failure stay in the returned map.
            return results;
        }
		finally {
			DBAccess.close(conn);
		}
        return results;
	}
	
	/**
	 * Returns 0 both on error and on an empty table, since getLong reads a SQL NULL minimum as 0.
	 */
	public static long selectMinPoiId() {
		long retVal = 0l;
		Connection conn = null;
		try {
			String qry = "select min(poi_id) as mn from us_ta_2";
			conn = DBAccess.getStandaloneMySQLConnection();
			CachedRowSet crs = DBAccess.select(qry, conn);
			while (crs.next()) {
				retVal = crs.getLong("mn");
			}
	    }
	    catch (Exception e) {
			log.error("Unable to select poiId...", e);
	    	return retVal;
	    }
	    finally {
	    	DBAccess.close(conn);
	    }		
		return retVal;
	}
	
	/**
	 * Same contract as selectMinPoiId, for the largest id; selectTNPOIByRange excludes its upper
	 * bound, so passing this value as maxPoiId leaves that row out.
	 */
	public static long selectMaxPoiId() {
		long retVal = 0l;
		Connection conn = null;
		try {
			String qry = "select max(poi_id) as mx from us_ta_2";
			conn = DBAccess.getStandaloneMySQLConnection();
			CachedRowSet crs = DBAccess.select(qry, conn);
			while (crs.next()) {
				retVal = crs.getLong("mx");
			}
	    }
	    catch (Exception e) {
			log.error("Unable to select poiId...", e);
	    	return retVal;
	    }
	    finally {
	    	DBAccess.close(conn);
	    }		
		return retVal;
	}

	/**
	 * Returns the poi_details_1 rows for poiId, or null if the query failed.
	 */
	public static CachedRowSet selectPoiDetails(long poiId) {
		Connection conn = null;
		CachedRowSet crs = null;
		try {
			String qry = "SELECT * FROM poi_details_1 WHERE poi_id=?";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
            tv.add(new TypeValue(java.sql.Types.BIGINT, poiId));
            conn = DBAccess.getStandaloneMySQLConnection();
            crs = DBAccess.select(qry, tv, conn);
		}
		catch (Exception e) {
			log.error("Unable to select poi_details_1 for poiId: " + poiId, e);
			return crs;
		}
		finally {
			DBAccess.close(conn);
		}
		return crs;
	}
}
