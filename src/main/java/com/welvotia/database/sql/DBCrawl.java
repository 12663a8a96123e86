/*
 * Reads and writes the crawl scheduler's plan, plan step, step invocation and worker instance
 * tables, plus a robots.txt lookup for crawl delays. Most methods build SQL, bind values as a list
 * of TypeValue in placeholder order, run it through DBAccess and map the returned CachedRowSet to
 * Java values, wrapping SQLException in DBRTException or logging it and returning a default. Plans
 * are inserted first, then their steps via insertPlanStep, which shares one signature row per
 * distinct argument set. selectNextSteps picks runnable steps, marks them busy and records an
 * invocation tied to the harvester row registered by getSeqNum; the close and open methods reset
 * steps when a worker restarts. The only shared state is the loggers and the DEBUG flag;
 * selectNextSteps is the one synchronized method.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.PlanStats;
import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.PropertyManager;
import com.welvotia.util.StructureManip;
import com.welvotia.util.containers.NameValue;
import com.welvotia.util.containers.Pair;
import com.welvotia.util.containers.TimeRange;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * All members are static, so the class is used without instances and keeps no per-call state
 * between methods.
 */
public class DBCrawl
{
    /**
     * Used by most methods; LOGGER below is obtained for the same class, so both write to the same
     * log4j logger.
     */
    static private Logger    log         = LogManager.getLogger (DBCrawl.class);
    /**
     * Read once when the class loads, so raising the log level to debug later does not turn on the
     * debug messages guarded by this flag.
     */
    static private boolean   DEBUG       = log.isDebugEnabled ();
    static private final Logger LOGGER = LogManager.getLogger(DBCrawl.class);

