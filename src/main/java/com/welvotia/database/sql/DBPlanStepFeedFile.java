package com.welvotia.database.sql;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.rowset.CachedRowSet;

/**
 * An update changes nothing when the step has no row yet. existsFileNameForPlanStep tells whether
 * insertFileNameForPlanStep or updateFileNameForPlanStep applies.
 */
public class DBPlanStepFeedFile {
	
	/**
	 * Updates the feed file name associated with a plan step ID.
	 * @param planStepId The plan step ID to look in.
	 * @param filename The filename to set.
	 */
	public static void updateFileNameForPlanStep(int planStepId, String filename) {
        // Rewrites every row carrying this plan_step_id.
        String qry = "UPDATE plan_step_feed_file SET filename = ? WHERE plan_step_id = ?";

        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.VARCHAR, filename));
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepId));
        DBAccess.update(qry, tv);
    }
	
	/**
	 * Does a feed file name exist for a plan step id already.
	 * @param planStepId The plan step ID to look for.
	 * @return Whether a record exists.
	 */
	public static boolean existsFileNameForPlanStep(int planStepId) {
        String qry = "SELECT 1 FROM plan_step_feed_file WHERE plan_step_id = ?";

        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepId));
        CachedRowSet crs = DBAccess.select(qry, tv);

        try {
            if (crs.next()) {
                return true;
            }
            
            return false;
        } catch (SQLException e) {
            throw new DBRTException(e);
        }
    }
	
	/**
	 * Inserts a plan step ID to associate with a feed file name.
	 * @param planStepId The plan step ID.
	 * @param filename The filename to set.
	 */
	public static void insertFileNameForPlanStep(int planStepId, String filename) {
        String qry = "INSERT INTO plan_step_feed_file(plan_step_id, filename) VALUES (?,?)";

        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepId));
        tv.add(new TypeValue(java.sql.Types.VARCHAR, filename));
        // Sent through DBAccess.insert, not update, unlike the filename change above.
        DBAccess.insert(qry, tv);
    }
	
	/**
     * Retrieves a feed file name associated with a plan
     * step id.
     * @param planStepId The plan step ID.
     * @return The feed file name, or null if not found.
     */
    public static String selectFileNameForPlanStep(int planStepId) {
        String qry = "SELECT filename FROM plan_step_feed_file WHERE plan_step_id = ?";

        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepId));
        CachedRowSet crs = DBAccess.select(qry, tv);

        try {
            // When several rows share the step id, the first row returned wins, and the query sets
            // no order.
            if (crs.next()) {
                return crs.getString("filename");
            }
            
            return null;
        } catch (SQLException e) {
            throw new DBRTException(e);
        }
    } 
}
