/*
 * Reads and writes rows of the entity_review table on the masterdb pool, keyed by entity id.
 * selectAllEntityReviewByEntityId runs the shared parameterised query and hands back the unread
 * row set. The two readers walk that set: one turns each row into an EntityReview, the other
 * groups review text by site_review_id. Writes take the caller's Connection and pass it to
 * DBAccess.update together with the pool name.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.EntityReview;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

public class DBEntityReview {

	private static Logger log = Logger.getLogger(DBEntityReview.class.getName());

    /**
     * Returns every column of the matching rows without reading them. Callers iterate the set
     * themselves, and selectEntityReviewByEntityId closes it when done.
     */
    public static CachedRowSet selectAllEntityReviewByEntityId(long entityId) {
        String qry = "select * from entity_review where entity_id = ? ";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
        CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");
        return crs;
    }

    public static List<EntityReview> selectEntityReviewByEntityId(long entityId) {
        List<EntityReview> retVal = new ArrayList<>();
        CachedRowSet crs = selectAllEntityReviewByEntityId(entityId);
        // A null row set yields an empty list rather than an exception.
        if (crs != null) {
            try {
                while (crs.next()) {
                    retVal.add(new EntityReview(crs.getInt("entity_review_id"),
                            crs.getLong("entity_id"),
                            crs.getInt("site_review_id"),
                            crs.getString("review")));
                }
            } catch (SQLException e) {
            	// Only the message is logged here. Rows already read are still returned, and the
            	// finally block closes the set either way.
            	log.error(e.getMessage());
            } finally {
                DBAccess.close(crs);
            }
        }
        return retVal;
    }

    public static void insertEntityReview(Connection conn, long entityId, int siteReviewId, String review) {
        String qry = "INSERT INTO entity_review (entity_id, site_review_id, review) values (?,?,?)";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
        tv.add(new TypeValue(java.sql.Types.INTEGER, siteReviewId));
        tv.add(new TypeValue(java.sql.Types.VARCHAR, review));
        DBAccess.update(qry, tv, conn, "masterdb");
    }

    public static void deleteEntityReview(final Connection conn, final Long entityId) {
        String qry = "delete from entity_review where entity_id = ?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
        DBAccess.update(qry, tv, conn, "masterdb");
    }

    /**
     * Groups review text by site_review_id in row order. For example, rows (7,"a"), (7,"b"),
     * (9,"c") give {7:["a","b"], 9:["c"]}. Any exception, including a null row set failing on
     * next(), is logged with the entity id and leaves the map built so far.
     */
    public static Map<Integer, List<String>> selectEntityReviewMapByEntityId(long entityId) {
    	Map<Integer, List<String>> result = new HashMap<Integer, List<String>>();
    	try {
    		CachedRowSet crs = DBEntityReview.selectAllEntityReviewByEntityId(entityId);
    		while (crs.next()) {
    			int key = crs.getInt("site_review_id");
    			String val = crs.getString("review");
    			List<String> reviewList = result.get(key) == null ? new ArrayList<String>() : result.get(key);
				reviewList.add(val);
    			result.put(key, reviewList);
    		}
    	} catch (Exception e) {
    		log.error("entityId: "+entityId+" - " + e.getMessage(), e);
    	}
    	return result;
    }
    
    
}