    /**
     * Returns one PlanStats per stats row of every plan for the given v_wrapper id, newest stats
     * id first, each carrying its plan's month and start and end times from the join. No rows
     * gives an empty list.
     */
    static public List<PlanStats> getPlanStatsForVW(int vWrapperId)
    {
        String qry = "SELECT ps.plan_stats_id, ps.plan_id, ps.total_no_of_results, ps.http_requests, ps.dt_probs, ps.loc_probs, ps.facet_except, ps.avg_props, ps.url_probs, ps.include_in_avg, p.month, p.start_time, p.end_time " +
                "FROM plan_stats ps JOIN plan p on ps.plan_id=p.plan_id " +
                "WHERE p.v_wrapper_id = ? " +
                "ORDER BY plan_stats_id DESC";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, vWrapperId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        List<PlanStats> planStats = new ArrayList<>();
        try
        {
            while (crs.next())
            {
                // Arguments follow the PlanStats constructor's parameter order. JDBC getInt and
                // getDouble read SQL NULL as 0, getBoolean as false and getTimestamp as null, so
                // missing counts show up as zeros.
                PlanStats ps = new PlanStats(crs.getInt("plan_stats_id"), crs.getInt("plan_id"),
                                            crs.getInt("total_no_of_results"), crs.getInt("http_requests"),
                                            crs.getInt("dt_probs"), crs.getInt("loc_probs"),
                                            crs.getInt("facet_except"), crs.getDouble("avg_props"),
                                            crs.getInt("url_probs"), crs.getBoolean("include_in_avg"),
                                            crs.getInt("month"), crs.getTimestamp("start_time"), crs.getTimestamp("end_time"));
                planStats.add(ps);
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
        return planStats;
    }

    /**
     * Overwrites the status without checking the current one; an unknown planId matches no row and
     * changes nothing.
     */
    static public void setPlanStatus(int planId, String status)
    {
        String qry = "UPDATE plan SET status = ? WHERE plan_id = ?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.VARCHAR, status));
        tv.add(new TypeValue(java.sql.Types.INTEGER, planId));
        DBAccess.update(qry, tv);
    }

    /**
     * Step ids come back in whatever order the database returns them, since the query has no ORDER
     * BY; a plan with no steps gives an empty list.
     */
    static public List<Integer> getPlanStepsForPlan(int planId)
    {
        String qry = "SELECT plan_step_id FROM plan_step WHERE plan_id=?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        List<Integer> planStepIds = new ArrayList<>();
        try
        {
            while (crs.next())
            {
                planStepIds.add(crs.getInt("plan_step_id"));
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
        return planStepIds;
    }

    /**
     * ORDER BY random() with a LIMIT draws a random sample of the step's results: numResults 5
     * yields at most 5 ids, fewer if the step has fewer. The count is written into the SQL text,
     * not bound.
     */
    static public List<Integer> getRandomResultsForPlanStep(int planStepId, int numResults)
    {
        String qry = "select result_id from plan_step_result psr join plan_step ps on psr.plan_step_id=ps.plan_step_id " +
                     "where psr.plan_step_id=? order by random() limit " + numResults;
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        List<Integer> results = new ArrayList<>();
        try
        {
            while (crs.next())
            {
                results.add(crs.getInt("result_id"));
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
        return results;
    }

    /**
     * count(*) always returns one row, so the 0 fallback is reached only if the row set comes back
     * empty.
     */
    static public Integer getNumberStepsForPlan(int planId)
    {
        String qry = "SELECT count(*) as cnt FROM plan_step WHERE plan_id = ?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        try
        {
            if (crs.next())
            {
                return crs.getInt("cnt");
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
        return 0;
    }

    /**
     * Sums num_http_requests over every invocation of every step in the plan. With no invocations
     * SQL sum yields NULL, which getInt reads as 0.
     */
    static public Integer getNumberHTTPReqsForPlan(int planId)
    {
        String qry = "SELECT sum(psi.num_http_requests) as http " +
                     "FROM plan_step_inv psi join plan_step ps on ps.plan_step_id = psi.plan_step_id " +
                     "where plan_id = ?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        try
        {
            if (crs.next())
            {
                return crs.getInt("http");
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
        return 0;
    }

    /**
     * Returns null when the plan does not exist, and also when its start_time is NULL.
     */
    static public Timestamp getPlanStartTime(int planId)
    {
        String qry = "SELECT start_time FROM plan WHERE plan_id = ?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        try
        {
            if (crs.next())
            {
                return crs.getTimestamp("start_time");
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
        return null;
    }

    /**
     * Counts exception rows, not distinct results, for any result reached by any step of the plan,
     * keeping only rows with time strictly after planStartTime. A null planStartTime makes the
     * comparison unknown in SQL, so the count is 0.
     */
    static public Integer getNumberFacetExceptionsForPlan(int planId, Timestamp planStartTime)
    {
        String qry = "select count(*) as cnt from faceting_exceptions " +
                    "where result_id in " +
                        "(select distinct result_id from plan_step_result " +
                            "where plan_step_id in " +
                                "(select plan_step_id from plan_step where plan_id=?)" +
                         ") and time > ?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planId));
        tv.add(new TypeValue(java.sql.Types.TIMESTAMP, planStartTime));
        CachedRowSet crs = DBAccess.select(qry, tv);
        try
        {
            if (crs.next())
            {
                return crs.getInt("cnt");
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
        return 0;
    }

    /**
     * Same nested IN lookup as the faceting count, but with no time filter, so every location
     * problem ever logged for those results is counted.
     */
    static public Integer getNumberLocationProblemsForPlan(int planId)
    {
        String qry = "select count(*) as cnt from location_problem " +
                    "where result_id in " +
                        "(select distinct result_id from plan_step_result " +
                            "where plan_step_id in " +
                                "(select plan_step_id from plan_step where plan_id=?)" +
                        ")";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        try
        {
            if (crs.next())
            {
                return crs.getInt("cnt");
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
        return 0;
    }

    /**
     * Mirrors the location problem count for the dtime_problems table.
     */
    static public Integer getNumberDateTimeProblemsForPlan(int planId)
    {
        String qry = "select count(*) as cnt from dtime_problems " +
                    "where result_id in " +
                        "(select distinct result_id from plan_step_result " +
                            "where plan_step_id in " +
                                "(select plan_step_id from plan_step where plan_id=?)" +
                        ")";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        try
        {
            if (crs.next())
            {
                return crs.getInt("cnt");
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
        return 0;
    }

    /**
     * count(distinct ...) counts a result once even when several steps of the plan returned it:
     * results {7,7,9} give 2.
     */
    static public Integer getNumberResultsForPlan(int planId)
    {
        String qry = "select count(distinct result_id) as cnt from plan_step_result where plan_step_id in " +
                "(select plan_step_id from plan_step where plan_id=?)";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        try
        {
            if (crs.next())
            {
                return crs.getInt("cnt");
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
        return 0;
    }

    /**
     * Selects steps with status 'h' whose expected message count has been reached; a NULL digested
     * count is treated as 0, and a NULL num_jms_messages makes the comparison unknown so that step
     * is skipped. The limit is written into the SQL text.
     */
    static public List<Integer> getPlanStepsToClose(int limit)
    {
        List<Integer> planStepIds = new ArrayList<>();
        String qry = "SELECT plan_step_id FROM plan_step " +
                "WHERE status='h' AND " +
                "num_jms_messages<=COALESCE(num_jms_messages_digested,0) " +
                "LIMIT " + limit;
        CachedRowSet crs = DBAccess.select(qry);
        try
        {
            while (crs.next())
            {
                planStepIds.add(crs.getInt("plan_step_id"));
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
        return planStepIds;
    }

    /**
     * Returns null when the step does not exist; a NULL plan_id would read as 0.
     */
    static public Integer getPlanIdForPlanStep(int planStepId)
    {
        String qry = "SELECT plan_id FROM plan_step WHERE plan_step_id = ?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        try
        {
            if (crs.next())
            {
                return crs.getInt("plan_id");
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
        return null;
    }

    /**
     * Closes an invocation: end_time comes from the database clock, and when hadException is true
     * an "x" is appended to the status, so "d" is stored as "dx".
     */
    static public void recordPlanStepInv(int planStepInvId, int numHTTPRequests, boolean hadException,
                                   String exceptionMsg, String status)
    {
        String qry = "UPDATE plan_step_inv SET end_time = now(), status = ?, had_exception = ?, " +
                     "exception_text = ?, num_http_requests = ? WHERE plan_step_inv_id = ?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        status = hadException ? status + "x" : status;
        tv.add(new TypeValue(java.sql.Types.VARCHAR, status));
        tv.add(new TypeValue(java.sql.Types.BOOLEAN, hadException));
        tv.add(new TypeValue(java.sql.Types.VARCHAR, exceptionMsg));
        tv.add(new TypeValue(java.sql.Types.INTEGER, numHTTPRequests));
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepInvId));
        DBAccess.update(qry, tv);
    }

    /**
     * Returns null when the plan does not exist.
     */
    static public String getPlanStatus(int planId)
    {
        String result = null;
        String qry = "SELECT status FROM plan WHERE plan_id = ?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        try
        {
            if (crs.next())
            {
                result = crs.getString("status");
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
        return result;
    }

    /**
     * Returns results reached by steps of olderPlanIds that no step of activePlansList reached.
     * The first CTE collects the older plans' step ids, the second the active plans' results;
     * EXCEPT subtracts and removes duplicates, so older {1,2,2,3} minus active {2} gives {1,3}.
     * Both id lists are rendered into IN lists by SQLStringUtil.
     */
    static public List<Integer> getDroppedResults(List<Integer> activePlansList, List<Integer> olderPlanIds)
    {
        List<Integer> result = new ArrayList<>();
        String qry =  // get all plan step ids in selected plans
                      "WITH plan_step_ids AS (" +
                          "SELECT plan_step_id FROM plan_step WHERE plan_id in " +
                              SQLStringUtil.CollectionToSQLInValues(olderPlanIds) + "), " +
                      // get all result ids in active plans
                      "active_results AS (" +
                          "SELECT result_id FROM plan_step_result WHERE plan_step_id in " +
                              "(SELECT plan_step_id FROM plan_step WHERE plan_id IN " +
                                  SQLStringUtil.CollectionToSQLInValues(activePlansList) + ")" +
                      ") " +
                      "SELECT result_id " +
                      "FROM plan_step_result " +
                      "WHERE plan_step_id IN (SELECT * FROM plan_step_ids) " +
                      "EXCEPT " +
                      "SELECT * FROM active_results";
        if (DEBUG)
        {
            log.debug("Executing query: " + qry);
        }
        CachedRowSet crs = DBAccess.select(qry);
        try
        {
            while (crs.next())
            {
                result.add(crs.getInt("result_id"));
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
        return result;
    }

    /**
     * Adds incrementBy to feed_count of every given result in chunks of 1000 ids per UPDATE,
     * treating a NULL count as 0. 2500 ids give chunks 0-1000, 1000-2000 and 2000-2500, so count
     * ends at 3. An empty list returns before anything is logged.
     */
    static public void incrUnseenResultCount(List<Integer> resultIds, int incrementBy)
    {
        if (resultIds.size() == 0)
        {
            return;
        }
        int batchSize = 1000;
        int startIdx = 0;
        int endIdx = 0;
        int count = 0;
        long start = System.currentTimeMillis();
        try
        {
            while (startIdx < resultIds.size())
            {
                // Clamps the chunk end to the list size so the last chunk may be shorter than
                // batchSize.
                endIdx = startIdx + batchSize > resultIds.size() ? resultIds.size() : startIdx + batchSize;
                // subList is a view of the caller's list, read only while the SQL text is built.
                List<Integer> subList = resultIds.subList(startIdx, endIdx);
                String update =  "UPDATE result SET feed_count = COALESCE(feed_count,0) + " +
                        incrementBy +
                        " WHERE result_id IN " +
                        SQLStringUtil.CollectionToSQLInValues(subList);
                if (DEBUG) log.debug("Batching query (" + startIdx + "-" + endIdx + "): " + update);
                DBAccess.update(update);
                count++;
                // The next chunk starts where this one ended, which ends the loop once endIdx
                // reaches the list size.
                startIdx = endIdx;
            }
            if (DEBUG) log.debug("Executing batch query...");
            log.info("Batch update result.feed_count for " + resultIds.size() +
                     " results (" + count + " batches, incremented by: " + incrementBy +
                     ") took " + (System.currentTimeMillis() - start) + " ms");
        }
        catch (Exception e)
        {
            // Logs the id count, the message and each stack frame on its own line, then rethrows
            // wrapped so the caller still sees the failure.
            log.error("ERROR: encountered error running batch in DBCrawl for incr result.feed_count: " + resultIds.size());
            log.error(e.getMessage());
            for (StackTraceElement ste : e.getStackTrace())
            {
                log.error(ste.getClassName() + " || " + ste.getFileName() + " || " + ste.getMethodName() + " || " + ste.getLineNumber());
            }
            throw new DBRTException(e);
        }
    }

    /**
     * Returns ids of plans with the given status and month for any of the given v_wrapper ids,
     * ordered by plan_id. An empty id list returns an empty list without querying, since an empty
     * IN list would not be valid SQL.
     */
    static public List<Integer> getPlanIds(List<Integer> vwids, String status, int month)
    {
        List<Integer> result = new ArrayList<>();
        if (vwids.size() <= 0)
        {
            return result;
        }
        String qry = "SELECT plan_id FROM plan WHERE status = ? AND month = "+ month + " AND v_wrapper_id in (";
        // Ids are written into the SQL text followed by commas; [4,7] gives "in (4,7," and the
        // trailing comma is cut below, giving "in (4,7)".
        for (Integer vwid : vwids)
        {
            qry += vwid + ",";
        }
        if (qry.endsWith(","))
        {
            qry = qry.substring(0, qry.length()-1);
        }
        qry += ") ORDER BY plan_id";
        if (DEBUG)
        {
            log.debug ("Executing query: " + qry);
        }
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.VARCHAR, status));
        CachedRowSet crs = DBAccess.select(qry, tv);
        try
        {
            while (crs.next())
            {
                result.add(crs.getInt("plan_id"));
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
        return result;
    }

    /**
     * Returns -1 when the plan does not exist; a NULL month reads as 0.
     */
    static public int getMonthForPlan(int planId)
    {
        int month = -1;
        String qry = "SELECT month FROM plan WHERE plan_id = ?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        try
        {
            if (crs.next())
            {
                month = crs.getInt("month");
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
        return month;
    }

    /**
     * Returns -1 when the plan does not exist.
     */
    static public int getVWrapperIdForPlan(int planId)
    {
        int vwid = -1;
        String qry = "SELECT v_wrapper_id FROM plan WHERE plan_id = ?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planId));
        if (DEBUG) log.debug("("+planId+") Executing query: " + qry);
        CachedRowSet crs = DBAccess.select(qry, tv);
        try
        {
            if (crs.next())
            {
                vwid = crs.getInt("v_wrapper_id");
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
        return vwid;
    }

    /**
     * Records how many messages the step is expected to produce; getPlanStepsToClose compares this
     * against num_jms_messages_digested.
     */
    static public void setNumJMSMessages(int planStepId, int numJmsMessages)
    {
        String qry = "UPDATE plan_step SET num_jms_messages = ? WHERE plan_step_id = ?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, numJmsMessages));
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepId));
        DBAccess.update(qry, tv);
    }

    /**
     * Returns null both when no review row exists and when reading the row set fails; the failure
     * is only logged.
     */
    static public String getUrlForSiteReview(int siteReviewId)
    {
        String qry = "SELECT review_url FROM site_review WHERE site_review_id=?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, siteReviewId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        try
        {
            if (!crs.next())
            {
                return null;
            }
            String reviewUrl = crs.getString("review_url");
            return reviewUrl;
        }
        catch (SQLException e)
        {
            log.error("Error while reading from row set.", e);
        }
        return null;
    }

    /**
     * Returns -1 when the v_wrapper has no crawl row; with several rows only the first returned is
     * read.
     */
    static public int getDeletionStrategy(int vwid)
    {
        String qry = "SELECT delete_strategy FROM crawl WHERE vwid=?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, vwid));
        CachedRowSet crs = DBAccess.select(qry, tv);
        try
        {
            if (!crs.next())
            {
                return -1;
            }
            int deleteStrategy = crs.getInt("delete_strategy");
            return deleteStrategy;
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
    }

    /**
     * Reads only the first invocation row and the query has no ORDER BY, so with several
     * invocations which digester id is returned is not fixed. Returns -1 when there is none or
     * when reading fails, which is only logged.
     */
    static public int getDigesterForPlanStep(Integer planStepId)
    {
        String qry = "SELECT dg_instance_id FROM plan_step_inv WHERE plan_step_id=?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        int result = -1;
        try
        {
            if (crs.next())
            {
                result = crs.getInt("dg_instance_id");
            }
        }
        catch (SQLException e)
        {
            log.error("Error while reading from row set.", e);
        }
        return result;
    }

    /**
     * Always adds a new row; insertOrUpdatePlanStepStats is the path that accumulates into an
     * existing row instead.
     */
    static public void insertPlanStepStats(Integer planStepId, Integer planId, Integer newResults, Integer oldResults)
    {
        String qry = "INSERT INTO plan_step_stats(plan_step_id, new_results, old_results, plan_id) VALUES (?,?,?,?)";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepId));
        tv.add(new TypeValue(java.sql.Types.INTEGER, newResults));
        tv.add(new TypeValue(java.sql.Types.INTEGER, oldResults));
        tv.add(new TypeValue(java.sql.Types.INTEGER, planId));
        DBAccess.insert(qry, tv);
    }

    /**
     * Adds the given counts to the step's existing stats row, or inserts one when none exists.
     * Existing new 10 and old 4 plus (3, 1) become 13 and 5. Read failures are logged, not thrown.
     */
    static public void insertOrUpdatePlanStepStats(Integer planStepId, Integer planId, Integer newResults, Integer oldResults)
    {
        String qry = "SELECT plan_step_stats_id, plan_step_id, new_results, old_results, plan_id FROM plan_step_stats WHERE plan_step_id=?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        // if exists, update stats
        try
        {
            // Only the first matching stats row is read and updated, by its own id.
            if (crs.next())
            {
                int planStepStatsId = crs.getInt("plan_step_stats_id");
                int nResults = crs.getInt("new_results");
                int oResults = crs.getInt("old_results");
                nResults += newResults;
                oResults += oldResults;
                String update = "UPDATE plan_step_stats SET new_results = ?, old_results = ? WHERE plan_step_stats_id=?";
                tv = new ArrayList<>();
                tv.add(new TypeValue(java.sql.Types.INTEGER, nResults));
                tv.add(new TypeValue(java.sql.Types.INTEGER, oResults));
                tv.add(new TypeValue(java.sql.Types.INTEGER, planStepStatsId));
                DBAccess.update(update, tv);
            }
            // if not, insert entry
            else
            {
                insertPlanStepStats(planStepId, planId, newResults, oldResults);
            }
        }
        catch (SQLException e)
        {
            log.error("Error while reading from row set.", e);
        }
    }

    /**
     * Returns an empty string, not null, when the step is missing or reading fails.
     */
    static public String getPlanStepStatus(Integer planStepId)
    {
        String qry = "SELECT status FROM plan_step WHERE plan_step_id=?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        String result = "";
        try
        {
            if (crs.next())
            {
                result = crs.getString("status");
            }
        }
        catch (SQLException e)
        {
            log.error("Error while reading from row set.", e);
        }
        return result;
    }

    /**
     * Returns false when the step does not exist, so a missing step looks free to callers such as
     * selectNextSteps.
     */
    static public boolean getPlanStepBusy(Integer planStepId)
    {
        String qry = "SELECT busy FROM plan_step WHERE plan_step_id=?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        boolean result = false;
        try
        {
            if (crs.next())
            {
                result = crs.getBoolean("busy");
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
        return result;
    }

    /**
     * Marks digestion finished: status "d", or "dx" when threwException, clears busy and stamps
     * digested_time from the database clock.
     */
    static public void updatePlanStepDoneDigesting(Integer planStepId, boolean threwException)
    {
        String status = "d";
        if (threwException)
        {
            status += "x";
        }
        String qry = "UPDATE plan_step SET status=?,busy='false',digested_time=now() WHERE plan_step_id=?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.VARCHAR, status));
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepId));
        DBAccess.update(qry, tv);
    }

    /**
     * Picks steps in status 'h' that are not busy, oldest last_status_changed first, returned as
     * (plan id, step id) pairs. Read failures are logged and whatever was gathered so far is
     * returned.
     */
    static public List<Pair<Integer, Integer>> getPlanStepsToDigest(Integer numSteps)
    {
        String qry = "SELECT plan_id, plan_step_id, busy, status, last_status_changed FROM plan_step " +
                "WHERE busy = 'false' AND status='h' " +
                "ORDER BY last_status_changed ASC LIMIT ";
        qry += numSteps;
        CachedRowSet crs = DBAccess.select(qry);
        List<Pair<Integer, Integer>> planSteps = new ArrayList<>();
        try
        {
            while (crs.next())
            {
                Integer planId = crs.getInt("plan_id");
                Integer planStepId = crs.getInt("plan_step_id");
                planSteps.add(new Pair<>(planId, planStepId));
            }
        }
        catch (SQLException e)
        {
            log.error("Error while reading from row set.", e);
        }
        return planSteps;
    }

    /**
     * Creates a one-step plan with type "r" already in status "d". The id is drawn from the
     * sequence before the insert so it can be returned to the caller.
     */
    protected static Integer insertPlanForSingleResult(Integer vwId)
    {
        Integer planSequenceId = DBAccess.getNextSeq("plan", "plan_id");
        String type = "r";
        Integer numOfSteps = 1;
        String status = "d";
        String qry = "INSERT INTO plan " +
                "(plan_id, start_time, type, v_wrapper_id, num_of_steps, status) " +
                "VALUES (?, now(),?,?,?,?)";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planSequenceId));
        tv.add(new TypeValue(java.sql.Types.VARCHAR, type));
        tv.add(new TypeValue(java.sql.Types.INTEGER, vwId));
        tv.add(new TypeValue(java.sql.Types.INTEGER, numOfSteps));
        tv.add(new TypeValue(java.sql.Types.VARCHAR, status));
        DBAccess.insert(qry, tv);
        return planSequenceId;
    }

    /**
     * Creates a plan in status 'p' and returns its sequence id. offset is quoted because it is a
     * reserved word in SQL; the bound values follow the column list after the literal status.
     */
    static public int insertNewCrossProductPlan(Integer vwId, int numOfSteps, String type, int noOfLocs, int offset, int month, int year, int radius, boolean useCoverage)
    {
        int planSequenceId = DBAccess.getNextSeq("plan", "plan_id");
        String qry = "INSERT INTO plan (plan_id, start_time, type, v_wrapper_id, num_of_steps, status, no_of_locs, \"offset\", month, year, radius, use_coverage) " +
                     "VALUES (?, now(),?,?,?, 'p',?,?,?,?,?,?)";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planSequenceId));
        tv.add(new TypeValue(java.sql.Types.VARCHAR, type));
        tv.add(new TypeValue(java.sql.Types.INTEGER, vwId));
        tv.add(new TypeValue(java.sql.Types.INTEGER, numOfSteps));
        tv.add(new TypeValue(java.sql.Types.INTEGER, noOfLocs));
        tv.add(new TypeValue(java.sql.Types.INTEGER, offset));
        tv.add(new TypeValue(java.sql.Types.INTEGER, month));
        tv.add(new TypeValue(java.sql.Types.INTEGER, year));
        tv.add(new TypeValue(java.sql.Types.INTEGER, radius));
        tv.add(new TypeValue(java.sql.Types.BOOLEAN, useCoverage));
        DBAccess.insert(qry, tv);
        return planSequenceId;
    }

    /**
     * Creates a plan of type "c" tied to a user query instead of a v_wrapper, in status 'p'.
     */
    static public int insertNewUIQueryPlan(Integer userQueryId, int numOfSteps)
    {
        int planSequenceId = DBAccess.getNextSeq("plan", "plan_id");
        String qry = "INSERT INTO plan (plan_id, start_time, type, user_query_id, num_of_steps, status) " +
                     "VALUES (?, now(),?,?,?, 'p')";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planSequenceId));
        tv.add(new TypeValue(java.sql.Types.VARCHAR, "c"));
        tv.add(new TypeValue(java.sql.Types.INTEGER, userQueryId));
        tv.add(new TypeValue(java.sql.Types.INTEGER, numOfSteps));
        DBAccess.insert(qry, tv);
        return planSequenceId;
    }

    /**
     * Finds or creates the signature row for this argument set and wrapper, then inserts a step in
     * status 'p', not busy, with no failures and version 2, and returns its id. The text form of
     * args is the lookup key, so equal sets must render to equal text; TreeSet iterates in sorted
     * order.
     */
    static public int insertPlanStep(Integer planId, int wrapperId, int vWrapperId, TreeSet<NameValue> args, int categoryId, int locationId,
                            TimeRange tr, int priority, int siteReviewId)
    {
	    String qry = "SELECT winvsig_id from winvsig WHERE arg_list_txt = ? AND wrapper_id = ?";
        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.VARCHAR, args.toString() ));
        tv.add(new TypeValue(java.sql.Types.INTEGER, wrapperId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        Integer winvsigId = null;
        try
        {
            if(!crs.next())
            {
                // A new signature stores the argument set itself, its text form and its hashCode,
                // which is an int widened to BIGINT.
                winvsigId = DBAccess.getNextSeq("winvsig", "winvsig_id");
                String insert = "INSERT INTO winvsig " +
                                "(winvsig_id, wrapper_id, arg_list, arg_list_txt, hash, site_review_id) " +
                                "values (?,?,?,?,?,?)";
                tv = new ArrayList<>();
                tv.add(new TypeValue(java.sql.Types.INTEGER, winvsigId));
                tv.add(new TypeValue(java.sql.Types.INTEGER, wrapperId));
                tv.add(new TypeValue(java.sql.Types.VARBINARY, args));
                tv.add(new TypeValue(java.sql.Types.VARCHAR, args.toString()));
                tv.add(new TypeValue(java.sql.Types.BIGINT, args.hashCode()));
                tv.add(new TypeValue(java.sql.Types.INTEGER, siteReviewId));
                DBAccess.insert(insert, tv);
            }
            else
            {
                winvsigId = crs.getInt("winvsig_id");
            }
        }
        catch (SQLException e)
        {
            LOGGER.error("Error while reading from database.", e);
        }
        // The first nine values bound here match the leading placeholders of both insert forms;
        // the time range values are appended only for the second form.
        Integer planStepId = DBAccess.getNextSeq("plan_step", "plan_step_id");
        String insert = null;
        tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepId));
        tv.add(new TypeValue(java.sql.Types.INTEGER, planId));
        tv.add(new TypeValue(java.sql.Types.INTEGER, winvsigId));
        tv.add(new TypeValue(java.sql.Types.INTEGER, vWrapperId));
        tv.add(new TypeValue(java.sql.Types.INTEGER, wrapperId));
        tv.add(new TypeValue(java.sql.Types.INTEGER, categoryId));
        tv.add(new TypeValue(java.sql.Types.INTEGER, locationId));
        tv.add(new TypeValue(java.sql.Types.BOOLEAN, false));
        tv.add(new TypeValue(java.sql.Types.INTEGER, priority));

        // Without a time range the step is inserted with no timerange columns; with one, the start
        // and end calendars become timestamps in milliseconds.
        if(tr==null)
        {
            insert = "INSERT INTO plan_step (plan_step_id, plan_id, winvsig_id, v_wrapper_id, wrapper_id, category_id, location_id, busy, priority, status, created_time, version, num_of_failures) " +
                     "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 'p', now(), 2, 0)";
        }
        else{
            tv.add(new TypeValue(java.sql.Types.TIMESTAMP, new Timestamp(tr.getStart().getTimeInMillis())));
            tv.add(new TypeValue(java.sql.Types.TIMESTAMP, new Timestamp(tr.getEnd().getTimeInMillis())));
            insert = "INSERT INTO plan_step (plan_step_id, plan_id, winvsig_id, v_wrapper_id, wrapper_id, category_id, location_id, busy, priority, status, created_time, version, num_of_failures, timerange_start, timerange_end) " +
                     "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 'p', now(), 2, 0, ?, ?)";
        }
        DBAccess.insert(insert, tv);
        return planStepId;
    }

    /**
     * Moves every step of the plan from 'hx' back to 'p' and returns the value DBAccess.update
     * reports.
     */
    static public int restorePlanStepHx2P(Integer planId)
    {
        String sql = "Update plan_step set status='p' where status = 'hx' and plan_id = " + planId;
        return DBAccess.update(sql);
    }

    /**
     * Passes hadException false and isLogical true to DBResult.updatePlanStepStatus for an
     * invocation of an already finished step.
     */
    static public void updateAlreadyDonePlanStep(Integer planId, Integer planStepId, Integer invId)
    {
        boolean hadException = false;
        boolean isLogical = true;
        DBResult.updatePlanStepStatus(invId, planId, planStepId, hadException, isLogical);
    }

    /**
     * Looks up digester instance rows at this address and port still in status 'p' and runs the
     * per-instance close for each.
     */
    static public void closeStepsDg(String ipaddr, int port)
    {
        String qry = "select dg_instance_id " +
        "FROM dg_instance " +
        "WHERE ip_addr_txt = ? AND port = " + port + " and status = 'p'";

        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.VARCHAR, ipaddr));
        CachedRowSet crs = DBAccess.select(qry, tv);
        try
        {
            while ( crs.next() )
            {
                Integer dgInstanceId = crs.getInt("dg_instance_id");
                closeStepsDg(dgInstanceId);
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
    }

    /**
     * Harvester counterpart of closeStepsDg: each live hv_instance row at this address and port is
     * closed through closeSteps(Integer).
     */
    static public void closeSteps(String ipaddr, int port)
    {
        String qry = "select hv_instance_id " +
        "FROM hv_instance " +
        "WHERE ip_addr_txt = ? AND port = " + port + " and status = 'p'";

        ArrayList<TypeValue> tv = new ArrayList<>();
        tv.add(new TypeValue(java.sql.Types.VARCHAR, ipaddr));
        CachedRowSet crs = DBAccess.select(qry, tv);
        try
        {
            while ( crs.next() )
            {
                Integer hvInstanceId = crs.getInt("hv_instance_id");
                closeSteps(hvInstanceId);
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
    }

    /**
     * Reopens one step: clears busy and both times, sets its status to 'p', and sets its plan back
     * to 'p' too. Returns the plan id, or null without changing anything when the step does not
     * exist.
     */
    static public Integer openStep(Integer planStepId)
    {
        String qry = "SELECT plan_id FROM plan_step WHERE plan_step_id = " + planStepId;

        CachedRowSet crs = DBAccess.select(qry);
        Integer planId = null;
        try
        {
            if(crs.next())
            {
                planId = crs.getInt("plan_id");
            }
        }
        catch (Exception e)
        {
            throw new DBRTException(e);
        }

        if (planId != null)
        {
            String update = "UPDATE plan_step " +
            "SET busy = 'false', start_time = null, end_time = null, status = 'p' " +
            "WHERE plan_step_id = " + planStepId;

            DBAccess.update(update);

            update = "UPDATE plan SET status = 'p' " +
            "WHERE plan_id = " + planId;

            DBAccess.update(update);
        }

        return planId;
    }


    /**
     * qry must be SQL text that selects plan_step_id values; it is embedded in both updates. Each
     * update is tried on its own, so a failure in the first does not stop the second. Returns "OK"
     * when both succeed, otherwise the message of the last failure.
     */
    static public String openStep(String qry)
    {
        String msg = "OK";

        String update = "UPDATE plan_step " +
        "SET busy = 'false', start_time = null, end_time = null, status = 'p' " +
        "WHERE plan_step_id IN (" + qry + ")";

        try
        {
            DBAccess.update(update);
        }
        catch (Exception e)
        {
            msg = e.getMessage();
        }

        update = "UPDATE plan SET status = 'p' " +
        "WHERE plan_id IN (SELECT plan_id FROM plan_step " +
        "WHERE plan_step_id IN (" + qry + "))";

        try
        {
            DBAccess.update(update);
        }
        catch (Exception e)
        {
            msg = e.getMessage();
        }

        return msg;
    }

    /**
     * First frees every step that had an invocation on this digester and is not in 'd' or 'dx',
     * stamping the failure time and adding one to num_of_failures; then marks those invocations
     * 'h' with an exception text and sets their dg_instance_id to 0. The order matters: the first
     * update finds its steps through dg_instance_id, which the second resets.
     */
    static public void closeStepsDg(Integer dgInstanceId)
    {
        String qry =  "UPDATE plan_step ps " +
                "SET busy = 'false', last_time_failed = now(), " +
                "num_of_failures = (num_of_failures+1) WHERE plan_step_id IN " +
                "(SELECT ps.plan_step_id FROM plan_step ps " +
                "JOIN plan_step_inv psi ON psi.plan_step_id = ps.plan_step_id " +
                "WHERE dg_instance_id = " + dgInstanceId + " " +
                "AND ps.status != 'd' AND ps.status != 'dx')";

        DBAccess.update(qry);

        qry =  "UPDATE plan_step_inv " +
        "SET status = 'h', had_exception = 'true', end_time = now(), " +
        "exception_text = 'digester reboot', dg_instance_id = 0 " +
        "WHERE dg_instance_id = " + dgInstanceId + " " +
        " AND status != 'd'";

        DBAccess.update(qry);
    }

    /**
     * Like closeStepsDg but for a harvester: the step also loses its start_time, and the
     * unfinished invocations are set to 'd' with an exception text while keeping their
     * hv_instance_id.
     */
    static public void closeSteps(Integer hvInstanceId)
    {
        String qry =  "UPDATE plan_step ps " +
                      "SET busy = 'false', start_time = null, last_time_failed = now(), " +
                      "num_of_failures = (num_of_failures+1) WHERE plan_step_id IN " +
                      "(SELECT ps.plan_step_id FROM plan_step ps " +
                      "JOIN plan_step_inv psi ON psi.plan_step_id = ps.plan_step_id " +
                      "WHERE hv_instance_id = " + hvInstanceId + " " +
                      "AND ps.status != 'd' AND ps.status != 'dx')";

        DBAccess.update(qry);

        qry =  "UPDATE plan_step_inv " +
        "SET status = 'd', had_exception = 'true', end_time = now(), " +
        "exception_text = 'reboot' " +
        "WHERE hv_instance_id = " + hvInstanceId + " " +
        " AND status != 'd'";

        DBAccess.update(qry);
    }

    /**
     * Returns harvester ids whose most recent invocation still in status 'p' started more than an
     * hour ago; the computed interval column is not read.
     */
    static public ArrayList<Integer> selectInactiveHarvesters()
    {
        ArrayList<Integer> retval = new ArrayList<Integer>();

        StringBuffer qry = new StringBuffer();
        qry.append("SELECT hv_instance_id, (now()-max(start_time)) ");
        qry.append("FROM plan_step_inv ");
        qry.append("WHERE status = 'p' ");
        qry.append("GROUP BY hv_instance_id ");
        qry.append("HAVING (now()-max(start_time)) > (1 * INTERVAL '1 hour') ");

        CachedRowSet crs = DBAccess.select(qry);

        try
        {
            while ( crs.next() )
            {
                Integer hvId = crs.getInt("hv_instance_id");

                retval.add(hvId);
            }

            return retval;
        }
        catch (SQLException e)
        {
             throw new DBRTException(e);
        }
    }


    /**
     * Cancels by the first non-null id, in the order planId, planStepId, vWrapperId: only rows
     * currently in 'p' become 'xp'. A plan cancel also ends the plan and its steps' invocations; a
     * single step cancel touches only that step. All three null changes nothing.
     */
    static public void cancelPlanStep(Integer planId, Integer planStepId, Integer vWrapperId)
    {
        String update = null;
        ArrayList<TypeValue> tv = null;

        if (planId != null)
        {
            update = "UPDATE plan SET status = 'xp', end_time = now() WHERE status = 'p' AND plan_id = ?";
            tv = new ArrayList<TypeValue>();
            tv.add(new TypeValue (java.sql.Types.INTEGER, planId));
            DBAccess.update(update, tv);

            update = "UPDATE plan_step SET status = 'xp', busy = 'false' WHERE plan_id = ? AND status = 'p'";
            tv = new ArrayList<TypeValue>();
            tv.add(new TypeValue (java.sql.Types.INTEGER, planId));
            DBAccess.update(update, tv);

            update = "UPDATE plan_step_inv SET status = 'xp' WHERE status = 'p' AND plan_step_id IN(SELECT plan_step_id FROM plan_step WHERE plan_id = ?)";
            tv = new ArrayList<TypeValue>();
            tv.add(new TypeValue (java.sql.Types.INTEGER, planId));
            DBAccess.update(update, tv);
        }
        else if (planStepId != null)
        {
            update = "UPDATE plan_step SET status = 'xp', busy = 'false' where plan_step_id = ? and status = 'p'";
            tv = new ArrayList<TypeValue>();
            tv.add(new TypeValue (java.sql.Types.INTEGER, planStepId));
            DBAccess.update(update, tv);
        }
        else if (vWrapperId != null)
        {
            update = "UPDATE plan SET status = 'xp', end_time = now() WHERE status = 'p' AND v_wrapper_id = ?";
            tv = new ArrayList<TypeValue>();
            tv.add(new TypeValue (java.sql.Types.INTEGER, vWrapperId));
            DBAccess.update(update, tv);

            update = "UPDATE plan_step SET status = 'xp', busy = 'false' where v_wrapper_id = ? and status = 'p'";
            tv = new ArrayList<TypeValue>();
            tv.add(new TypeValue (java.sql.Types.INTEGER, vWrapperId));
            DBAccess.update(update, tv);

            update = "UPDATE plan_step_inv SET status = 'xp' where plan_step_id in(select plan_step_id from plan_step where v_wrapper_id = ?) and status = 'p'";
            tv = new ArrayList<TypeValue>();
            tv.add(new TypeValue (java.sql.Types.INTEGER, vWrapperId));
            DBAccess.update(update, tv);
        }
    }


    /**
     * Retires every earlier digester row for this address and port to 'x', then inserts a fresh
     * 'p' row and returns its id. Retiring first keeps the status != 'x' lookups in
     * updatePlanStepInvDg matching only the new row; reversing the order would retire the new row
     * as well.
     */
    static public int getSeqNumDg(String ipaddr, int port)
    {
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();

        String qry = "UPDATE dg_instance SET status = 'x' WHERE ip_addr_txt = ? AND port = ?";
        tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.VARCHAR, ipaddr ));
        tv.add(new TypeValue(java.sql.Types.INTEGER, port));
        DBAccess.update(qry, tv);

        Integer dgInstanceId = DBAccess.getNextSeq("dg_instance", "dg_instance_id");

        qry = "INSERT INTO dg_instance (dg_instance_id, ip_addr_txt, port, status) VALUES (?,?,?, 'p')";
        tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, dgInstanceId));
        tv.add(new TypeValue(java.sql.Types.VARCHAR, ipaddr ));
        tv.add(new TypeValue(java.sql.Types.INTEGER, port));
        DBAccess.insert(qry, tv);

        return dgInstanceId;
    }

    /**
     * Harvester counterpart of getSeqNumDg. The scalar subqueries in insertPlanStepInv,
     * updatePlanStepInv and selectRunningStepsCount expect at most one non-'x' row per address and
     * port, which this retire-then-insert order keeps.
     */
    static public int getSeqNum(String ipaddr, int port)
    {
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();

        String qry = "UPDATE hv_instance SET status = 'x' WHERE ip_addr_txt = ? AND port = ?";
        tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.VARCHAR, ipaddr ));
        tv.add(new TypeValue(java.sql.Types.INTEGER, port));
        DBAccess.update(qry, tv);

        Integer hvInstanceId = DBAccess.getNextSeq("hv_instance", "hv_instance_id");

        qry = "INSERT INTO hv_instance (hv_instance_id, ip_addr_txt, port, status) VALUES (?,?,?, 'p')";
        tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, hvInstanceId));
        tv.add(new TypeValue(java.sql.Types.VARCHAR, ipaddr ));
        tv.add(new TypeValue(java.sql.Types.INTEGER, port));
        DBAccess.insert(qry, tv);

        return hvInstanceId;
    }

    /**
     * Marks the step busy and stamps start_time without checking whether it was already busy.
     */
    static public void updatePlanStep(int planStepId)
    {
        String qry = "UPDATE plan_step "
                +" SET busy = 'true', start_time = now() "
                +"WHERE plan_step_id = ?";

        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepId));
        DBAccess.update(qry, tv, null);
    }

    /**
     * Reads the current flag first and writes only when it differs; a missing step leads to no
     * update.
     */
    static public void updatePlanStepBusy(int planStepId, boolean busy)
    {
        String qry1 = "SELECT busy FROM plan_step WHERE plan_step_id = " + planStepId;
        String qry = "UPDATE plan_step SET busy = ? WHERE plan_step_id = ?";

        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.BOOLEAN, busy ));
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepId));

        CachedRowSet crs = DBAccess.select(qry1);
        try
        {
            if( crs.next() )
            {
                boolean isBusy = crs.getBoolean("busy");

                if( isBusy != busy)
                {
                    DBAccess.update(qry, tv, null);
                }
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
    }

    /**
     * Sets busy and last_status_changed unconditionally; the ReturnRows variant below adds the
     * not-busy guard.
     */
    static public void updatePlanStepWithStatusTime(int planStepId)
    {
        String qry = "UPDATE plan_step "
                +"SET busy = 'true', last_status_changed = now() "
                +"WHERE plan_step_id = ?";

        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepId));
        DBAccess.update(qry, tv, null);
    }

    /**
     * The busy='false' condition makes the row change only when no one else has already set it
     * busy, so the value returned from DBAccess.update lets a caller tell whether this call
     * claimed the step.
     */
    static public int updatePlanStepWithStatusTimeReturnRows(int planStepId)
    {
        String qry = "UPDATE plan_step "
                +"SET busy = 'true', last_status_changed = now() "
                +"WHERE plan_step_id = ? AND busy='false'";

        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepId));
        return DBAccess.update(qry, tv, null);
    }

    /**
     * Moves the invocation to 'h' and attaches the live digester at this address and port; the
     * subquery yields NULL when no non-'x' row exists.
     */
    static public void updatePlanStepInvDg(Integer planStepId, String ipAddr, Integer port, Integer planStepInvId)
    {
        String qry = "UPDATE plan_step_inv "
            +"SET status='h', dg_instance_id=(Select dg_instance_id FROM dg_instance WHERE ip_addr_txt=? AND port=? AND status != 'x')"
            +" WHERE plan_step_inv_id=?";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.VARCHAR,ipAddr));
        tv.add(new TypeValue(java.sql.Types.INTEGER,port));
        tv.add(new TypeValue(java.sql.Types.INTEGER,planStepInvId));
        DBAccess.update(qry, tv);

    }

    /**
     * Opens an invocation in status 'p' started now, attached to the live harvester at this
     * address and port, or NULL if none is live. The id is taken from the sequence first so it can
     * be returned.
     */
    static public Integer insertPlanStepInv(Integer planStepId, String ipAddr, Integer port)
    {
        Integer nextSeq = DBAccess.getNextSeq("plan_step_inv", "plan_step_inv_id");
        String qry = "INSERT INTO plan_step_inv "
            + " (plan_step_inv_id, plan_step_id, status, start_time, hv_instance_id) "
            + "VALUES (?,?,?, now(), (Select hv_instance_id FROM hv_instance WHERE ip_addr_txt = ? AND port = ? AND status != 'x'))";

        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, nextSeq));
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepId));
        tv.add(new TypeValue(java.sql.Types.VARCHAR, "p"));
        tv.add(new TypeValue(java.sql.Types.VARCHAR, ipAddr));
        tv.add(new TypeValue(java.sql.Types.INTEGER,port));
        DBAccess.insert(qry, tv);
        return nextSeq;
    }

    /**
     * Reassigns an existing invocation to the live harvester at this address and port and puts it
     * back in 'p'.
     */
    static public void updatePlanStepInv(Integer invStep, String ipAddr, Integer port)
    {
        String qry = "UPDATE plan_step_inv "
            + " SET status = 'p', hv_instance_id = (Select hv_instance_id FROM hv_instance WHERE ip_addr_txt = ? AND port = ? AND status != 'x') "
            +" WHERE plan_step_inv_id = ?";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.VARCHAR,ipAddr));
        tv.add(new TypeValue(java.sql.Types.INTEGER,port));
        tv.add(new TypeValue(java.sql.Types.INTEGER,invStep));
        DBAccess.update(qry, tv);
    }


    /**
     * Returns every column of every plan for the v_wrapper, converted row by row by
     * StructureManip.crs2ArrayList.
     */
    static public List<ArrayList<NameValue>> selectPlansByVW(int vwId)
    {
        String qry = "SELECT * "
        +"FROM plan "
        +"WHERE v_wrapper_id = " + vwId;

        CachedRowSet crs = DBAccess.select(qry);

        return(StructureManip.crs2ArrayList(crs));
    }


    /**
     * Counts invocations still in 'p' for the live harvester at this address and port. count(*)
     * has no alias here, so the value is read by column index 1.
     */
    static public int selectRunningStepsCount(String ipaddr, int port)
    {
        String qry =
            "SELECT count(*) "
            +"FROM plan_step_inv "
            +" WHERE hv_instance_id = (Select hv_instance_id FROM hv_instance WHERE ip_addr_txt = ? AND port = ? AND status != 'x') "
            +" and status = 'p'"
            ;

        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.VARCHAR,ipaddr));
        tv.add(new TypeValue(java.sql.Types.INTEGER,port));

        int numOfJobs = 0;
        CachedRowSet crs = DBAccess.select(qry, tv);

        try
        {
            if(crs.next())
            {
                numOfJobs = crs.getInt(1);
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
        return numOfJobs;
    }


    /**
     * Counts steps that are both busy and in status 'p'; stays null only if no row comes back.
     */
    static public Integer selectNumOfJobsFromPS()
    {
        Integer retval = null;

        String qry = "select count(*) as tot from plan_step where busy = 'true' AND status = 'p'";

        CachedRowSet crs = DBAccess.select(qry);
        try
        {
            if ( crs.next() )
            {
                retval = crs.getInt("tot");
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }

        return retval;
    }


    /**
     * Counts runnable queued steps: status 'p', not busy, and either never failed or last failed
     * over a minute ago. The inner joins also drop steps whose v_wrapper or signature row is
     * missing.
     */
    static public Integer selectNumStepsInQueue()
    {
        Integer retval = null;

        StringBuffer qry = new StringBuffer();
        qry.append("SELECT count(ps.plan_step_id) as tot ");
        qry.append("FROM plan_step ps JOIN v_wrappers vw ON ps.v_Wrapper_id = vw.v_wrapper_id JOIN winvsig w ON w.winvsig_id = ps.winvsig_id ");
        qry.append("WHERE ps.status = 'p' ");
        qry.append("AND ((last_time_failed IS NULL) OR (last_time_failed < now() - (1 * INTERVAL '1 minute'))) ");
        qry.append("AND busy = 'false' ");

        CachedRowSet crs = DBAccess.select(qry);

        try
        {
            if ( crs.next() )
            {
                retval = crs.getInt("tot");
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }

        return retval;
    }


    /**
     * Returns the distinct v_wrapper rows behind the same runnable-step filter as
     * selectNumStepsInQueue, ordered by site_review_id, for the caller to read.
     */
    static public CachedRowSet selectVWsInQueue()
    {
        StringBuffer qry = new StringBuffer();
        qry.append("SELECT distinct vw.* ");
        qry.append("FROM plan_step ps JOIN v_wrappers vw ON ps.v_wrapper_id = vw.v_wrapper_id JOIN winvsig w ON w.winvsig_id = ps.winvsig_id ");
        qry.append("WHERE ps.status = 'p' ");
        qry.append("AND ((last_time_failed IS NULL) OR (last_time_failed < now() - (1 * INTERVAL '1 minute'))) ");
        qry.append("AND busy = 'false' ORDER BY site_review_id");

        CachedRowSet crs = DBAccess.select(qry);

        return crs;
    }


    /**
     * Builds status lines for display, some with HTML markup: queued steps and sites, abandoned
     * steps, running counts from plan_step and from plan_step_inv, inactive harvesters when any
     * exist, then one line per harvester. Each count is a separate query, so the figures may come
     * from slightly different moments, and a null count prints as "null".
     */
    static public List<String> getQueueInfo()
    {
        ArrayList<String> retval = new ArrayList<String>();

        Integer totFromPS = selectNumOfJobsFromPS();
        Integer totFromPSI = selectRunningStepsCountFromPSI();
        CachedRowSet crs = selectNumJobsFromPSIByHvInstance();
        Integer totSites = selectNumSitesInQueue();
        Integer totSteps = selectNumStepsInQueue();
        Integer numAbandonSteps = selectNumAbandonedStepsInQueue();

        ArrayList<Integer> deadHvs = selectInactiveHarvesters();

        retval.add(totSteps + " steps in queue from <a href='/cms/action/apps/qstepsrunning?showVwInfo=true'>" + totSites + " distinct sites</a>");
        retval.add(numAbandonSteps + " abandoned steps in queue. <a href='/cms/action/apps/qstepsrunning?showHarvesterInfo=true&fixAban=true'>Fix them</a>");
        retval.add(totFromPS + " steps running according to plan_step");
        retval.add(totFromPSI + " steps running according to plan_step_inv");

        if (deadHvs.size() > 0)
        {
            retval.add("Inactive harvester ids exist " +
                    "(<a href='/cms/services/com/welvotia/engine/services/Info/closeInactiveHVSteps'>remove</a>): " +
                            deadHvs);
        }

        try
        {
            while(crs.next())
            {
                int tot = crs.getInt("tot");
                int hv = crs.getInt("hv_instance_id");

                retval.add("**"+ tot+" steps running from hv_instance_id "+hv+".");
            }
        }
        catch ( SQLException e )
        {
            throw new DBRTException(e);
        }

        return retval;
    }


    /**
     * Sets to 'xp' every step still in 'p' whose plan is no longer 'p'; it uses the same predicate
     * that selectNumAbandonedStepsInQueue counts.
     */
    static public void updateAbandonedSteps()
    {
        String update = "UPDATE plan_step SET status = 'xp' " +
                        "WHERE plan_step_id IN " +
                        "(SELECT ps.plan_step_id FROM plan_step ps " +
                        "JOIN plan p ON ps.plan_id = p.plan_id " +
                        "WHERE p.status != 'p' " +
                        "AND ps.status = 'p')";

        DBAccess.update(update);
    }

    /**
     * Counts the steps updateAbandonedSteps would change; the count is shown in getQueueInfo.
     */
    private static Integer selectNumAbandonedStepsInQueue()
    {
        String qry = "SELECT count(ps.plan_step_id) as count FROM plan_step ps "+
                     "JOIN plan p ON ps.plan_id = p.plan_id "+
                     "WHERE p.status != 'p' "+
                     "AND ps.status = 'p'";

        CachedRowSet crs = DBAccess.select(qry);

        Integer retval = null;

        try
        {
            if (crs.next())
            {
                retval = crs.getInt("count");
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }

        return retval;
    }


    /**
     * Counts distinct sites among runnable queued steps, with the same filter as
     * selectNumStepsInQueue.
     */
    static public Integer selectNumSitesInQueue()
    {
        Integer retval = null;

        StringBuffer qry = new StringBuffer();
        qry.append("SELECT count(distinct vw.site_review_id) as tot ");
        qry.append("FROM plan_step ps JOIN v_wrappers vw ON ps.v_Wrapper_id = vw.v_wrapper_id JOIN winvsig w ON w.winvsig_id = ps.winvsig_id ");
        qry.append("WHERE ps.status = 'p' ");
        qry.append("AND ((last_time_failed IS NULL) OR (last_time_failed < now() - (1 * INTERVAL '1 minute'))) ");
        qry.append("AND busy = 'false' ");

        CachedRowSet crs = DBAccess.select(qry);

        try
        {
            if ( crs.next() )
            {
                retval = crs.getInt("tot");
            }
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }

        return retval;
    }


    /**
     * Groups running invocations by harvester with their count, latest start and time since then;
     * getQueueInfo reads only the count and the harvester id.
     */
    static public CachedRowSet selectNumJobsFromPSIByHvInstance()
    {
        StringBuffer qry = new StringBuffer();
        qry.append("SELECT count(plan_step_inv_id) as tot, hv_instance_id, max(start_time) as last_start, now()-max(start_time) as last_start_interval FROM plan_step_inv ");
        qry.append("WHERE status = 'p' GROUP BY hv_instance_id");

        return DBAccess.select(qry);
    }


    /**
     * Counts invocations still in status 'p', whatever the state of their steps.
     */
    static public Integer selectRunningStepsCountFromPSI()
    {
        Integer retval = null;
        String qry = "select count(*) as tot from plan_step_inv where status = 'p'";

        CachedRowSet crs = DBAccess.select(qry);

        try
        {
            if ( crs.next() )
            {
                retval = crs.getInt("tot");
            }
        }
        catch (SQLException e)
        {
           throw new DBRTException(e);
        }

        return retval;
    }


    /**
     * Lists busy steps in status 'p' with site domain, v_wrapper name and argument text, newest
     * plan first.
     */
    static public CachedRowSet selectRunningStepsFromPSI()
    {
        StringBuffer qry = new StringBuffer();
        qry.append("SELECT s.domain_name, vw.friendly_name as vw_name, vw.v_wrapper_id, ws.arg_list_txt, vw.status_code, ps.winvsig_id, ps.plan_step_id, ps.plan_id, ps.start_time, ps.end_time ");
        qry.append("FROM plan_step ps JOIN winvsig ws ON ps.winvsig_id = ws.winvsig_id ");
        qry.append("JOIN v_wrappers vw ON ps.v_wrapper_id = vw.v_wrapper_id JOIN site_review sr ON vw.site_review_id = sr.site_review_id ");
        qry.append("JOIN sites s ON s.site_id = sr.site_id ");
        qry.append("WHERE ps.busy = 'true' and ps.status = 'p' ORDER BY ps.plan_id desc");

        return DBAccess.select(qry);
    }

    /**
     * Same listing as selectRunningStepsFromPSI but for busy steps in status 'h'.
     */
    static public CachedRowSet selectDigestingStepsFromPSI()
    {
        StringBuffer qry = new StringBuffer();
        qry.append("SELECT s.domain_name, vw.friendly_name as vw_name, vw.v_wrapper_id, ws.arg_list_txt, vw.status_code, ps.winvsig_id, ps.plan_step_id, ps.plan_id, ps.start_time, ps.end_time ");
        qry.append("FROM plan_step ps JOIN winvsig ws ON ps.winvsig_id = ws.winvsig_id ");
        qry.append("JOIN v_wrappers vw ON ps.v_wrapper_id = vw.v_wrapper_id JOIN site_review sr ON vw.site_review_id = sr.site_review_id ");
        qry.append("JOIN sites s ON s.site_id = sr.site_id ");
        qry.append("WHERE ps.busy = 'true' and ps.status = 'h' ORDER BY ps.plan_id desc");

        return DBAccess.select(qry);
    }

    /**
     * Picks up to numOfJobs steps to run and returns row maps with a parallel list of invocation
     * ids. Rows come from one step id, from single-threaded crawls, or from the priority search,
     * in that order of precedence. With doExec each accepted step is marked busy and gets an
     * invocation; without it no invocation is made and ids are null. Being synchronized serializes
     * callers in this JVM only.
     */
    static synchronized public Pair<List<Map<String, Object>>, List<Integer>> selectNextSteps(String ipaddr, int port, 
                                                                                              boolean doExec, 
            int numOfJobs, int minPriority, 
            Integer planStepIdToExec, boolean singleThreaded)
    {
        List<Integer> list = new ArrayList<Integer>();
        StringBuffer qry = new StringBuffer();
        CachedRowSet crs = null;
        // This select is run only when planStepIdToExec is given; the other two branches build
        // their own queries.
        qry.append("SELECT ");
        qry.append(" vw.site_review_id, priority, ps.plan_id, ps.plan_Step_id, ");
        qry.append(" vw.v_wrapper_id, category_id, location_id, timerange_Start, timerange_end, arg_list, ");
        qry.append(" p.type ");
        qry.append("FROM plan_step ps ");
        qry.append("JOIN plan p ON p.plan_id = ps.plan_id ");
        qry.append("JOIN v_wrappers vw ON ps.v_Wrapper_id = vw.v_wrapper_id ");
        qry.append("JOIN winvsig w ON w.winvsig_id = ps.winvsig_id ");
        qry.append("WHERE ");
        if (planStepIdToExec!=null) 
        {
            qry.append("ps.plan_step_id = ");
            qry.append(planStepIdToExec);
            try
            {
                crs = DBAccess.select(qry);
            }
            catch (Exception e){ throw new DBRTException(e); }
        }
        else if(singleThreaded){
            crs = getPriorityStepsSingleThreaded();
        }
        else
        {
            crs = getPrioritySteps(minPriority);
        }
        List<Integer> planStepIds = new ArrayList<Integer>();
        List<Map<String, Object>> lis = new ArrayList<Map<String, Object>>();
        Map<Integer,Integer> distinctSite = new HashMap<Integer,Integer>();
        
        try
        {
            if (crs != null)
            {
                // The size check bounds only steps accepted with doExec; without doExec
                // planStepIds stays empty, so every row within the per-site cap is returned.
                while ( crs.next() && planStepIds.size()<numOfJobs)
                {
                    int siteReviewId = crs.getInt("site_review_id");
                    Integer planSId =  crs.getInt("plan_step_id");
                    Integer freq = distinctSite.get(siteReviewId);
                    if(freq==null)freq = 0;
                    freq++;
                    distinctSite.put(siteReviewId, freq);
                    // At most ten rows per site_review_id are considered in one call; an eleventh
                    // row from the same site is skipped. Busy rows that are skipped still count
                    // toward the ten.
                    if(freq<11)
                    {
	                    Integer planStepInvId = null;
	                    //Have to set this to true if busy table doesn't exists
	                    boolean addToList = true;
	                    
		                    //1. get
		                    if(planSId!=null && doExec)
		                    {
		                    	// The busy flag is re-read because another process may have
		                    	// claimed the step after the row set was read; busy steps are left
		                    	// out of both returned lists.
		                    	if(getPlanStepBusy(planSId))
		                    	{
		                    		addToList = false;
		                    	}else
		                    	{
			                    	//2.set busy
			                        updatePlanStep(planSId);
			                        //3. keep track of running plan steps
			                        planStepInvId = insertPlanStepInv(planSId, ipaddr, port);
			                        planStepIds.add(planSId);
		                    	}
		                    }
		                    if(addToList){
			                    // Appends one entry to each returned list, keeping the maps and
			                    // invocation ids index-aligned.
			                    addToList(list, crs, lis, planStepInvId);
			                }	
	            	}
                }
            }
        }
        catch (SQLException e)
        {
            // Deadlock failures are dropped silently, other read failures are logged; either way
            // the steps gathered so far are returned.
            if(!e.getMessage().toLowerCase().contains("deadlock"))
                log.error("Error while reading from row set.", e);

        }

        return new Pair<List<Map<String, Object>>, List<Integer>>(lis, list);
    }

    /**
     * Copies the needed columns of the current row into a map keyed by lower-case column names.
     * "type" is always the constant "c" and is not read from the row, so row sets from
     * getPrioritySteps, which lack a type column, work too. Time range values may be null and
     * arg_list is raw bytes.
     */
    private static void addToList(List<Integer> list, CachedRowSet crs, List<Map<String, Object>> lis,
            Integer planStepInvId) throws SQLException 
            {
                // no invocation id exists when the steps are not executed
                list.add(planStepInvId);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("type", "c");
                map.put("plan_id", crs.getInt("plan_id"));
                map.put("plan_step_id", crs.getInt("plan_step_id"));
                map.put("v_wrapper_id", crs.getInt("v_wrapper_id"));
                map.put("category_id", crs.getInt("category_id"));
                map.put("location_id", crs.getInt("location_id"));
                map.put("timerange_start", crs.getTimestamp("timerange_start"));
                map.put("timerange_end", crs.getTimestamp("timerange_end"));
                map.put("arg_list", crs.getBytes("arg_list"));
                lis.add(map);
            }

    /**
     * Returns steps of single-threaded crawls that are not busy, in 'p' plans, from sites with no
     * invocation currently in 'p'. DISTINCT ON keeps one row per site, and with no inner ORDER BY
     * which step is kept is not fixed; the outer query orders the survivors by priority, highest
     * first.
     */
    private static CachedRowSet getPriorityStepsSingleThreaded()
    {
    	
    	
    	StringBuffer qry = new StringBuffer();
        qry.append("SELECT * FROM (");
        qry.append("SELECT ");
        qry.append(" DISTINCT ON (vw.site_review_id) vw.site_review_id, ps.priority, ps.plan_id, ps.plan_Step_id, ");
        qry.append(" vw.v_wrapper_id, category_id, location_id, timerange_Start, timerange_end, arg_list, ");
        qry.append(" p.type ");
        qry.append("FROM plan_step ps ");
        qry.append("JOIN plan p ON p.plan_id = ps.plan_id ");
        qry.append("JOIN v_wrappers vw ON ps.v_Wrapper_id = vw.v_wrapper_id ");
        qry.append("JOIN winvsig w ON w.winvsig_id = ps.winvsig_id ");
        qry.append("JOIN crawl c on c.vwid=vw.v_wrapper_id ");
        qry.append("WHERE ");
        qry.append("ps.status = 'p' AND single_threaded='t' AND busy = 'false' AND p.status = 'p' AND vw.site_review_id NOT IN ( ");
        qry.append("SELECT site_review_id FROM plan_step ps JOIN plan_step_inv psi ON ps.plan_step_id= psi.plan_step_id JOIN v_wrappers vw ON ps.v_Wrapper_id = vw.v_wrapper_id WHERE psi.status='p' ");
        qry.append("GROUP BY site_review_id HAVING count(ps.plan_step_id) > 0) ");
        qry.append(") AS foo ORDER BY priority DESC");
        
        CachedRowSet crs = DBAccess.select (qry.toString ());
        
        return crs;
    }
    
	/**
	 * Searches from the configured scheduler.maxpriority, default 5, downward and returns the
	 * first priority level that has rows, at most 30 of them. With max 5 and minPriority 2 it
	 * tries levels 4, 3 and 2 in turn. If max is not above minPriority no query runs and null is
	 * returned.
	 */
	private static CachedRowSet getPrioritySteps(int minPriority) {
		int priority = PropertyManager
				.getIntPropertyOrDefault("scheduler.maxpriority", 5);
		CachedRowSet crs = null;
		while ((crs == null || crs.size() == 0) && priority > minPriority) {
			// The decrement comes before the query, so the configured maximum itself is never
			// queried and minPriority is the last level tried.
			priority--;
			String qry = "SELECT "
					+ " vw.site_review_id, ps.priority, ps.plan_id, ps.plan_Step_id, "
					+ " vw.v_wrapper_id, category_id, location_id, timerange_Start, timerange_end, arg_list "
					+ " \t"
					+ "FROM plan_step ps "
					+ "JOIN v_wrappers vw ON ps.v_Wrapper_id = vw.v_wrapper_id "
					+ "JOIN winvsig w ON w.winvsig_id = ps.winvsig_id "
					+ "LEFT JOIN crawl c on c.vwid=vw.v_wrapper_id "
					+ " " + "WHERE (single_threaded is null OR single_threaded='f') AND ps.status = 'p' AND busy = 'false' "
					+ "AND ps.priority = " + priority + " LIMIT 30";
			try {
				crs = DBAccess.select(qry);
			} catch (Exception e) {
			    // A failed select leaves crs unchanged, so the loop moves on to the next lower
			    // level.
			    if(!e.getMessage().toLowerCase().contains("deadlock"))
				    log.error("Error while performing select: " + qry , e);

			}
		}

		return crs;
	}

    /**
     * Returns the wrapper's api_delay_mins, or null when no row exists or the value is not
     * positive; NULL reads as 0 and so also gives null.
     */
    static public Integer selectDelay(Integer vwId)
    {
        String qry = "SELECT api_delay_mins "
                    +"FROM v_wrappers vw "
                    +" JOIN wrappers w ON w.wrapper_id = vw.wrapper_id "
                    +"JOIN wrapper_metadata wmd ON wmd.wrapper_metadata_id = w.wrapper_metadata_id "
                    +"WHERE vw.v_wrapper_id = ?";

        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, vwId));

        Integer retval = null;
        CachedRowSet crs = DBAccess.select(qry, tv);

        try
        {
            if ( crs.next() )
            {
                int delay = crs.getInt("api_delay_mins");

                if (delay > 0)
                {
                    retval = new Integer(delay);
                }
            }
        }
        catch (SQLException e)
        {
             throw new DBRTException(e);
        }

        return retval;
    }


    /**
     * Applies the wrapper's own delay, or 1470 minutes when selectDelay returns null.
     */
    static public void updateStepsWithDelay(Integer vwId)
    {
        Integer defaultDelay = new Integer(1470);

        Integer delay = selectDelay(vwId);

        if (delay != null)
        {
            updateStepsWithDelay(vwId, delay);
        }
        else
        {
            updateStepsWithDelay(vwId, defaultDelay);
        }
    }


    /**
     * Sets from_time to now plus the delay for every step of the v_wrapper still in 'p'; 30
     * becomes now()+(30*INTERVAL '1 MINUTE'). Either argument null makes no change.
     */
    static public void updateStepsWithDelay(Integer vwrapperId, Integer delayInMinutes)
    {
        if ( (vwrapperId == null) || (delayInMinutes == null) )
        {
            return;
        }

        String update = "UPDATE plan_step SET from_time = (now()+(" + delayInMinutes + "*INTERVAL \'1 MINUTE\')) "
                        +"WHERE status = 'p' AND v_wrapper_id = " + vwrapperId;

        DBAccess.update(update);
    }
    
    /**
     * Returns the robots.txt Crawl-delay of the step's wrapper site in milliseconds. A missing or
     * blank url, a fetch failure (logged) or no directive yields 0.
     */
    static public long getCrawlDelay(int planStepId)
    {
    	String baseUrl = getBaseUrl(planStepId);
    	if(baseUrl == null || baseUrl.trim().equals(""))return 0;
    	String content = null;
    	try
		{
			content = getContent(baseUrl);
		}
		catch (IOException e)
		{
			LOGGER.error("Error reading from URL: " + baseUrl, e);
		}
    	long crawlDelay = parseCrawlDelay(content);
    	return crawlDelay;
    }

	private static long parseCrawlDelay(String content)
	{
		if(content==null)return 0;
		// Case-insensitive and only the first match counts; "Crawl-delay: 10" gives 10000. Only a
		// run of digits is taken, so "1.5" reads as 1 and gives 1000.
		Pattern p = Pattern.compile("(?i)Crawl-delay:\\s*(\\d+)");
		Matcher m = p.matcher(content);
		if(m.find()){
			String txt = m.group(1);
			int sec = Integer.parseInt(txt);
			return 1000*sec;
		}
		return 0;
	}

	private static String getContent(String baseUrl) throws IOException
	{
		// The path is appended to the base url as given, so a url ending in a slash produces a
		// double slash.
		URL url = new URL(baseUrl+"/robots.txt");
		URLConnection conn = url.openConnection();
		String result = null;
		BufferedReader rd = new BufferedReader(
		      new InputStreamReader(conn.getInputStream()));
	    String line;
	    StringBuffer sb = new StringBuffer();
	    try {
	    // readLine strips line terminators and the lines are joined with no separator, so the text
	    // is one run of characters.
	    while ((line = rd.readLine()) != null) {
	        sb.append(line);
	    }
	    } finally {
	    // The reader is closed even if reading fails; the IOException still reaches getCrawlDelay.
	    rd.close();
	    }
	    result  = sb.toString();
		return result;
	}

	private static String getBaseUrl(int planStepId)
	{
		// Takes the url of the wrapper the step runs; with several distinct urls only the first
		// returned is used, and null is returned when none exists or reading fails.
		String qry = "SELECT distinct url "
                +"from wrappers w "
                +"JOIN plan_step ps ON w.wrapper_id = ps.wrapper_id "
                +"WHERE plan_step_id = ? ";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        
        try
        {
            if(!crs.next())
            {
                return null;
            }
            return crs.getString("url");
        }
        catch (SQLException e)
        {
            LOGGER.error("Error while reading from database.", e);
        }
        return null;
	}

	/**
	 * Returns one step of the plan in the given status, or null when none match; with several
	 * matches and no ORDER BY, which one is returned is not fixed.
	 */
	public static Integer selectPlanStep(int planId, String status)
	{
		String qry = "SELECT plan_step_id FROM plan_step WHERE status=? AND plan_id=? LIMIT 1";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.VARCHAR, status));
        tv.add(new TypeValue(java.sql.Types.INTEGER, planId));
        CachedRowSet crs = DBAccess.select(qry, tv);
        try
        {
            if(!crs.next())
            {
                return null;
            }
            return crs.getInt("plan_step_id");
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
	}
	
	/**
	 * Returns every step id of the plan in database order; read failures are rethrown wrapped.
	 */
	public static List<Integer> selectPlanStepsForPlan(int planId)
	{
		String qry = "SELECT plan_step_id FROM plan_step WHERE plan_id=?";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planId));
        List<Integer> result = new ArrayList<Integer>();
        CachedRowSet crs = DBAccess.select(qry, tv);
        try
        {
            while(crs.next())
            {
                int planStepId = crs.getInt("plan_step_id");
                result.add(planStepId);
            }
            return result;
        }
        catch (SQLException e)
        {
            throw new DBRTException(e);
        }
	}

	/**
	 * Returns the same columns that selectNextSteps reads, plus wrapper_id, for one step, leaving
	 * the row set for the caller to read.
	 */
	public static CachedRowSet selectSinglePlanStep(int planStepId)
	{
		String qry = "SELECT "
                + " vw.site_review_id, priority, ps.plan_id, ps.plan_Step_id, "
                + " vw.v_wrapper_id, category_id, location_id, timerange_Start, timerange_end, arg_list, "
                + " p.type, vw.wrapper_id "
                + "FROM plan_step ps "
                + "JOIN plan p ON p.plan_id = ps.plan_id "
                + "JOIN v_wrappers vw ON ps.v_Wrapper_id = vw.v_wrapper_id "
                + "JOIN winvsig w ON w.winvsig_id = ps.winvsig_id "
                + "WHERE ps.plan_step_id=?";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(java.sql.Types.INTEGER, planStepId  ));
        CachedRowSet crs = DBAccess.select(qry, tv);
        return crs;
	}
}
