/*
 * Reads and writes plan statistics through static DBAccess calls, and wraps every SQLException in
 * the unchecked DBRTException. Most queries walk the same chain from plan to plan_step to
 * plan_step_result to entity_result, usually joined as nested IN subqueries. A Plan is loaded by
 * selectPlanByVWrapperId. The caller then supplies its result count through setResult_num, for
 * example from selectResultsByPlanId. After that, fulfillDetail fills in the entity count and the
 * merge entities, and setNotLiveEntities can attach the output of notLiveFromEntityCube. The order
 * matters because fulfillDetail does nothing until result_num is positive.
 */
package com.welvotia.database.sql;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.StringUtils;

public class DBPlanStats {
    /**
     * Passed as the timeout argument to DBAccess.select, but only for the aggregate and deeply
     * nested queries; the other selects use the overloads without a timeout.
     */
    private static final int TIMEOUT_SECOND = 600;
    
    /**
     * insertPlanStats only appends rows, so this is the only way here to remove a plan's earlier
     * stats rows.
     */
    public static void deletePlanStats(int planId) {
        String qry = "DELETE FROM plan_stats WHERE plan_id = ?";
        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planId));
        DBAccess.update(qry, tv);
    }
        
    /**
     * Values are bound in the same order as the column list; avgProps is the only DOUBLE
     * parameter.
     */
    public static void insertPlanStats(int planId, int totalResults, int httpReqs, int dtProbs, int locProbs, int facetExs, double avgProps) {
        String qry = "INSERT INTO plan_stats(plan_id, total_no_of_results, http_requests, dt_probs, loc_probs, ";
        qry += "facet_except, avg_props) VALUES (?,?,?,?,?,?,?)";
        
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planId));
        tv.add(new TypeValue(java.sql.Types.INTEGER, totalResults));
        tv.add(new TypeValue(java.sql.Types.INTEGER, httpReqs));
        tv.add(new TypeValue(java.sql.Types.INTEGER, dtProbs));
        tv.add(new TypeValue(java.sql.Types.INTEGER, locProbs));
        tv.add(new TypeValue(java.sql.Types.INTEGER, facetExs));
        tv.add(new TypeValue(java.sql.Types.DOUBLE, avgProps));
        DBAccess.update(qry, tv);
    }
    
    public static List<Plan> selectPlanByVWrapperId(int vwId, int limit) {
        // Returns the newest plans first by start_time, with limit capping how many come back.
        String qry = "select * from plan where v_wrapper_id = " + vwId + " order by start_time desc limit " + limit;
        CachedRowSet crs = DBAccess.select(qry);
        ArrayList<Plan> plans = new ArrayList<Plan>();
        
        Plan plan = null;
        
        try {
            while (crs.next()) {
                // Only the columns read below are filled; result_num, entity_num, the merge list
                // and notLiveEntities keep their defaults until the later setters and
                // fulfillDetail run.
                plan  = new Plan();
                plan.plan_id = crs.getInt("plan_id");
                plan.start_time = crs.getDate("start_time");
                plan.end_time = crs.getDate("end_time");
                plan.status = crs.getString("status");
                plan.exception = crs.getBoolean("exception");
                plans.add(plan);
            }
            
            return plans;
        } catch (SQLException e) {
            throw new DBRTException(e);
        }
    }
    
    /**
     * Counts each result once even if it appears in several steps of the plan. COUNT yields a row
     * even when nothing matches, so the throw below fires only if the select returns no rows at
     * all.
     */
    public static int selectResultsByPlanId(int planId) {
        String qry = "select count(distinct result_id) num from plan_step_result where " + 
                     "plan_step_id in (select plan_step_id from plan_step where plan_id=" + planId + ")";
        
        CachedRowSet crs = DBAccess.select(qry, TIMEOUT_SECOND);
        
        try {
            if (crs.next()) {
                return crs.getInt("num");
            }
            
            throw new DBRTException("no result found for planId:" + planId);
        } catch (SQLException e) {
            throw new DBRTException(e);
        }
    }
    
    /**
     * Maps result id to plan step id. If a result belongs to several steps, each later row
     * overwrites the earlier one, so only one step per result survives. An empty input returns an
     * empty map without querying, which also avoids building an invalid "in ()".
     */
    public static Map<Integer, Integer> selectPlanStepIdsByResultIds(Collection<Integer> resultIds) {
        if (resultIds.isEmpty()) {
            return new HashMap<Integer, Integer>();
        }
        
        StringBuilder buf = new StringBuilder();
        buf.append("select plan_step_id, result_id from plan_step_result where result_id in (");
        
        for (Integer resultId : resultIds) {
            buf.append(resultId).append(",");            
        }
        
        // Turns the trailing comma into the closing parenthesis, so ids 5 and 7 give "in (5,7)".
        buf.replace(buf.length() - 1, buf.length(), ")");
        
        CachedRowSet crs = DBAccess.select(buf.toString());
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        
        try {
            while (crs.next()) {
                map.put(crs.getInt("result_id"), crs.getInt("plan_step_id"));
            }
            
            return map;
        } catch (SQLException e) {
            throw new DBRTException(e);
        }
    }
    
    /**
     * Same pattern as selectPlanStepIdsByResultIds, mapping each plan step id to its plan id.
     */
    public static Map<Integer, Integer> selectPlanIdsByPlanStepIds(Collection<Integer> planStepIds) {
        if (planStepIds.isEmpty()) {
            return new HashMap<Integer, Integer>();
        }
        
        StringBuilder buf = new StringBuilder();
        buf.append("select plan_step_id, plan_id from plan_step where plan_step_id in (");
        
        for (Integer planStepId : planStepIds) {
            buf.append(planStepId).append(",");            
        }
        
        buf.replace(buf.length() - 1, buf.length(), ")");
        
        CachedRowSet crs = DBAccess.select(buf.toString());
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        
        try {
            while (crs.next()) {
                map.put(crs.getInt("plan_step_id"), crs.getInt("plan_id"));
            }
            
            return map;
        } catch (SQLException e) {
            throw new DBRTException(e);
        }
    }
    
    /**
     * Groups the brand's entity_cube rows by vendor code, largest group first, and joins each
     * group's entity ids with ", ". Single quotes in brandCode are doubled before it is embedded
     * in the SQL.
     */
    public static List<VendorCodeCount> selectVendorCodeFromEntityCube(String brandCode) {
        final String qry = "select vendor_code, count(*) as num, array_to_string(array_agg(entity_id), ', ') as entityIds " +
                     "from entity_cube where brand_code = '" + StringUtils.replace(brandCode, "'", "''") + "' group by vendor_code order by num desc";
        
        List<VendorCodeCount> list = new LinkedList<VendorCodeCount>();
        
        CachedRowSet crs = DBAccess.select(qry, TIMEOUT_SECOND);
        // Upper-casing happens after the query is built, so the SQL matches the brand code as
        // given, while the prefix test below ignores case.
        brandCode = StringUtils.upperCase(brandCode);
        
        try {
            while (crs.next()) {
                VendorCodeCount count = new VendorCodeCount();
                String vendorCode = crs.getString("vendor_code");
                count.vendorCode = vendorCode;
                count.num = crs.getLong("num");
                
                // Length of the common prefix of vendor code and brand code.
                vendorCode = StringUtils.upperCase(StringUtils.defaultString(vendorCode));
                int i = 0;
                int len = vendorCode.length() < brandCode.length() ? vendorCode.length() : brandCode.length();
                
                for (; i < len; ++i) {
                    if (vendorCode.charAt(i) != brandCode.charAt(i)) { break; }
                }
                
                // Entity ids are kept only when vendor and brand codes share fewer than 3 leading
                // characters. With brand "ACME", vendor "acx1" shares 2 and keeps its ids, while
                // "ACMEZ" shares 4 and leaves entityIds null.
                if (i < 3) {
                    count.entityIds = crs.getString("entityIds");
                }
                
                list.add(count);
            }
            
            return list;
        } catch (SQLException e) {
            throw new DBRTException(e);
        }
    }
    
    /**
     * Returns the brand's entity ids whose status is outside the listed three and that have no
     * entity_result row for any result of the given plan.
     */
    public static List<Long> extraFromEntityCube(String brandCode, int plan_id) {
        final String qry = "select entity_id from entity_cube where status not in ('c', 'd', 'x') and brand_code = '" + 
                    StringUtils.replace(brandCode, "'", "''") + "' and entity_id not in " +
                    "(select entity_id from entity_result where result_id in " +
                    "(select result_id from plan_step_result where plan_step_id in " +
                    "(select plan_step_id from plan_step where plan_id=" + plan_id + ")))";
        
        List<Long> ret = new LinkedList<Long>();
        
        CachedRowSet crs = DBAccess.select(qry);
        
        try {
            while (crs.next()) {
                ret.add(crs.getLong("entity_id"));
            }
            
            return ret;
        } catch (SQLException e) {
            throw new DBRTException(e);
        }
    }
    
    /**
     * Returns entity ids linked to the plan's results whose entity_cube status is one of the
     * listed three. There is no DISTINCT, so an entity with several such results appears once per
     * result.
     */
    public static List<Long> notLiveFromEntityCube(int planId) {
        String qry = "select entity_id from entity_result where result_id in " + 
                "(select result_id from plan_step_result where plan_step_id in " + 
                "(select plan_step_id from plan_step where plan_id = " + planId + ")) and entity_id in " + 
                "(select entity_id from entity_cube where status in ('c', 'd', 'x'))";
        
        List<Long> ret = new LinkedList<Long>();
        
        CachedRowSet crs = DBAccess.select(qry, TIMEOUT_SECOND);
        
        try {
            while (crs.next()) {
                ret.add(crs.getLong("entity_id"));
            }
            
            return ret;
        } catch (SQLException e) {
            throw new DBRTException(e);
        }
    }
    
    /**
     * Requires result_num to be set beforehand; with a count of zero or less the query is skipped
     * and entity_num stays unchanged.
     */
    public static void fulfillDetail(Plan plan) {
        int resultNum = plan.result_num;
        
        if (resultNum <= 0) {
            return;
        }
        
        // Groups the plan's results by entity, smallest groups first, with each group's result ids
        // joined by ", ".
        final String qry = "select entity_id, count(*) as num, array_to_string(array_agg(result_id), ', ') as results from entity_result " +
                     "where result_id in " +
                     "(select result_id from plan_step_result where plan_step_id in " + 
                     "(select plan_step_id from plan_step where plan_id=" + plan.getPlan_id() + "))" +
                     " group by entity_id order by num";
        
        CachedRowSet crs = DBAccess.select(qry, TIMEOUT_SECOND);
        int count = 0;
        
        try {
            long num;
            
            while (crs.next()) {
                num = crs.getLong("num");
                // Every entity group is counted, so entity_num becomes the number of distinct
                // entities, but only groups with more than one result are recorded. Group sizes 1,
                // 1 and 3 give entity_num 3 and a single MergeEntity with resultNum 3.
                ++count;
                
                if (num > 1) {
                    MergeEntity entity = new MergeEntity();
                    entity.entityId = crs.getLong("entity_id");
                    entity.resultNum = num;
                    entity.results = crs.getString("results");
                    plan.addMergeEntity(entity);
                }
            }
            
            plan.entity_num = count;
        } catch (SQLException e) {
            throw new DBRTException(e);
        }
    }
    
    /**
     * Holds one plan row plus the derived counts and lists that are attached to it later.
     */
    public static class Plan {
        private int plan_id;
        private Date start_time;
        private Date end_time;
        private String status;
        private boolean exception;
        private int result_num;
        
        private int entity_num;
        
        private List<MergeEntity> resultMerged = new LinkedList<MergeEntity>();
        
        private List<Long> notLiveEntities;

        public int getPlan_id() {
            return plan_id;
        }

        public Date getStart_time() {
            return start_time;
        }

        public Date getEnd_time() {
            return end_time;
        }

        public String getStatus() {
            return status;
        }

        public boolean isException() {
            return exception;
        }

        public int getResult_num() {
            return result_num;
        }

        public void setResult_num(int result_num) {
            this.result_num = result_num;
        }
        
        public void addMergeEntity(MergeEntity entity) {
            resultMerged.add(entity);
        }
        
        /**
         * Counts the entities added through addMergeEntity, which fulfillDetail limits to those
         * with more than one result; the entity_num field is not read here.
         */
        public int getEntityNum() {
            return resultMerged.size();
        }
        
        /**
         * Returns each merge entity's joined result-id string, again skipping any entry whose
         * resultNum is 1 or less.
         */
        public List<String> getMergedResultList() {
            List<String> ret = new LinkedList<String>();
            
            for (MergeEntity entity : resultMerged) {
                if (entity.resultNum > 1) {
                    ret.add(entity.results);
                }
            }
            
            return ret;
        }
        
        public void setNotLiveEntities(List<Long> notLiveEntities) {
            this.notLiveEntities = notLiveEntities;
        }
        
        public List<Long> getNotLiveEntities() {
            return this.notLiveEntities;
        }
    }
    
    /**
     * One entity whose results in a plan were grouped together: the entity id, how many results it
     * holds, and their ids as a comma-joined string.
     */
    public static class MergeEntity {
        private long entityId;
        private long resultNum;
        private String results;
    }
    
    /**
     * One vendor-code group for a brand. entityIds is filled only when the vendor code shares
     * fewer than 3 leading characters with the brand code.
     */
    public static class VendorCodeCount {
        private String vendorCode;
        private long num;
        private String entityIds;
    }
}
