/*
 * Writes, deletes and reads rows of the ri_entity table, one row per entity. The insert and update
 * paths flatten a RiEntity into an ordered list of typed bind values whose order must match the
 * placeholders in the SQL text. List fields such as images, URLs, categories, time ranges and
 * descriptions are packed into single text columns by the private get*Txt helpers, which join
 * items with DELIMETER_CHARACTERS. Null nested objects (rating, venue) become SQL nulls rather
 * than failing. The remaining methods are row-set readers and small lookups that log errors and
 * return null or -1 instead of throwing.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.EntityCategory;
import com.welvotia.database.containers.EntityDescription;
import com.welvotia.database.containers.EntityUrl;
import com.welvotia.database.containers.RiEntity;
import com.welvotia.util.containers.TimeRange;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

public class DBRiEntity {

	private static Logger log = Logger.getLogger(DBRiEntity.class.getName());
	
	/**
	 * Separator placed between items in every packed text column; any item text that itself
	 * contains this sequence cannot be told apart from a boundary.
	 */
	public static final String DELIMETER_CHARACTERS = "~#~";
	
	/**
	 * Overwrites all mutable columns of the row whose entity_id matches; the 34 SET placeholders
	 * are bound first and entity_id last, so adding a column means inserting its TypeValue at the
	 * same position as its placeholder.
	 */
	public static void update(Connection conn, RiEntity riEntity) {  
		
		String qry = "update ri_entity ";
		qry += "set title=?, location_id=?, street_address=?, longitude=?, latitude=?, city=?, zip=?, state=?, geocoder=?, location_id_b=?, street_address_b=?, longitude_b=?, latitude_b=?, city_b=?, zip_b=?, state_b=?, geocoder_b=?, avg_rating=?, total_no_of_ratings=?, "
				+ "price_rating=?, lo_price=?, hi_price=?, phone=?, is_crawlable=?, time_sensitive=?, venue_entity_id=?, venue_name=?, "
				+ "image1s=?, call_to_action_urls=?, category_ids=?, timezone_str=?, time_ranges=?, descriptions=?, status=? ";
		qry += "WHERE entity_id=? ";			
	     
	     ArrayList<TypeValue> tvs = new ArrayList<TypeValue>();
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getTitle()));		
	     tvs.add(new TypeValue(Types.INTEGER, riEntity.getLocationId()));
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getStreetAddress()));		
	     tvs.add(new TypeValue(Types.DOUBLE,riEntity.getLongitude()));	
	     tvs.add(new TypeValue(Types.DOUBLE,riEntity.getLatitude()));	
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getCity()));	
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getZip()));	
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getState()));
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getGeocoder()));	
	     tvs.add(new TypeValue(Types.INTEGER, riEntity.getLocationIdB()));
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getStreetAddressB()));		
	     tvs.add(new TypeValue(Types.DOUBLE,riEntity.getLongitudeB()));	
	     tvs.add(new TypeValue(Types.DOUBLE,riEntity.getLatitudeB()));	
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getCityB()));	
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getZipB()));	
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getStateB()));
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getGeocoderB()));	
	     // When there is no overall rating, both avg_rating and total_no_of_ratings are written as
	     // null instead of throwing.
	     tvs.add(new TypeValue(Types.DOUBLE,riEntity.getOverallRating() != null ? riEntity.getOverallRating().getAverageRating() : null));
	     tvs.add(new TypeValue(Types.INTEGER, riEntity.getOverallRating() != null ? riEntity.getOverallRating().getTotalNumberOfRatings() : null));
	     tvs.add(new TypeValue(Types.DOUBLE,riEntity.getPriceRating()));
	     tvs.add(new TypeValue(Types.DOUBLE,riEntity.getLoPrice()));
	     tvs.add(new TypeValue(Types.DOUBLE,riEntity.getHiPrice()));
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getPhone()));
	     tvs.add(new TypeValue(Types.BOOLEAN,riEntity.getIsCrawlable()));	    
	     tvs.add(new TypeValue(Types.BOOLEAN,riEntity.getTimeSensitive()));	    
	     // A missing venue nulls both venue columns together, so venue_entity_id and venue_name
	     // are either both set or both null.
	     tvs.add(new TypeValue(Types.BIGINT,riEntity.getVenue() != null ? riEntity.getVenue().getEntityId() : null));
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getVenue() != null ? riEntity.getVenue().getName() : null));
	     
	     // Each packed column is null, not an empty string, when its list is null or empty.
	     String image1sTxt = getImage1Txt(riEntity.getImages());
	     String callToActionUrlsTxt = getCallToActionUrlTxt(riEntity.getCallToActionUrls());
	     String categoryIdsTxt = getCategoryIdsTxt(riEntity.getEntityCategories());
	     String timezone = getTimezoneTxt(riEntity.getTimeRanges());
	     String timeRangesTxt = getTimeRangesTxt(riEntity.getTimeRanges());
	     String descriptionsTxt = getDescriptionsTxt(riEntity.getEntityDescriptions());
	     
	     tvs.add(new TypeValue(Types.VARCHAR,image1sTxt));	
	     tvs.add(new TypeValue(Types.VARCHAR,callToActionUrlsTxt));	
	     tvs.add(new TypeValue(Types.VARCHAR,categoryIdsTxt));		    
	     tvs.add(new TypeValue(Types.VARCHAR, timezone));   
	     tvs.add(new TypeValue(Types.VARCHAR,timeRangesTxt));
	     tvs.add(new TypeValue(Types.VARCHAR,descriptionsTxt));	
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getStatus()));	 
	      
	     // Bound last because it fills the WHERE placeholder, not a SET column.
	     tvs.add(new TypeValue(Types.BIGINT,riEntity.getEntityId()));
	     
	     // With a caller's connection the statement runs on it under the "masterdb" name; with
	     // null it goes through the DBAccess overload that takes no connection.
	     if (conn != null) {
	    	 DBAccess.update(qry, tvs, conn, "masterdb");
	     }
	     else {
	    	 DBAccess.update(qry, tvs);
	     }
	}
	
	/**
	 * Inserts a new ri_entity row with the same columns update writes plus entity_id first; the 35
	 * placeholders pair one-to-one with the 35 TypeValues added below, in column-list order.
	 */
	public static void populateRiEntity(Connection conn, RiEntity riEntity) {  
		
		 String qry = "INSERT INTO ri_entity ("
		 		+ "entity_id, title, location_id, street_address, longitude, latitude, city, zip, state, geocoder, "
		 		+ "location_id_b, street_address_b, longitude_b, latitude_b, city_b, zip_b, state_b, geocoder_b, "
		 		+ "avg_rating, total_no_of_ratings,  "
		 		+ "price_rating, lo_price, hi_price, phone, is_crawlable, "
		 		+ "time_sensitive, venue_entity_id, venue_name, image1s, call_to_action_urls, category_ids, timezone_str, "
		 		+ "time_ranges, descriptions, status) "
		 		+ "VALUES (?, ?, ?, ?, ?, ? , ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,?, ?, "
		 		+ "?, ?, ?, ?, ? , ?, ?, ? ,?, ?, ?, ? ,?, ?,?)";
		 	 
	     ArrayList<TypeValue> tvs = new ArrayList<TypeValue>();
	     
	     
	     tvs.add(new TypeValue(Types.BIGINT,riEntity.getEntityId()));	    
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getTitle()));
	     tvs.add(new TypeValue(Types.INTEGER, riEntity.getLocationId()));		 
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getStreetAddress()));		
	     tvs.add(new TypeValue(Types.DOUBLE,riEntity.getLongitude()));	
	     tvs.add(new TypeValue(Types.DOUBLE,riEntity.getLatitude()));	
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getCity()));	
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getZip()));	
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getState()));	  
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getGeocoder()));	
	     tvs.add(new TypeValue(Types.INTEGER, riEntity.getLocationIdB()));		 
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getStreetAddressB()));		
	     tvs.add(new TypeValue(Types.DOUBLE,riEntity.getLongitudeB()));	
	     tvs.add(new TypeValue(Types.DOUBLE,riEntity.getLatitudeB()));	
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getCityB()));	
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getZipB()));	
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getStateB()));	  
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getGeocoderB()));		  
	     tvs.add(new TypeValue(Types.DOUBLE,riEntity.getOverallRating() != null ? riEntity.getOverallRating().getAverageRating() : null));
	     tvs.add(new TypeValue(Types.INTEGER, riEntity.getOverallRating() != null ? riEntity.getOverallRating().getTotalNumberOfRatings() : null));
	     tvs.add(new TypeValue(Types.DOUBLE,riEntity.getPriceRating()));
	     tvs.add(new TypeValue(Types.DOUBLE,riEntity.getLoPrice()));
	     tvs.add(new TypeValue(Types.DOUBLE,riEntity.getHiPrice()));
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getPhone()));
	     tvs.add(new TypeValue(Types.BOOLEAN,riEntity.getIsCrawlable()));	    
	     tvs.add(new TypeValue(Types.BOOLEAN,riEntity.getTimeSensitive()));	    
	     tvs.add(new TypeValue(Types.BIGINT,riEntity.getVenue() != null ? riEntity.getVenue().getEntityId() : null));
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getVenue() != null ? riEntity.getVenue().getName() : null));
	     
	     String image1sTxt = getImage1Txt(riEntity.getImages());
	     String callToActionUrlsTxt = getCallToActionUrlTxt(riEntity.getCallToActionUrls());
	     String categoryIdsTxt = getCategoryIdsTxt(riEntity.getEntityCategories());
	     String timezone = getTimezoneTxt(riEntity.getTimeRanges());
	     String timeRangesTxt = getTimeRangesTxt(riEntity.getTimeRanges());
	     String descriptionsTxt = getDescriptionsTxt(riEntity.getEntityDescriptions());
	     
	     tvs.add(new TypeValue(Types.VARCHAR,image1sTxt));	
	     tvs.add(new TypeValue(Types.VARCHAR,callToActionUrlsTxt));	
	     tvs.add(new TypeValue(Types.VARCHAR,categoryIdsTxt));		    
	     tvs.add(new TypeValue(Types.VARCHAR, timezone));   
	     tvs.add(new TypeValue(Types.VARCHAR,timeRangesTxt));
	     tvs.add(new TypeValue(Types.VARCHAR,descriptionsTxt));
	     tvs.add(new TypeValue(Types.VARCHAR,riEntity.getStatus()));	    
	     
	     
	     
	    if (conn != null) {
	    	 DBAccess.update(qry, tvs, conn, "masterdb");
	     }
	     else {
	    	 DBAccess.update(qry, tvs);
	     }
	}

	       
	/**
	 * Each range is written as start, its isUseTime flag, a dash, then end and its flag, with
	 * ranges joined by the delimiter; the trailing delimiter added by the loop is cut off
	 * afterwards.
	 */
	private static String getTimeRangesTxt(List<TimeRange> timeRanges) {
		if (timeRanges != null && timeRanges.size() > 0) {
			String txt = "";
			for (TimeRange tr : timeRanges) {
				txt += tr.getStart() + " " + tr.getStart().isUseTime() + "-" + tr.getEnd() + " " + tr.getEnd().isUseTime() + DELIMETER_CHARACTERS ;
			}		
			// Safe because the list is non-empty here, so the loop appended at least one delimiter
			// to remove.
			txt = txt.substring(0, txt.length() - DELIMETER_CHARACTERS.length());
			return txt;
		}
		return null;
	}
	
	/**
	 * Only the first range's start timezone is stored, so every range of an entity is treated as
	 * sharing that single timezone.
	 */
	private static String getTimezoneTxt(List<TimeRange> timeRanges) {
		if (timeRanges != null && timeRanges.size() > 0) {			
			TimeRange tr = timeRanges.get(0);
			return tr.getStart().getTimezoneStr();
		}
		return null;
	}
	
	/**
	 * Packs each category as id-count; for categories (5,2) and (9,1) the result is "5-2~#~9-1".
	 */
	private static String getCategoryIdsTxt(List<EntityCategory> entityCategories) {
		if (entityCategories != null && entityCategories.size() > 0) {
			String txt = "";
			for (EntityCategory ec : entityCategories) {
				txt += ec.getCategoryId() + "-" + ec.getCategoryCount() + DELIMETER_CHARACTERS ;
			}		
			txt = txt.substring(0, txt.length() - DELIMETER_CHARACTERS.length());
			return txt;
		}
		return null;
	}
	

	/**
	 * Each URL is followed by its site review id in braces, e.g. "a {3}~#~b {4}" for two URLs from
	 * reviews 3 and 4.
	 */
	private static String getCallToActionUrlTxt(List<EntityUrl> callToActionUrls) {
		if (callToActionUrls != null && callToActionUrls.size() > 0) {
			String txt = "";
			for (EntityUrl curl : callToActionUrls) {
				txt += curl.getUrl() + " {" +  curl.getSiteReviewId() +"}" +  DELIMETER_CHARACTERS ;
			}		
			txt = txt.substring(0, txt.length() - DELIMETER_CHARACTERS.length());
			return txt;
		}
		return null;
	}
	

	/**
	 * Same brace format as the call-to-action URLs, with the description text in place of the URL.
	 */
	private static String getDescriptionsTxt(List<EntityDescription> entityDescriptions) {
		if (entityDescriptions != null && entityDescriptions.size() > 0) {
			String txt = "";
			for (EntityDescription ed : entityDescriptions) {
				txt += ed.getDescription() + " {" +  ed.getSiteReviewId() +"}" + DELIMETER_CHARACTERS ;
			}		
			txt = txt.substring(0, txt.length() - DELIMETER_CHARACTERS.length());
			return txt;
		}
		return null;
	}
	
	/**
	 * Stores only each image's URL, without the site review id the other URL column keeps.
	 */
	private static String getImage1Txt(List<EntityUrl> images) {
		if (images != null && images.size() > 0) {
			String txt = "";
			for (EntityUrl img : images) {
				txt += img.getUrl() +  DELIMETER_CHARACTERS ;
			}		
			txt = txt.substring(0, txt.length() - DELIMETER_CHARACTERS.length());
			return txt;
		}
		return null;
	}

	/**
	 * Unlike update and populateRiEntity, conn is passed through as given, including when it is
	 * null.
	 */
	public static void deleteFromRiEntity(Connection conn, Long entityId) {
		String qry = "DELETE FROM ri_entity WHERE entity_id = ?";
	     
	     ArrayList<TypeValue> tvs = new ArrayList<TypeValue>();
	     tvs.add(new TypeValue(Types.BIGINT,entityId));	   
	      
	     DBAccess.update(qry, tvs, conn, "masterdb");           
	}
	
	public static CachedRowSet selectRiEntityRS(Long entityId) {		
		 String qry = "SELECT rie.* FROM ri_entity rie WHERE entity_id = ?";
		 
		 ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		 tv.add(new TypeValue(Types.BIGINT,entityId));
		 		 
		 CachedRowSet rowSet = DBAccess.select(qry, tv);		 
		 return  rowSet;		
	}	
		
    /**
     * BETWEEN includes both ends; the range applies to shard_entity_id, so only entities present
     * in that table are returned.
     */
    public static CachedRowSet selectRiEntityByPKRange(Integer minPK, Integer maxPK) {		
		 String qry = "SELECT rie.* FROM ri_entity rie JOIN shard_entity_id sei on rie.entity_id = sei.entity_id"
		 		+ " WHERE sei.shard_entity_id BETWEEN ? AND ?";
		 
		 ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		 tv.add(new TypeValue(Types.INTEGER,minPK));
		 tv.add(new TypeValue(Types.INTEGER,maxPK));
		 		 
		 CachedRowSet rowSet = DBAccess.select(qry, tv);		 
		 return  rowSet;		
	}	
    
    /**
     * Ranges over ri_entity's own ri_entity_id column, so no shard_entity_id row is needed, and
     * both bounds are inclusive.
     */
    public static CachedRowSet selectRiEntityByPKRangeNew(Integer minPK, Integer maxPK) {		
		 String qry = "SELECT rie.* FROM ri_entity rie "
		 		+ " WHERE rie.ri_entity_id BETWEEN ? AND ?";
		 
		 ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		 tv.add(new TypeValue(Types.INTEGER,minPK));
		 tv.add(new TypeValue(Types.INTEGER,maxPK));
		 		 
		 CachedRowSet rowSet = DBAccess.select(qry, tv);		 
		 return  rowSet;		
	}	
    
    
    /**
     * Builds the SQL from the two strings, e.g. ("max", "ri_entity_id") gives "SELECT
     * max(ri_entity_id) from ri_entity"; errors are logged and yield null.
     */
    public static Integer selectAggregateOnRiEntity(String aggregate, String field) {
		try { 
		     String qry = "SELECT "+aggregate+"("+field+") from ri_entity";
		     CachedRowSet rowSet= DBAccess.select(qry);
		     if(!rowSet.next()) {
		    	 return null;
		     }
			 // JDBC getInt returns 0 for SQL NULL, so an aggregate over an empty table can come
			 // back as 0 rather than null.
			 return rowSet.getInt(1);
		}
		catch(Exception ex) {
			log.error(ex.getMessage(),ex);
		}
		return null;
	}
    
    /**
     * Returns 0 without touching the row when DBEntity reports the entity's status as immutable;
     * otherwise returns the count DBAccess.update reports.
     */
    public static int updateEntityStatus(Long entityId, String status, String dbPool) {
    	int cnt = 0;
    	if (!DBEntity.isImmutableEntityStatus(entityId)) {
			String qryUpdate = "UPDATE ri_entity SET status = ? WHERE entity_id = ?";
			ArrayList<TypeValue> tvs = new ArrayList<TypeValue>();
			tvs.add(new TypeValue(Types.VARCHAR, status));
			tvs.add(new TypeValue(Types.BIGINT, entityId));
	    	cnt = DBAccess.update(qryUpdate, tvs, dbPool);    		
    	}    	
    	return cnt ;
    }
    
    /**
     * Looks up by the id column of ri_entity_distinct; -1 means either no matching row or a logged
     * SQLException.
     */
    public static Long selectEntityIdById(int riEntityId, Connection conn) {
    	Long entityId = -1L;    	
    	String query = "SELECT entity_id from ri_entity_distinct where id = " + Integer.toString(riEntityId);
    	CachedRowSet crs = DBAccess.select(query, conn, true);
    	try {
			if (crs.next()) {
				entityId = crs.getLong("entity_id");
			}
		} 
    	catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
    	return entityId;
    }

}
