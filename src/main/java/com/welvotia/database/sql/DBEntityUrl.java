/*
 * Maintains the entity_url table, which links an entity to URLs tagged by site_review_id and
 * url_type_id. Writes go through DBAccess.update with the caller's connection on masterdb. Reads
 * either return a CachedRowSet for the caller to walk, or map rows into EntityUrl objects and
 * throw DBRTException on SQL errors. selectAllEntityURLByEntityId feeds both the image-URL lookup
 * and the nested type/site map, which also adds fixed sources under type key 4. Those two methods
 * catch every exception and log it, returning null or a partial map instead of failing.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.EntityUrl;
import com.welvotia.database.containers.Source;
import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

public class DBEntityUrl {

	private static Logger log = Logger.getLogger(DBEntityUrl.class.getName());

	public static void insertEntityURL(Connection conn, long entityId, int siteReviewId, int urlTypeId, String urlLabel, String url) {
        String qry = "INSERT INTO entity_url (entity_id, site_review_id, url_type_id, url_label, url) values (?,?,?,?,?)";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
        tv.add(new TypeValue(java.sql.Types.INTEGER, siteReviewId));
        tv.add(new TypeValue(java.sql.Types.INTEGER, urlTypeId));
        tv.add(new TypeValue(java.sql.Types.VARCHAR, urlLabel));
        tv.add(new TypeValue(java.sql.Types.VARCHAR, url));
        DBAccess.update(qry, tv, conn, "masterdb");
    }

    public static void deleteEntityURL(Connection conn, Long entityId) {
        String qry = "delete from entity_url where entity_id = ?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
        DBAccess.update(qry, tv, conn, "masterdb");
    }

	/**
	 * Filters by both entity and url type. It passes no pool name, unlike the single-argument
	 * overload, which reads masterdb.
	 */
	public static List<EntityUrl> getEntityUrlsById(long entityId, int urlType) {
		List<EntityUrl> result = new ArrayList<EntityUrl>();
		String qry = "SELECT * FROM entity_url WHERE entity_id = ? AND url_type_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
		tv.add(new TypeValue(java.sql.Types.INTEGER, urlType));
		CachedRowSet crs = DBAccess.select(qry,tv);
		try {
			while (crs.next()) {
                // EntityUrl reads the current row itself. An SQL error becomes an unchecked
                // DBRTException rather than a partial list.
                result.add(new EntityUrl(crs));
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
		return result;
	}

    public static List<EntityUrl> getEntityUrlsById(long entityId) {
        List<EntityUrl> result = new ArrayList<EntityUrl>();
        String qry = "SELECT entity_url_id, entity_id, site_review_id, url_type_id, url_label, url ";
        qry += "FROM entity_url WHERE entity_id=?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
        CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");
        try {
            while (crs.next()) {
                EntityUrl eu = new EntityUrl(crs);
                result.add(eu);
            }
        } catch (SQLException e) {
            throw new DBRTException(e);
        }
        return result;
    }
    /**
     * Builds one placeholder per id and binds the ids in the same list order, so placeholders and
     * values line up; for example, ids [5,8] bind 5 then 8. Returns the raw set with only
     * entity_id, url_type_id and url.
     */
    public static CachedRowSet getEntityUrlsById(List<Long> entityIds) {
        String qry = "SELECT entity_id, url_type_id, url ";
        qry += "FROM entity_url WHERE entity_id IN " +
                SQLStringUtil.CollectionToSQLInParameters(entityIds);
        ArrayList<TypeValue> tvs = new ArrayList<>();
        for(Long entityId : entityIds) {
        	tvs.add(new TypeValue(java.sql.Types.BIGINT, entityId));
        }
        CachedRowSet crs = DBAccess.select(qry, tvs);
        return crs;
    }

	/**
	 * Scans the entity's URLs in row order and stops at the first image-type row. That row's url
	 * goes through DBImage.processImageLink with size 106x106. With no such row, or on any
	 * exception (which is logged), null is returned.
	 */
	public static String selectEntityImageUrl(long entityId, String imageServerVersion) {
		String result = null;
		try {
			CachedRowSet crs = DBEntityUrl.selectAllEntityURLByEntityId(entityId);
			while (crs.next()) {
				int urlType = crs.getInt("url_type_id");
				if (urlType == 1) { //IMAGE=1
					result = DBImage.processImageLink(crs.getString("url"), "106x106", imageServerVersion);
					break;
				}
			}
		} catch (Exception e) {
			log.error("entityId: "+entityId+" - " + e.getMessage(), e);
		}
		return result;
	}

    /**
     * Shared by selectEntityImageUrl and selectEntityURLByEntityId. Returns the unread row set
     * with every column.
     */
    public static CachedRowSet selectAllEntityURLByEntityId(long entityId) {
        String qry = "select * from entity_url where entity_id = ? ";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
        CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");
        return crs;
    }

	/**
	 * Builds a map of url_type_id to (site_review_id to Source) from the rows. A later row with
	 * the same pair replaces the earlier Source. Each Source keeps the row's label and url and
	 * takes site_review_id as its id.
	 */
	public static Map<Integer, Map<Integer, Source>> selectEntityURLByEntityId(long entityId) {
		Map<Integer, Map<Integer, Source>> result = new HashMap<Integer, Map<Integer, Source>>();
		try {
			CachedRowSet crs = selectAllEntityURLByEntityId(entityId);
			while (crs.next()) {
				int key1 = crs.getInt("url_type_id");
				int key2 = crs.getInt("site_review_id");
				Map<Integer, Source> siteReviewURLMap = result.get(key1)==null?new LinkedHashMap<Integer,Source>():result.get(key1);
				Source val= new Source(crs.getString("url_label"), crs.getString("url"));
				val.setId(crs.getInt("site_review_id"));
				siteReviewURLMap.put(key2, val);
				result.put(key1, siteReviewURLMap);
			}
			//always add the own user-generated review source
			Source ugcSource = new Source("http://www.reviews.example/","http://www.reviews.example/");
			ugcSource.setId(14836);
			// If no row had type 4, a plain HashMap is created here, so only row-built inner maps
			// keep insertion order.
			Map<Integer, Source> siteReviewURLMap = result.get(4)==null?new HashMap<Integer,Source>():result.get(4);
			siteReviewURLMap.put(ugcSource.getId(),ugcSource);
			result.put(4, siteReviewURLMap);
			//always add the own user-generated review source
			Source ugcSource1 = new Source("http://www.reviews.example/", "http://www.reviews.example/");
			ugcSource1.setId(-1);
			siteReviewURLMap.put(ugcSource1.getId(), ugcSource1);
			result.put(4, siteReviewURLMap);
			//always add google source
			Source googleSource = new Source("http://www.google.com/","http://www.google.com/");
			googleSource.setId(-100);
			// Re-fetches the same inner map; the puts mutate it in place.
			siteReviewURLMap = result.get(4);
			siteReviewURLMap.put(googleSource.getId(), googleSource);
			result.put(4, siteReviewURLMap);
		} catch (Exception e) {
			log.error("entityId: "+entityId+" - " +e.getMessage(), e);
		}

		return result;	

	}

}
