/*
 * Read-only lookups on the site_review table that turn rows into sets, maps, pairs or single
 * values. Some methods wrap a SQLException in DBRTException, while selectDeltaN and getDeltaMap
 * log it and return a default. selectCrawlSiteReviewIds and selectSiteReviewUrlMap both read the
 * full table through selectAllSiteReview, and selectDeltaN reads one row through
 * selectAllSiteReviewById.
 */
package com.welvotia.database.sql;

import com.welvotia.util.containers.Pair;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

public class DBSiteReview {

	private static Logger log = Logger.getLogger(DBSiteReview.class.getName());

	public static Set<Integer> selectSiteReviewsByTrimDesc(boolean trimDesc) {
		Set<Integer> result = new HashSet<Integer>();
    	String qry = "SELECT site_review_id FROM site_review WHERE trim_desc = ?";
    	ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BOOLEAN, trimDesc));
    	CachedRowSet crs = DBAccess.select(qry, tv);
    	
    	try {
    		while (crs.next()) {
        		result.add(crs.getInt("site_review_id"));
        	}
			return result;
		} 
    	catch (SQLException e) {
			throw new DBRTException(e);
		}
	}
	
	/**
	 * The url is wrapped in % so any review_url containing it matches, case-insensitively via
	 * ilike; % or _ inside url act as wildcards too, and a null url becomes the text "%null%".
	 */
	public static List<Pair<Integer, String>> searchSiteReviewIdsByUrl(String url) {
		
    	List<Pair<Integer, String>> srids = new ArrayList<Pair<Integer, String>>();
    	
    	
    	String qry = "SELECT site_review_id, review_url FROM site_review WHERE review_url ilike ?";
    	ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, "%" + url + "%"));
    	
		CachedRowSet crs = DBAccess.select(qry, tv);
		
		try {
			while(crs.next()) {
				Pair<Integer, String> p = new Pair<Integer, String>(crs.getInt("site_review_id"),
						crs.getString("review_url") );				
				srids.add(p);				
			}
			return srids;		
		} 
		catch (SQLException e) {
			throw new DBRTException(e);
		}			
	}
	
	public static String getReviewUrlById(Integer siteReviewId) {
    	String qry = "SELECT review_url FROM site_review WHERE site_review_id = ?";
    	ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, siteReviewId));    	
    	
		CachedRowSet crs = DBAccess.select(qry, tv);
		
		try {			
			if (crs.next()) {
				return crs.getString("review_url");
			}
			else {
				return null;
			}			
		} 
		catch (SQLException e) {
			throw new DBRTException(e);
		}	
	}

	/**
	 * Keeps reviews whose is_feed is false; getBoolean returns false for SQL NULL, so a null
	 * is_feed also counts as crawlable.
	 */
	public static Set<Integer> selectCrawlSiteReviewIds() {
		Set<Integer> retVal = new HashSet<Integer>();
		try {
			CachedRowSet crs = selectAllSiteReview();
			while (crs.next()) {
				if (!crs.getBoolean("is_feed")) {
					retVal.add(crs.getInt("site_review_id"));
				}
			}
			return retVal;
		} catch (Exception e) {
			throw new DBRTException(e);
		}
	}

	/**
	 * Never returns less than 1: delta_n 5 gives 5, while 0, a negative value, NULL (read as 0), a
	 * missing row or a logged error all give 1.
	 */
	public static int selectDeltaN(int siteReviewId) {
		int retVal = 1;
		try {
			CachedRowSet crs = selectAllSiteReviewById(siteReviewId);
			if (crs.next()) {
				int tmpVal = crs.getInt("delta_n");
				retVal = tmpVal > 1 ? tmpVal : retVal;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return retVal;
	}

	/**
	 * Unlike selectDeltaN, values are stored raw with no floor of 1, so a NULL delta_n maps to 0.
	 */
	public static Map<Integer, Integer> getDeltaMap() {
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		CachedRowSet crs = selectSiteReviewDelta();
		try {
			while (crs.next()) {
				map.put(crs.getInt("site_review_id"), crs.getInt("delta_n"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		return map;
	}

	public static CachedRowSet selectAllSiteReview() {
		return DBAccess.select("select * from site_review", "masterdb", 600);
	}

	public static CachedRowSet selectSiteReviewDelta() {
		return DBAccess.select("select site_review_id, delta_n from site_review", "masterdb");
	}

	public static CachedRowSet selectAllSiteReviewById(int siteReviewId) {
		// The int id is concatenated into the SQL text rather than bound as a parameter.
		return DBAccess.select("select * from site_review where site_review_id = " + siteReviewId, "masterdb");
	}

	/**
	 * Maps every site_review_id to its review_url, which may be null.
	 */
	public static Map<Integer, String> selectSiteReviewUrlMap() {
		Map<Integer, String> retVal = new HashMap<Integer, String>();

		try {
			CachedRowSet crs = selectAllSiteReview();
			while (crs.next()) {
				retVal.put(crs.getInt("site_review_id"), crs.getString("review_url"));
			}
			return retVal;
		} catch (Exception e) {
			throw new DBRTException(e);
		}
	}
}
