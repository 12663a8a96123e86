/*
 * Stores and reads crawl results, and keeps the records for plans, plan steps and step
 * invocations, all through static methods that build SQL and run it with DBAccess. When a crawl
 * step yields a result, insertResult reuses a row found by hash key and site review or inserts a
 * new one with its properties and wrapper link. A reused row in status 'h' is first switched to
 * 'p', and every path records a plan_step_result row. Finishing an invocation flows through
 * updateCacheEndDate, then updatePlanStepStatus, then updatePlanEndDateIfCompleted, which ends the
 * plan and computes sampled statistics once every step is counted. Other helpers build SQL
 * fragments for location and date filters, and extractResult turns one joined row into a Result
 * with its facets. The class also serves as the row initializer DatabaseUtil uses for getResult
 * and getResults.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.AffiliateActionFacet;
import com.welvotia.database.containers.Artist;
import com.welvotia.database.containers.ArtistFacet;
import com.welvotia.database.containers.DateTimeFacet;
import com.welvotia.database.containers.DomainFacet;
import com.welvotia.database.containers.Facet;
import com.welvotia.database.containers.KnownFacets;
import com.welvotia.database.containers.LocationFacet;
import com.welvotia.database.containers.OverallRating;
import com.welvotia.database.containers.OverallRatingFacet;
import com.welvotia.database.containers.PriceFacet;
import com.welvotia.database.containers.PriceRatingFacet;
import com.welvotia.database.containers.Property;
import com.welvotia.database.containers.Result;
import com.welvotia.database.containers.StringValueFacet;
import com.welvotia.database.containers.Venue;
import com.welvotia.database.containers.VenueFacet;
import com.welvotia.database.util.DatabaseUtil;
import com.welvotia.database.util.FacetUtil;
import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.PropertyManager;
import com.welvotia.util.containers.Affiliate;
import com.welvotia.util.containers.AffiliateAction;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.Location;
import com.welvotia.util.containers.NameValue;
import com.welvotia.util.containers.Pair;
import com.welvotia.util.containers.Price;
import com.welvotia.util.containers.PriceRange;
import com.welvotia.util.containers.ResultProps;
import com.welvotia.util.containers.TimePoint;
import com.welvotia.util.containers.TimeRange;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.sql.RowSet;
import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Instances hold no state. One is created only to be passed as the row initializer to
 * DatabaseUtil; every other member is static.
 */
public final class DBResult implements DatabaseUtil.IDBInitializer<Result> {

	 static Logger log = LogManager.getLogger(DBResult.class);

	/**
	 * Caps the rows the user-query fragments return through their LIMIT clause. It is read once at
	 * class load from the num.select_results property and is 300 when that property is unset.
	 */
	private static final int NO_OF_RESULTS_FROM_CACHE = PropertyManager.getIntPropertyOrDefault("num.select_results",300);
	/**
	 * These three constants bound how many results insertPlanStats reads to average property
	 * counts: five percent of the plan's results, at least RESULT_SAMPLE_NUM and at most
	 * RESULT_SAMPLE_MAX.
	 */
	private static final float RESULT_SAMPLE_PCT = 0.05f;
	private static final int RESULT_SAMPLE_NUM = 500;
	private static final int RESULT_SAMPLE_MAX = 5000;
	/**
	 * Private, so only this class creates instances, as the init callback for getResult and
	 * getResults.
	 */
	private DBResult()
	{}

	/**
	 * Runs caller-supplied SQL as is, and the query must return a result_id column. A read error
	 * is logged, not thrown, and the ids gathered before it are still returned.
	 */
	public static List<Integer> selectResultIdsByQuery(String q) {
		List<Integer> results = new ArrayList<Integer>();
		CachedRowSet crs = DBAccess.select(q);
		try {
			while (crs.next()) {
				results.add(crs.getInt("result_id"));
			}
		} catch (SQLException e) {
			log.error("encountered error while trying to select resultIds using="+q, e);
		}
		return results;
	}

	/**
	 * Only a function of "max" or "min", in any letter case, yields a query, and both aggregate
	 * over results whose last_plan_id matches. An aggregate always returns one row, so when no
	 * result belongs to the plan, getInt reads the SQL NULL as 0. The method also returns 0 if
	 * reading fails.
	 */
	public static Integer selectResultIdByFunctionByPlan(String function, int lastPlanId)
	{
		int resultId=0;
		String q="";
		if(function.equalsIgnoreCase("max")) {
			q="select max(result_id) as result_id from result where last_plan_id = " + lastPlanId;
		}
		else if(function.equalsIgnoreCase("min")) {
			q="select min(result_id) as result_id from result where last_plan_id = " + lastPlanId;
		}

		CachedRowSet crs = DBAccess.select(q);
		try {
			while (crs.next()) {
				resultId = crs.getInt("result_id");
			}
		} catch (SQLException e) {
			log.error("encountered error while trying to select resultId using="+q, e);
		}

		return resultId;
	}

	public static void updateJsonHashKey(int resultId, long jsonHashKey) {
		String qry = "UPDATE result SET json_hash_key = ? WHERE result_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BIGINT, Long.valueOf(jsonHashKey)));
		tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(resultId)));
		DBAccess.update(qry, tv);
	}

	/**
	 * Returns an empty map without touching the database when the set is null or empty. Otherwise
	 * one IN query maps each found id to its status, and ids with no row are left out of the map.
	 * Read errors are logged and rethrown as DBRTException.
	 */
	public static Map<Integer, String> getResultStatusMap(Set<Integer> resultIdSet) {
		Map<Integer, String> retVal = new HashMap<Integer, String>();
		if (resultIdSet != null && resultIdSet.size() > 0) {
			final String qry = "select result_id, status from result where result_id in " + SQLStringUtil.CollectionToSQLInValues(resultIdSet);
			CachedRowSet crs = DBAccess.select(qry);
			try {
				while (crs.next()) {
					retVal.put(crs.getInt("result_id"), crs.getString("status"));

				}
			}
			catch (SQLException e) {
				log.error(e.getMessage(), e);
				throw new DBRTException(e);
			}
		}
		return retVal;
	}

	/**
	 * An unknown plan gives an empty list. Read errors are logged and rethrown as DBRTException.
	 */
	public static List<Integer> selectResultIdsByLastPlanId(int planId) {
		List<Integer> retVal = new ArrayList<Integer>();
		final String qry = "select result_id from result where last_plan_id = " + planId;
		CachedRowSet crs = DBAccess.select(qry);
		try {
			while (crs.next()) {
				retVal.add(Integer.valueOf(crs.getInt("result_id")));
			}
		}
		catch (SQLException e) {
			log.error(e.getMessage(), e);
			throw new DBRTException(e);
		}
		return retVal;
	}

	/**
	 * The time column is filled by the database's now(), not by a Java value.
	 */
	public static void recordFacetException(int v_wrapper_id, int result_id, String exception, String stack_trace, String parser_name) {
		String qry = "INSERT INTO faceting_exceptions (vwrapper_id, result_id, exception, stack_trace, parser_name, time) VALUES (?,?,?,?,?, now())";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(v_wrapper_id)));
		tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(result_id)));
		tv.add(new TypeValue(Types.VARCHAR, exception));
		tv.add(new TypeValue(Types.VARCHAR, stack_trace));
		tv.add(new TypeValue(Types.VARCHAR, parser_name));
		DBAccess.insert(qry, tv);
	}

	/**
	 * Truncates both stored times to the minute and compares them with minute-precision literals
	 * from getDateTimeStr, so seconds in the stored values do not stop a match.
	 */
	@Deprecated
	public static void deleteCacheResultDateTime(Integer resultId,
			TimeRange tr, boolean isLiveQuery) {
		String startTimeStr = getDateTimeStr(tr.getStart());
		String endTimeStr = getDateTimeStr(tr.getEnd());
		String deleteQry = "DELETE FROM rp_datetime WHERE result_id = " + resultId
		+ " AND date_trunc ('minute', start_time) =  timestamp "+ startTimeStr
		+" AND date_trunc ('minute', end_time)  = timestamp " + endTimeStr;
		DBAccess.update(deleteQry);
	}


	/**
	 * Builds a quoted year-month-day hour:minute literal with no zero padding, so a single-digit
	 * month, day, hour or minute appears as one digit. The database must accept that form when it
	 * casts the text to a timestamp.
	 */
	private static String getDateTimeStr(TimePoint tp) {
		String str = "'"+tp.getYear()+"-"+tp.getMonthOrdinal()+"-"+tp.getDay()+" "+tp.getHour()+":"+tp.getMinute()+"'";
		return str;
	}

	/**
	 * Lookups run in a fixed order. First a status 'h' row with the same hash key and site review
	 * is found and switched to 'p'. If there is none, a status 'p' row is looked up. Only when
	 * neither exists is a new row inserted, with its properties and wrapper link. A reused row
	 * gets this plan as last_plan_id and a fresh found_time. The Boolean in the returned pair is
	 * false only when an existing 'p' row was reused. siteReviewId must be non-null because it is
	 * unboxed.
	 */
	public static Pair<Integer,Boolean> insertResult(Integer invId, Integer wrapperId,Serializable rr, List<NameValue> rawProps, Integer siteReviewId, Integer planId, Integer planStepId, String planType, long resultHashKey, List<Property> props)
	{
		boolean isAwakenedResult = false;
		boolean isNewResult = true;
		Integer insertedOrAwakenedResultId = null;
		//check if exists, then awake
		insertedOrAwakenedResultId = selectExistingHibernatingResultAndAwaken(resultHashKey, siteReviewId, rawProps);
		if(insertedOrAwakenedResultId == null){
			insertedOrAwakenedResultId = selectExistingResult(resultHashKey, siteReviewId.intValue(), rawProps);
		}
		else {
			isAwakenedResult = true;
		}

		if(insertedOrAwakenedResultId == null){
			insertedOrAwakenedResultId  = insertRawResult(rawProps, siteReviewId, resultHashKey, planId,planType, props, wrapperId);
			insertPlanStepResult(invId, planStepId, insertedOrAwakenedResultId);
		}
		else {
			isNewResult = false;
			// Keeps last_plan_id pointing at the latest plan that found this result, which is the
			// column selectResultIdsByLastPlanId and selectResultIdByFunctionByPlan filter on.
			updateResultPlan(insertedOrAwakenedResultId, planId);
			insertPlanStepResult(invId, planStepId, insertedOrAwakenedResultId);
		}

		boolean isNewOrAwakenedResult = isNewResult || isAwakenedResult;
		return new Pair<Integer,Boolean>(insertedOrAwakenedResultId ,isNewOrAwakenedResult);
	}

	private static void updateResultPlan(Integer resultId, Integer planId)
	{
		String update = "UPDATE result SET last_plan_id = ?, found_time = now() WHERE result_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, planId));
		tv.add(new TypeValue(Types.INTEGER, resultId));
		DBAccess.update(update, tv);
	}

	private static void insertWrapperToResult(Integer wrapperId, Integer insertedResultId)
	{
		final String insert = "INSERT INTO wrapper_result (wrapper_id, result_id) VALUES(?, ?)";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, wrapperId));
		tv.add(new TypeValue(Types.INTEGER, insertedResultId));
		DBAccess.insert(insert, tv);
	}



	/**
	 * The id is taken from the sequence before the insert so it can be returned and used for the
	 * dependent rows. Status is 'qa' only for plan type "qa" and 'p' otherwise. Version is always
	 * 2, and random gets a fresh uniform value in [0, 1). planType must be non-null.
	 */
	private static Integer insertResult(int siteReviewId, long resultHashKey,int planId, int partnerId, String planType)
	{
		String status = "p";
		if (planType.equals("qa")) {
			status = "qa";
		}
		Integer insertedResultId = DBAccess.getNextSeq("result", "result_id");
		String insert = "INSERT INTO result (result_id, json_hash_key, version, status, site_review_id, random, last_plan_id, found_time, partner_id) VALUES(?, ?, 2, ?, ?, ?, ?, now(), ?)";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, insertedResultId));
		tv.add(new TypeValue(Types.BIGINT, Long.valueOf(resultHashKey)));
		tv.add(new TypeValue(Types.VARCHAR, status));
		tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(siteReviewId)));
		tv.add(new TypeValue(Types.DOUBLE, Double.valueOf((new Random()).nextDouble())));
		tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(planId)));
		tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(partnerId)));
		DBAccess.insert(insert, tv);
		return insertedResultId;
	}

	/**
	 * The result row is written first because the property rows and the wrapper_result link both
	 * reference its id. On this path the partner id is always 0.
	 */
	public static Integer insertRawResult(List<NameValue> rawProps, int siteReviewId, long resultHashKey,Integer planId, String planType, List<Property> props, int wrapperId)
	{
		Integer insertedResultId = insertResult(siteReviewId, resultHashKey, planId.intValue(), 0, planType);
		ResultProps rp = DBResultProps.insertResultProps(props, insertedResultId.intValue(), wrapperId);
		DBResultProps.saveResultProps(insertedResultId, rp);
		insertWrapperToResult(wrapperId, insertedResultId);
		return insertedResultId;
	}

	/**
	 * New rows start in status 'p', the only status selectDomainsByResult reads.
	 */
	private static void insertPlanStepResult(Integer planStepInvId, Integer planStepId, Integer insertedResultId) {
		String insert = "INSERT INTO plan_step_result (plan_step_id, result_id, status) VALUES (?, ?, 'p')";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, planStepId));
		tv.add(new TypeValue(Types.INTEGER, insertedResultId));
		DBAccess.insert(insert, tv);
	}
	
	/**
	 * The query has no ORDER BY, so when several rows share hash key, site review and status, they
	 * come back in whatever order the database returns. Read errors are rethrown as DBRTException,
	 * and the elapsed time is logged at debug level.
	 */
	public static List<Integer> selectExistingResult(long resultHashKey, int siteReviewId, String status)
	{
		long start = System.currentTimeMillis();
		List<Integer> retval = new ArrayList<Integer>();

		String qry = "SELECT result_id FROM result WHERE json_hash_key = ? and site_review_id = ? AND status = ?";

		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BIGINT, Long.valueOf(resultHashKey)));
		tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(siteReviewId)));
		tv.add(new TypeValue(Types.VARCHAR, status));

		CachedRowSet crs = DBAccess.select(qry, tv);

		try {
			while (crs.next()) {
				retval.add(crs.getInt("result_id"));
			}
		}catch (SQLException sqle) {
			throw new DBRTException(sqle);
		}
		log.debug("ALEXDEBUG: selectExistingResult in "+(System.currentTimeMillis()-start)+"ms");

		return retval;
	}

	/**
	 * Takes the first id among the status 'p' matches, or null when there are none.
	 */
	private static Integer selectExistingResult(long resultHashKey, int siteReviewId, List<NameValue> rawProps)
	{
		List<Integer> matchingResults = selectExistingResult(resultHashKey, siteReviewId, "p");
		Integer matchingResultId = matchingResults.size()==0 ? null : matchingResults.get(0);
		return matchingResultId;
	}

	/**
	 * Takes the first status 'h' match and, if there is one, sets it to 'p' through
	 * updateResultStatus, which writes to the "masterdb" target.
	 */
	private static Integer selectExistingHibernatingResultAndAwaken(long resultHashKey, int siteReviewId,  List<NameValue> rawProps)
	{
		List<Integer> matchingResults = selectExistingResult(resultHashKey, siteReviewId, "h");
		Integer matchingResultId = matchingResults.size()==0 ? null : matchingResults.get(0);
		if(matchingResultId!=null) {
			updateResultStatus(matchingResultId, "p");
		}
		return matchingResultId;
	}

	public static void deleteDTimeProblem(int resultId) {
		String delete = "DELETE FROM dtime_problems WHERE result_id = "  + resultId;
		DBAccess.update(delete);
	}

	/**
	 * Inserts the same start and end pair into rp_datetime, and for live queries also into
	 * ri_datetime, reusing one parameter list for both statements. It always returns null.
	 */
	@Deprecated
	public static Integer insertCacheResultDateTime(Integer resultId, TimeRange value, boolean isLiveQuery) {
		Integer retval = null;

		final String insertWrite = "INSERT INTO rp_datetime (result_id, start_time, end_time) VALUES (?, ?, ?)";

		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		tv.add(new TypeValue(Types.TIMESTAMP, new Timestamp(value.getStart().getTimeInMillis())));
		tv.add(new TypeValue(Types.TIMESTAMP, new Timestamp(value.getEnd().getTimeInMillis())));
		log.debug(resultId+" inserted cr_date_time start:"+value.getStart()+" end: "+value.getEnd());
		DBAccess.insert(insertWrite, tv);
		if(isLiveQuery) {
			final String insertRead = "INSERT INTO ri_datetime (result_id, start_time, end_time) VALUES (?, ?, ?)";
			DBAccess.insert(insertRead, tv);
		}
		return retval;
	}

	/**
	 * Finishes the invocation with status "d".
	 */
	public static void updateCacheEndDate(Integer planStepInvId, int numHTTPRequests, String exMsg, Integer planId, Integer planStepId)
	{
		updateCacheEndDate(planStepInvId, numHTTPRequests, exMsg, planId, planStepId, "d");
	}

	/**
	 * Closes a plan step invocation, then updates its step and its plan. exMsg counts as an
	 * exception only when it is non-null and non-empty. A numHTTPRequests of -1 leaves
	 * num_http_requests untouched; any other value is stored. The step is marked not busy before
	 * its status is decided. The step's winvsig and wrapper are read so that a failure can look up
	 * the last successful invocation. planStepInvId must not be null.
	 */
	public static void updateCacheEndDate(Integer planStepInvId, int numHTTPRequests, String exMsg, Integer planId, Integer planStepId, String status)
	{
		if (planStepInvId == null) {
			throw new IllegalArgumentException("invalid arg on updateCacheEndDate");
		}
		boolean hadException = false;
		if (exMsg != null && !exMsg.equals("")) {
			hadException = true;
		}
		else {
			hadException = false;
		}

		String qry = "";

		if (numHTTPRequests == -1) {
			qry = "UPDATE plan_step_inv SET end_time = now(), status = ?, had_exception = ?, exception_text = ? WHERE plan_step_inv_id = ?";
			ArrayList<TypeValue> tv1 = new ArrayList<TypeValue>();
			tv1.add(new TypeValue(Types.VARCHAR, status));
			tv1.add(new TypeValue(Types.BOOLEAN, Boolean.valueOf(hadException)));
			tv1.add(new TypeValue(Types.VARCHAR, exMsg));
			tv1.add(new TypeValue(Types.INTEGER, planStepInvId));
			DBAccess.update(qry, tv1);
		}
		else {
			qry = "UPDATE plan_step_inv SET end_time = now(), status = ?, had_exception = ?, exception_text = ?, num_http_requests = ? WHERE plan_step_inv_id = ?";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.VARCHAR, status));
			tv.add(new TypeValue(Types.BOOLEAN, Boolean.valueOf(hadException)));
			tv.add(new TypeValue(Types.VARCHAR, exMsg));
			tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(numHTTPRequests)));
			tv.add(new TypeValue(Types.INTEGER, planStepInvId));
			DBAccess.update(qry, tv);
		}
		qry = "UPDATE plan_step SET busy = 'false' WHERE plan_step_id = " + planStepId;
		DBAccess.update(qry);

		String select = "SELECT winvsig_id, wrapper_id FROM plan_step_inv psi join plan_step ps ON ps.plan_step_id = psi.plan_step_id where plan_step_inv_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, planStepInvId));
		CachedRowSet crs = DBAccess.select(select, tv);
		Integer winvsigId = null;
		Integer wrapperId = null;
		try {
			// If several rows come back, the last one read wins. With no row, both ids stay null.
			while (crs.next()) {
				winvsigId = crs.getInt("winvsig_id");
				wrapperId = crs.getInt("wrapper_id");
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}

		// Without an exception, status "h" is passed on to the step; any other status is replaced
		// with "d" by the four-argument overload.
		if (!hadException) {
			if (status.equals("h")) { 

					updatePlanStepStatus(planStepInvId, planId, planStepId, hadException, false, status);
				}
			else {
				updatePlanStepStatus(planStepInvId, planId, planStepId, hadException);
			}

		} else { // error
			// On failure, the most recent other successful invocation of the same winvsig and
			// wrapper is picked, falling back to this invocation. The failure branch of
			// updatePlanStepStatus then counts the failure against the step.
			Integer oneToKeep = selectLastBestInv(planStepInvId, winvsigId, wrapperId);
			if (status.equals("h")) {
				updatePlanStepStatus(planStepInvId, planId, planStepId, true, false, status);
			}
			else {
				updatePlanStepStatus(oneToKeep, planId, planStepId, true);
			}
		}
	}

	/**
	 * The step status becomes "hx" when exception is true and "h" otherwise, and busy is cleared
	 * in the same update.
	 */
	public static void updatePlanStepHarvestedTime(Integer planStepId, boolean exception) {
		String qry = "UPDATE plan_step SET harvested_time = now(), status = ?, busy = ? WHERE plan_step_id=?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		String status = (exception) ? "hx" : "h";

		tv.add(new TypeValue(Types.VARCHAR, status));
		tv.add(new TypeValue(Types.BOOLEAN, Boolean.valueOf(false)));
		tv.add(new TypeValue(Types.INTEGER, planStepId));
		DBAccess.update(qry, tv);
	}

	/**
	 * COALESCE treats a null counter as 0, so the first call stores the increment itself; for
	 * example, null plus 5 gives 5. Both numbers are concatenated into the SQL text.
	 */
	public static void incNumJMSMessagesDigested(int planStepId, int increment) {
		String qry = "UPDATE plan_step SET num_jms_messages_digested = COALESCE(num_jms_messages_digested,0) + "+increment+" WHERE plan_step_id = "+planStepId;
		DBAccess.update(qry);
	}

	/**
	 * Same counter update as the two-argument form, with an increment of 1 bound as a parameter.
	 */
	public static void incNumJMSMessagesDigested(int planStepId) {
		String qry = "UPDATE plan_step SET num_jms_messages_digested = COALESCE(num_jms_messages_digested,0) + 1 WHERE plan_step_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();

		tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(planStepId)));
		DBAccess.update(qry, tv);
	}

	/**
	 * Uses isLogical false and status "d".
	 */
	public static void updatePlanStepStatus(Integer planStepInvId,
			Integer planId, Integer planStepId, boolean hadException) {
		updatePlanStepStatus(planStepInvId, planId, planStepId, hadException, false, "d");
	}

	public static void updatePlanStepStatus(Integer planStepInvId, Integer planId,
			Integer planStepId, boolean hadException, boolean isLogical) {
		updatePlanStepStatus(planStepInvId, planId, planStepId, hadException, isLogical, "d");
	}

	/**
	 * On success the step gets end_time, the given status, planStepInvId as success_winv_id and
	 * the isLogical flag. On failure num_of_failures is incremented. The third failure ends the
	 * step with the status plus "x", so "d" becomes "dx"; earlier failures clear start_time
	 * instead. Both branches then check whether the whole plan is finished.
	 */
	public static void updatePlanStepStatus(Integer planStepInvId, Integer planId, Integer planStepId, boolean hadException, boolean isLogical, String status) {
		String qry = null;
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		if (!hadException) {
			qry =  "UPDATE plan_step SET end_time = now(), status = ?, success_winv_id = ?, is_logical = ? WHERE plan_step_id = ?";
			tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.VARCHAR, status));
			tv.add(new TypeValue(Types.INTEGER, planStepInvId));
			tv.add(new TypeValue(Types.BOOLEAN, Boolean.valueOf(isLogical)));
			tv.add(new TypeValue(Types.INTEGER, planStepId));
			DBAccess.update(qry, tv);

			updatePlanEndDateIfCompleted(planId);
		}
		else {
			qry = "SELECT num_of_failures FROM plan_step where plan_step_id = " + planStepId;
			// The empty parameter list works because the step id is already written into the SQL
			// text.
			CachedRowSet crs = DBAccess.select(qry, tv);
			int numOfFailures = 0;
			try {
				// A missing row or a read error leaves the count at 0, so the update below records
				// a first failure.
				if (crs.next()) {
					numOfFailures = crs.getInt(1);
				}
			}
			catch (SQLException e) {
				log.error("Error while reading from row set.", e);

			}
			// For example, a step with 2 earlier failures reaches 3 here and meets the limit
			// below, so with status "d" it ends as "dx".
			numOfFailures++;
			qry = "UPDATE plan_step SET num_of_failures = " + numOfFailures +", last_time_failed = now()";
			if (numOfFailures >= 3) {
				qry = qry + ", end_time = now(), status = '" + status + "x'";
			}
			else {
				qry = qry + ", start_time = NULL";
			}
			qry = qry + " WHERE plan_step_id = ?";
			tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, planStepId));
			DBAccess.update(qry, tv);

			updatePlanEndDateIfCompleted(planId);
		}

	}
	
	/**
	 * Sets the plan to status 'h' once the number of steps with a harvested_time reaches the total
	 * number of steps. A plan with no steps has 0 of 0 and is also set to 'h'. A read error is
	 * logged and leaves the plan unchanged.
	 */
	public static void updatePlanStatusH(Integer planId) {
		String qry = "SELECT count(*) FROM plan_step WHERE harvested_time is not null AND plan_id=?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, planId));
		CachedRowSet crs1 = DBAccess.select(qry, tv);
		
		String qry2 = "SELECT count(*) FROM plan_step WHERE plan_id=?";
		ArrayList<TypeValue> tv2 = new ArrayList<TypeValue>();
		tv2.add(new TypeValue(Types.INTEGER, planId));
		CachedRowSet crs2 = DBAccess.select(qry2, tv2);
		
		int count1 = 0;
		int count2 = 0;
		
		try {
			if (crs1.next()) {
				count1 = crs1.getInt(1);
			}
			if (crs2.next()) {
				count2 = crs2.getInt(1);
			}
			
			if(count1 >= count2) {
		        String update = "UPDATE plan SET status='h' WHERE plan_id=?";
		        tv= new ArrayList<TypeValue>();
		        tv.add(new TypeValue(Types.INTEGER, planId));
		        DBAccess.update(update, tv);



			}
		}
		catch (SQLException e) {
			log.error("Error while reading from row set.", e);

		}
	}

	/**
	 * A plan in status "xp", in any letter case, is never touched. Otherwise, steps in status 'd'
	 * count as successes and steps in 'dx' or 'hx' count as failures. Once their sum reaches the
	 * step total, the plan ends with 'd' when no step failed and 'dx' otherwise, and its
	 * statistics are computed. For example, 5 steps with 3 in 'd' and 2 in 'hx' give 5 ≥ 5, so the
	 * plan ends as 'dx'. Steps in any other status keep the plan open, and updatePlanStatusH runs
	 * instead.
	 */
	public static void updatePlanEndDateIfCompleted(Integer planId) {
		String currentStatus = DBCrawl.getPlanStatus(planId);
		if(currentStatus.equalsIgnoreCase("xp")) return;


		String qry1 = "SELECT count(*) FROM plan_step where status = 'd' and plan_id = " + planId;
		String qry2 = "SELECT count(*) FROM plan_step where (status = 'dx' or status = 'hx') and plan_id = " + planId;

		CachedRowSet crs1 = DBAccess.select(qry1);
		CachedRowSet crs2 = DBAccess.select(qry2);

		int successfulInvoks = 0;
		int failedInvoks = 0;
		try {
			if (crs1.next()) {
				successfulInvoks = crs1.getInt(1);
				log.info("plan " + planId + " successful invokes " + successfulInvoks);
			}
			if (crs2.next()) {
				failedInvoks = crs2.getInt(1);
				log.info("plan " + planId + " failed invokes " + failedInvoks);
			}
		}
		catch (SQLException e) {
			log.error("Error while reading from row set.", e);
		}

		String qry = "SELECT count(plan_step_id) FROM plan_step where plan_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, planId));
		CachedRowSet crs3 = DBAccess.select(qry, tv);

		int numOfSteps = 0;
		try {
			if (crs3.next()) {
				numOfSteps = crs3.getInt(1);
				log.info("plan " + planId +" num steps "+numOfSteps);
			}
		}
		catch (SQLException e) {
			log.error("Error while reading from row set.", e);
		}

		if (successfulInvoks + failedInvoks >= numOfSteps) {
			if (failedInvoks == 0) {
				log.info("plan " + planId + " setting 'd'");
				qry = "UPDATE plan SET end_time = now(), status = 'd', exception='false' where plan_id = ?";
			}
			else {
				log.info("plan " + planId + " setting 'dx'");
				log.info("plan " + planId + " setting exception=true");
				qry = "UPDATE plan SET end_time = now(), status = 'dx', exception='true' where plan_id = ?";
			}
			tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, planId));
			DBAccess.update(qry, tv);

			insertPlanStats(planId);
		}
		else {
			log.info("plan " + planId + " not finished yet");
			updatePlanStatusH(planId);
		}
	}

	/**
	 * Gathers the plan's counts from DBCrawl, logging how long each takes at debug level. It then
	 * estimates the average number of properties per result from a random sample spread evenly
	 * over the plan's steps. Stored stats for the plan are deleted before the new row is inserted,
	 * so repeated calls leave one row. A plan with no results is set to "dx" after its stats are
	 * stored.
	 */
	public static void insertPlanStats(Integer planId) {
		log.debug("Plan Stats - enter - plan id: "+planId);
		long start = System.currentTimeMillis();
		int numResults = DBCrawl.getNumberResultsForPlan(planId);
		log.debug("Plan Stats - get total number of results - duration: "+(System.currentTimeMillis()-start)+" - value: "+numResults+" plan id: "+planId);

		start = System.currentTimeMillis();
		int dtProbs = DBCrawl.getNumberDateTimeProblemsForPlan(planId);
		log.debug("Plan Stats - get dt probs - duration: "+(System.currentTimeMillis()-start)+" - value: "+dtProbs+" plan id: "+planId);

		start = System.currentTimeMillis();
		int locProbs = DBCrawl.getNumberLocationProblemsForPlan(planId);
		log.debug("Plan Stats - get loc probs - duration: "+(System.currentTimeMillis()-start)+" - value: "+locProbs+" plan id: "+planId);

		start = System.currentTimeMillis();
		Timestamp startTime = DBCrawl.getPlanStartTime(planId);
		int facetExs = DBCrawl.getNumberFacetExceptionsForPlan(planId, startTime);
		log.debug("Plan Stats - get facet exs - duration: "+(System.currentTimeMillis()-start)+" - value: "+facetExs+" plan id: "+planId);

		start = System.currentTimeMillis();
		int httpReqs = DBCrawl.getNumberHTTPReqsForPlan(planId);
		log.debug("Plan Stats - get http reqs - duration: "+(System.currentTimeMillis()-start)+" - value: "+httpReqs+" plan id: "+planId);


		// Calculate sample size for sampling props per result
		int sampleSize = RESULT_SAMPLE_NUM;
		// For example, 20000 results give 1000, above the floor of 500, so 1000 is kept. 4000
		// results give 200, so 500 stays. 200000 results give 10000, which the next line cuts to
		// 5000.
		if (numResults*RESULT_SAMPLE_PCT > sampleSize) {
			sampleSize = (int)(numResults*RESULT_SAMPLE_PCT);
		}
		sampleSize = (sampleSize>RESULT_SAMPLE_MAX) ? RESULT_SAMPLE_MAX : sampleSize;
		log.debug("Plan Stats - sample size: "+sampleSize+" plan id: "+planId);

		// Calculate sampling rate of each plan step
		int numSteps = DBCrawl.getNumberStepsForPlan(planId);
		// This is integer division: a sample of 1000 over 3 steps asks each step for 333 results,
		// so the planned total can fall a little below sampleSize.
		final int samplePerStep = sampleSize / numSteps;
		log.debug("Plan Stats - sample size per step: "+samplePerStep+" plan id: "+planId);

		List<Integer> planStepIds = DBCrawl.getPlanStepsForPlan(planId);
		List<Integer> sample = new ArrayList<Integer>();
		for (Integer planStepId : planStepIds) {
			List<Integer> stepSample = DBCrawl.getRandomResultsForPlanStep(planStepId, samplePerStep);
			log.debug("Plan Stats - retrieved "+stepSample.size()+" random results from plan step: "+planStepId);
			sample.addAll(stepSample);
		}

		int totalProps = 0;
		start = System.currentTimeMillis();
		int numResultsForProps = 0;
		for (Integer resultId : sample) {
			ResultProps rp = DBResultProps.getResultProps(resultId);
			// Results with no stored properties are skipped and left out of the divisor, so they
			// do not lower the average.
			if (rp != null) {
				int numProps = rp.getNames().size();
				totalProps += numProps;
				numResultsForProps++;
			}
		}
		double avgProps = ((double)totalProps)/numResultsForProps;

		log.debug("Plan Stats - calculate avg props - duration: "+(System.currentTimeMillis()-start)+" - value: "+avgProps+" plan id: "+planId);

		DBPlanStats.deletePlanStats(planId);
		DBPlanStats.insertPlanStats(planId, numResults, httpReqs, dtProbs, locProbs, facetExs, avgProps);

		if (numResults <= 0) {
			log.debug("Plan Stats - found 0 results, setting status to 'dx' - plan id: "+planId);
			DBCrawl.setPlanStatus(planId, "dx");
		}
	}

	/**
	 * Finds the latest other invocation of the same winvsig and wrapper that ended in status 'd'
	 * without an exception, ordered by end_time. When none exists, the given invocation itself is
	 * returned.
	 */
	private static Integer selectLastBestInv(Integer planStepInv,
			Integer winvsigId, Integer wrapperId) {
		Integer retval = null;

		String s = "SELECT psi.plan_step_inv_id FROM plan_step_inv psi JOIN plan_step ps ON ps.plan_step_id = psi.plan_step_id "
			+ " JOIN winvsig ws ON ps.winvsig_id = ws.winvsig_id"
			+ " WHERE psi.plan_step_inv_id != ? "
			+ " AND psi.status = 'd' AND psi.had_exception = 'FALSE' and psi.end_time IS NOT NULL and ps.winvsig_id = ? AND ps.wrapper_id = ?"
			+ " ORDER BY psi.end_time DESC LIMIT 1";

		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, planStepInv));
		tv.add(new TypeValue(Types.INTEGER, winvsigId));
		tv.add(new TypeValue(Types.INTEGER, wrapperId));
		CachedRowSet crs = DBAccess.select(s, tv);

		try {
			if (crs.next()) {
				retval = crs.getInt("plan_step_inv_id");
			}
		} catch (SQLException e) {
			throw new DBRTException(e);
		}

		if (retval == null) { // there's no previous best, so return this one
			retval = planStepInv;
		}
		return retval;
	}

	/**
	 * Adds a leading AND so the predicate can be appended to an existing WHERE clause.
	 */
	public static String createLocationPredForUserQuerySelection(Location location, int radius) {
		String locationPred = getLocationResultSelectPred(location);
		return " AND " + locationPred;
	}

	/**
	 * Returns a bare predicate with no leading AND, chosen by location type. STATE compares the
	 * state column as a SQL literal. COUNTRY only requires both coordinates to be present.
	 * BOUNDING_BOX uses the two corners. REGION, NEIGHBORHOOD and every other type use a square of
	 * fixed half-width around the center, with strict bounds.
	 */
	public static String getLocationResultSelectPred(Location location) {
		String locationPred;
		if(location.getType().equals(Location.LocationType.STATE)) {
			// Each single quote is doubled so the value stays inside its SQL string literal; a
			// state containing an apostrophe still forms one literal.
			locationPred = " state = '" + StringUtils.replace(location.getState(), "'", "''") + "'";
		} 
		else if(location.getType().equals(Location.LocationType.REGION)) {
			double diff = 0.712;
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
		 	locationPred =" latitude >"+(latitude-diff)+" AND latitude <"+(latitude+diff)+" AND "+
		 	              "longitude>"+(longitude-diff)+" AND longitude<"+(longitude+diff);
		}
		else if(location.getType().equals(Location.LocationType.NEIGHBORHOOD)) {
			// For example, a neighborhood centered at latitude 40.0 accepts latitudes strictly
			// between 39.9765 and 40.0235, and the same half-width is applied to longitude.
			double latLonDiff = 0.0235;
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
		 	locationPred =" latitude >"+(latitude-latLonDiff)+" AND latitude <"+(latitude+latLonDiff)+" AND "+
		 	              "longitude>"+(longitude-latLonDiff)+" AND longitude<"+(longitude+latLonDiff);
		}
		else if(location.getType().equals(Location.LocationType.COUNTRY)) {
			locationPred = " latitude is NOT NULL and longitude is NOT NULL ";
		}
		else if (location.getType().equals(Location.LocationType.BOUNDING_BOX)) {
            locationPred = " latitude >" + location.getBottomLeftLatitude() + " AND latitude <" + location.getTopRightLatitude() + " AND " +
                    "longitude>"+ location.getBottomLeftLongitude() + " AND longitude<" + location.getTopRightLongitude();
		    
		} else {
			// this is city, state or centroid
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
		 	locationPred =" latitude >"+ (latitude-0.356) +" AND latitude <"+ (latitude+ 0.356)+" AND "+
		 	              "longitude>"   + (longitude-0.356)  +" AND longitude<"   + (longitude+ 0.356);
		}
		
		return locationPred;
	}

	/**
	 * Builds a date filter with a leading AND. When timeSensitive is false, rows with
	 * time_sensitive 'f' always pass, and time-sensitive rows must overlap the range, or end today
	 * or later when there is no range. When timeSensitive is true, only time-sensitive rows pass,
	 * under the same test. isCityLevel does not change the text produced.
	 */
	public static String createDateTimePred(TimeRange dates, boolean timeSensitive, boolean isCityLevel) {
		String DATE_FORMAT_NOW = "MM-dd-yyyy";
		Calendar cal = Calendar.getInstance();
		// Only the date part is formatted below, so clearing the hour and minute has no effect on
		// the output.
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);

		if (!timeSensitive) {
			String startPred = null;
			if (dates == null) {
				startPred = " AND (time_sensitive = 'f' OR (time_sensitive = 't' and end_time>= '" + (sdf.format(cal.getTime()))+ "')) ";
			}
			else {
				TimePoint start = dates.getStart();
				TimePoint end = dates.getEnd();
				// The range is widened to whole days, from 00:00 on the start day to 23:59 on the
				// end day. A row overlaps when it starts no later than that end and ends no
				// earlier than that start.
				String startTime = "'" + start.getYear() + "-"+ start.getMonthOrdinal() + "-" + start.getDay() + " 00:00'";
				String endTime = "'" + end.getYear() + "-"+ end.getMonthOrdinal() + "-" + end.getDay() + " 23:59'";
				startPred = "  AND  (time_sensitive = 'f' OR ( time_sensitive='t' AND start_time <= " + endTime  + " and end_time >= " + startTime + ")) ";
			}
			return startPred;
		}
		String dateTimePred= null;
		if (dates == null) {
			if(isCityLevel) {
				dateTimePred ="(time_sensitive = 't' AND end_time >= '"	+ (sdf.format(cal.getTime())) + "') ";
			}
			else {
				dateTimePred = "(time_sensitive = 't' AND end_time >= '" + (sdf.format(cal.getTime()))+ "') ";
			}
		} else {
			TimePoint start = dates.getStart();
			TimePoint end = dates.getEnd();
			String startTime = "'" + start.getYear() + "-"	+ start.getMonthOrdinal() + "-" + start.getDay() + " 00:00'";
			String endTime = "'" + end.getYear() + "-" + end.getMonthOrdinal() + "-" + end.getDay() + " 23:59'";
			if(isCityLevel) {
				dateTimePred = "(start_time <= "+endTime+" and end_time >= "+startTime+" and time_sensitive='t') ";
			}
			else {
				dateTimePred = "(start_time <= "+endTime+" and end_time >= "+startTime+" and time_sensitive='t') ";
			}
		}
		return " AND " +dateTimePred;
	}

	/**
	 * Builds the same date filters as createDateTimePred, and each branch also appends ordering by
	 * z and a LIMIT of NO_OF_RESULTS_FROM_CACHE. Every branch closes a subquery with ") FOO ON
	 * foo.result_id = cr.result_id", so the caller's SQL must already have opened that subquery
	 * and a join with alias cr. Without timeSensitive, city level orders inside the subquery
	 * before the LIMIT, while other levels put the ordering after the join.
	 */
	public static String createDateTimePredForUserQuerySelection(TimeRange dates, boolean timeSensitive, boolean isCityLevel) {
		String groupAndOrder = " order by z ";
		if(isCityLevel)
			groupAndOrder = " order by z ";
		String DATE_FORMAT_NOW = "MM-dd-yyyy";
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);

		if(!timeSensitive){
			if (dates == null) {
				String startPred = " AND (time_sensitive = 'f' OR (time_sensitive = 't' and end_time>= '"+(sdf.format(cal.getTime())) + "')) ";
				if(isCityLevel) {
					return startPred+groupAndOrder+" LIMIT "+NO_OF_RESULTS_FROM_CACHE + " ) FOO ON "+ " foo.result_id = cr.result_id ";
				}
				else {
					return startPred+" LIMIT "+NO_OF_RESULTS_FROM_CACHE + " ) FOO ON "
					+ " foo.result_id = cr.result_id "+groupAndOrder;
				}
			} 
			else {
				TimePoint start = dates.getStart();
				TimePoint end = dates.getEnd();
				String startTime =	"'" + start.getYear() + "-" + start.getMonthOrdinal() + "-" + start.getDay() + " 00:00'";
				String endTime = "'" + end.getYear() + "-" + end.getMonthOrdinal() + "-" + end.getDay() + " 23:59'";
				String startPred = "  AND  (time_sensitive = 'f' OR ( time_sensitive='t' AND start_time <= " + endTime	+ " and end_time >= " + startTime + ")) ";
				if(isCityLevel) {
					return startPred + groupAndOrder+" LIMIT "+NO_OF_RESULTS_FROM_CACHE + " ) FOO ON "  
					+ " foo.result_id = cr.result_id ";
				}
				else {
					return startPred+" LIMIT "+NO_OF_RESULTS_FROM_CACHE + " ) FOO ON "
					+ " foo.result_id = cr.result_id "	+ groupAndOrder ;
				}
			}

		}

		String dateTimePred = null;
		if (dates == null) {
			if(isCityLevel) {
				dateTimePred = "(time_sensitive = 't' AND end_time >= '"+ (sdf.format(cal.getTime())) + "') "+groupAndOrder+" LIMIT "+NO_OF_RESULTS_FROM_CACHE+" ";
			}
			else {
				dateTimePred = "(time_sensitive = 't' AND end_time >= '"+ (sdf.format(cal.getTime())) + "') " +groupAndOrder+ " LIMIT "+ NO_OF_RESULTS_FROM_CACHE;
			}
		} 
		else {
			TimePoint start = dates.getStart();
			TimePoint end = dates.getEnd();
			String startTime = "'" + start.getYear() + "-"	+ start.getMonthOrdinal() + "-" + start.getDay() + " 00:00'";
			String endTime = "'" + end.getYear() + "-"+ end.getMonthOrdinal() + "-" + end.getDay()	+ " 23:59'";
			if(isCityLevel) {
				dateTimePred = "(start_time <= "+endTime+" and end_time >= "+startTime+" and time_sensitive='t') "+ groupAndOrder+" LIMIT "+NO_OF_RESULTS_FROM_CACHE+" ";
			}
			else {
				dateTimePred = "(start_time <= "+endTime+" and end_time >= "+startTime+" and time_sensitive='t') "+groupAndOrder+" LIMIT "+NO_OF_RESULTS_FROM_CACHE;
			}
		}

		return " AND " +dateTimePred+ " ) FOO ON "
		+" foo.result_id = cr.result_id ";
	}

	/**
	 * Pages through the results of one virtual wrapper id. When vwId is positive, the range
	 * arguments, passed as -1, are not used.
	 */
	public static CachedRowSet selectResultSets(int vwId, int offset, int limit, boolean facetByParser) {
		return selectResultSets(vwId, -1, -1, offset, limit, facetByParser);
	}

	/**
	 * Pages through a result_id range. vwId is passed as -1, so the range branch is always taken.
	 */
	public static CachedRowSet selectResultSets(int fromId, int toId, int offset, int limit, boolean facetByParser) {
		return selectResultSets(-1, fromId, toId, offset, limit, facetByParser);
	}

	/**
	 * DISTINCT ON keeps one plan step row per result_id, where the link is in status 'p' and the
	 * result is in 'p' or 'qa'. In range mode, a UNION adds results in statuses u, up, t or tp
	 * with -1 for both wrapper ids. The outer ORDER BY result_id gives OFFSET and LIMIT a fixed
	 * order to page over.
	 */
	private static CachedRowSet selectResultSets(int vwId, int fromId, int toId, int offset, int limit, boolean facetByParser) {
		String statusPredicate =  " (rr.status = 'p' OR rr.status='qa') AND wr.status = 'p' ";
		String wherePredicate = null;
		String unionPred = "";
		if (vwId > 0) {
			wherePredicate = " WHERE ps.v_wrapper_id=" + vwId;
		} else {

			wherePredicate = " WHERE rr.result_id >=" + fromId + " AND rr.result_id<="+toId;

			// The union text is built from the range predicate before that predicate can be
			// cleared below, so it keeps the range filter even when the main query does not.
			unionPred = "UNION SELECT result_id, -1, -1 FROM result rr " + wherePredicate +" AND status IN ('" + "u" + "','"+"up"+"','"+"t"+"','"+"tp"+"')";				
			// With a negative bound the main WHERE is dropped, and the status predicate then joins
			// the JOIN's ON clause through the " AND " that follows.
			if (fromId < 0 || toId < 0) {
				wherePredicate = "";
			}
		}
		String qry = "SELECT * FROM " +
		"(SELECT DISTINCT ON(rr.result_id) rr.result_id, ps.v_wrapper_id, ps.wrapper_id " +
		"FROM result rr JOIN plan_step_result wr on rr.result_id = wr.result_id " +
		"JOIN plan_step ps ON ps.plan_step_id = wr.plan_step_id "
		+wherePredicate+" AND "+statusPredicate
		+unionPred+") as foo "
		+" ORDER BY foo.result_id OFFSET "+ offset +	" LIMIT " + limit;

		log.info(qry);
		return DBAccess.select(qry);
	}

	/**
	 * Builds one DomainFacet per distinct category node reached through plan steps whose
	 * plan_step_result row is in status 'p'. The set drops repeated node ids, so each category
	 * appears once even when several steps share it. Any error is logged and rethrown as
	 * DBRTException.
	 */
	public static List<DomainFacet> selectDomainsByResult(Integer resultId) {
		List<DomainFacet> domainFacets = new ArrayList<DomainFacet>();
		Set<Integer> ids = new HashSet<Integer>();

		String qry = "SELECT DISTINCT result_id,node_id, node_value, time_sensitive FROM plan_step_result psr JOIN plan_step ps on ps.plan_step_id = psr.plan_step_id JOIN nodes n ON n.node_id = ps.category_id WHERE psr.status = 'p' and result_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		CachedRowSet crs = DBAccess.select(qry, tv);
		try {
			while (crs.next()) {
				Integer catId = crs.getInt("node_id");
				String catVal = crs.getString("node_value");
				boolean timeSensitive = crs.getBoolean("time_sensitive");
				boolean unique = ids.add(catId);
				if (unique) {
					Category cat = new Category(catId.intValue(), catVal);
					cat.setTimeSensitive(timeSensitive);
					domainFacets.add(new DomainFacet("out", KnownFacets.CATEGORY.toString(), cat));
				}
			}
		} catch (Exception e){
			log.warn("",e);
			throw new DBRTException(e);
		}

		return domainFacets;
	}

	/**
	 * Returns the field name from the first matching row, or null when no row matches or reading
	 * fails.
	 */
	public static String selectTitleField(int wrapperId) {
		String qry = "SELECT field_name FROM wrappers w JOIN dtypes d on d.dtype_id = w.output_dtype " +
		" JOIN dtype_wrapper_fields dwf ON dwf.dtype_id = d.dtype_id JOIN wrapper_fields vwf ON vwf.field_id = dwf.field_id WHERE w.wrapper_id = ? AND tag_id = 26";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(wrapperId)));
		CachedRowSet crs = DBAccess.select(qry, tv);
		try {
			if (crs.next()) {
				return crs.getString(1);
			}
		} catch (SQLException e) {
			log.error("Error while reading from row set.", e);
		}
		return null;
	}

	/**
	 * The insert runs through DBAccess.update, with every field bound as a parameter.
	 */
	public static void writeToDTimeProblemsTable(int resultId, Integer vwrapperId, String startDate, String startTime, String startDateTime, String endDate, String endTime, String endDateTime, String rangeDateTime) {

		String qry = "INSERT INTO dtime_problems (result_id, v_wrapper_id, start_date, start_time, start_datetime, end_date, end_time, end_datetime, range_datetime) VALUES (?,?,?,?,?,?,?,?,?);";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(resultId)));
		tv.add(new TypeValue(Types.INTEGER, vwrapperId));
		tv.add(new TypeValue(Types.VARCHAR, startDate));
		tv.add(new TypeValue(Types.VARCHAR, startTime));
		tv.add(new TypeValue(Types.VARCHAR, startDateTime));
		tv.add(new TypeValue(Types.VARCHAR, endDate));
		tv.add(new TypeValue(Types.VARCHAR, endTime));
		tv.add(new TypeValue(Types.VARCHAR, endDateTime));
		tv.add(new TypeValue(Types.VARCHAR, rangeDateTime));
		DBAccess.update(qry, tv);
	}

	public static void deleteFacetException(Integer resultId) {
		String qry = "DELETE FROM faceting_exceptions WHERE result_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		DBAccess.update(qry, tv);
	}

	/**
	 * Sorts deeper categories first by reversing the comparison. For depths 3 and 1, the code
	 * compares 1 against 3, gets -1, and so puts the depth-3 facet ahead. Each comparison looks up
	 * both depths through DBDomain.
	 */
	public static final Comparator<DomainFacet> SPECIFICITY_ORDER = new Comparator<DomainFacet>()
	  {
	    @Override
	    public int compare(DomainFacet e1, DomainFacet e2) {
	    	Integer d1 = DBDomain.getCategoryDepth(e1.getCategory().getId());
	    	Integer d2 = DBDomain.getCategoryDepth(e2.getCategory().getId());
	    	return d2.compareTo(d1);
	    }
	  };


	  /**
	   * Fixed site review id written into every row that the private insertResult(long, String)
	   * inserts.
	   */
	  private final static Integer SCOUT_ME_SITE_REVIEW_ID = 14836;

	  public static void updateResultLastRefacet(Integer resultId){
			String update = "UPDATE result SET last_refacet = now() WHERE result_id = " + resultId;
			DBAccess.update(update);
	  }
	  
	  /**
	   * Writes through the "masterdb" target.
	   */
	  public static void updateResultStatus(Integer resultId, String status) {
			String update = "UPDATE result SET status = ? WHERE result_id = ?";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.VARCHAR, status));
			tv.add(new TypeValue(Types.INTEGER, resultId));
			DBAccess.update(update,tv,null,"masterdb");
	  }

	  /**
	   * Does nothing for a null or empty collection. Rows already in status ax, x or tpx are left
	   * unchanged. One INTEGER parameter is bound per id after the status, matching the
	   * placeholders from CollectionToSQLInParameters.
	   */
	  public static void updateResultStatus(Collection<Integer> resultIds, String status) {
		  if(resultIds != null && resultIds.size() > 0) {

				String update = "UPDATE result SET status = ? WHERE status not in " + SQLStringUtil.CollectionToSQLInStringValues(Arrays.asList(new String[] {"ax", "x", "tpx"})) + 
						" and result_id in " + SQLStringUtil.CollectionToSQLInParameters(resultIds);
				ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
				tv.add(new TypeValue(Types.VARCHAR, status));
				for(Integer resultId : resultIds) {
					tv.add(new TypeValue(Types.INTEGER, resultId));
				}
				DBAccess.update(update,tv,null,"masterdb");
		  }
	  }

		/**
		 * Returns true only when datesStr holds ranges and none of them overlaps dates. A null or
		 * empty string gives false, and so does any overlap. dates must be non-null whenever
		 * datesStr is non-empty.
		 */
		protected static boolean filterForDate(TimeRange dates, String datesStr)
		{
			if (datesStr == null || datesStr.equals("")) {
				return false;
			}

			List<TimeRange> trs = parseTimeRanges(datesStr);
			for (TimeRange tr : trs) {
				if (dates.overlapsWDates(tr)) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Expects comma-separated entries, each a start and an end separated by one space. An
		 * entry without a space makes indTok[1] throw ArrayIndexOutOfBoundsException, and extra
		 * spaces shift the parts.
		 */
		private static List<TimeRange> parseTimeRanges(String datesStr)
		{
			List<TimeRange> trs = new ArrayList<TimeRange>();
			String[] toks = datesStr.split(",");
			for (String tok : toks) {
				String[] indTok = tok.split(" ");
				String start = indTok[0];
				String end = indTok[1];
				trs.add(new TimeRange(TimePoint.JDBCValueOf(start), TimePoint.JDBCValueOf(end)));
			}
			return trs;
		}
	  
		/**
		 * Returns 1000 when the destination is unknown. Otherwise it applies the spherical law of
		 * cosines: the central angle from Math.acos is multiplied by 3956, giving miles as the
		 * trailing comment says.
		 */
		protected static Double distanceBetweenTwoPoints(double srcLat, double srcLon, Double destLat, Double destLon) {
			if (destLat == null || destLon == null) {
				return new Double(1000);
			}
			else if (srcLat == destLat.doubleValue() && srcLon == destLon.doubleValue()) {
				return new Double(0);
			}
			else {
				double dist = Math.acos(Math.sin(Math.toRadians(srcLat)) * Math.sin(Math.toRadians(destLat)) +
						Math.cos(Math.toRadians(srcLat)) * Math.cos(Math.toRadians(destLat)) *
						Math.cos(Math.toRadians(destLon - srcLon))) * 3956;
				return new Double(dist);
				//units in miles
			}
		}

	    /**
	     * The reason text is turned into its id by a subquery, and an unknown reason leaves
	     * reason_code null. The insert goes to the master database through updateToMasterDB.
	     */
	    public static void reportEntity(long entityId, String reason,String comment, Integer customerId, Integer userId) {
	    	 String qry = "INSERT INTO result_report (entity_id, reason_code, reporter, cms_user, comment) VALUES (?, (SELECT result_report_reason_id FROM result_report_reason WHERE reason = ?),?,?,?)";
	    	 ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
	    	 tv.add(new TypeValue(Types.BIGINT, Long.valueOf(entityId)));
	    	 tv.add(new TypeValue(Types.VARCHAR, reason));
	    	 tv.add(new TypeValue(Types.INTEGER, customerId));
	    	 tv.add(new TypeValue(Types.INTEGER, userId));
	    	 tv.add(new TypeValue(Types.VARCHAR, comment));
	    	 DBAccess.updateToMasterDB(qry, tv);
	    }

	    /**
	     * Does the same as reportEntity, but keyed by result_id.
	     */
	    public static void reportResult(int resultId,String reason, String comment, Integer customerId, Integer userId) {
	    	 String qry = "INSERT INTO result_report (result_id, reason_code, reporter, cms_user, comment) VALUES (?, (SELECT result_report_reason_id FROM result_report_reason WHERE reason = ?),?,?,?)";
	    	 ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
	    	 tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(resultId)));
	    	 tv.add(new TypeValue(Types.VARCHAR, reason));
	    	 tv.add(new TypeValue(Types.INTEGER, customerId));
	    	 tv.add(new TypeValue(Types.INTEGER, userId));
	    	 tv.add(new TypeValue(Types.VARCHAR, comment));
	    	 DBAccess.updateToMasterDB(qry, tv);
	    }

	    /**
	     * Returns null when no row exists or reading fails.
	     */
	    public static TimePoint getResultFoundTime(int resultId) {
	    	TimePoint foundTime = null;
	    	String qry = "SELECT found_time FROM result WHERE result_id = ?";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(resultId)));
			CachedRowSet crs = DBAccess.select(qry, tv);
			try {
				if (crs.next()) {
					Timestamp ts = crs.getTimestamp("found_time");
					foundTime = TimePoint.valueOf(ts);
				}
			} catch (SQLException e) {
				log.error("Error while reading from row set.", e);
			}
			return foundTime;
	    }

	    /**
	     * Writes through the "dbmasterwrite" target, like the other user-generated result methods
	     * below.
	     */
	    public static void insertUGResultCustomer(Integer resultId,String customerId) {
	    	 String qry = "INSERT INTO ug_result_customer (result_id, customer_id) VALUES (?,?)";
	    	 ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
	    	 tv.add(new TypeValue(Types.INTEGER, resultId));
	    	 tv.add(new TypeValue(Types.VARCHAR, customerId));
	    	 DBAccess.update(qry, tv, null, "dbmasterwrite");
	    }

	    /**
	     * With update set, existing categories are removed first. All non-blank categories go into
	     * one multi-row insert. That insert runs only if at least one category is non-blank.
	     */
	    public static void insertUGResultCategories(Integer resultId,List<String> categories, boolean update) {
		    	// Deleting first makes the call replace the stored set. If no non-blank categories
		    	// follow, the result is left with none.
		    	if(update) {
		    		String del = "DELETE FROM ug_result_category WHERE result_id = ?";
	    				ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		    		tv.add(new TypeValue(Types.INTEGER, resultId));
		    		DBAccess.update(del, tv, null, "dbmasterwrite");
		    	}
	 	    	 String qry = "INSERT INTO ug_result_category (result_id, category_id) VALUES ";
	 	    	 ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
	 	    	 boolean hasCat = false;
	 	    	 for(String category : categories) {
	 	    		 if(category != null && category.trim().length() > 0) {
	 	    			 hasCat = true;
	 	    		qry += " (?,?),";
	 	    		tv.add(new TypeValue(Types.INTEGER, resultId));
	 	    		// Each non-blank category must parse as an integer. Otherwise
	 	    		// NumberFormatException stops the method, after any delete has already run.
	 	    		tv.add(new TypeValue(Types.INTEGER, Integer.parseInt(category)));
	 	    		 }
	 	    	 }
	 	    	 // Removes the trailing comma after the last group, so " (?,?), (?,?)," becomes "
	 	    	 // (?,?), (?,?)".
	 	    	 qry = qry.substring(0,qry.length()-1);
	 	    	 if(hasCat) {
	 	    		 DBAccess.update(qry, tv, null, "dbmasterwrite");
	 	    	 }
	    }

	    /**
	     * Inserts with status "u".
	     */
	    public static Integer insertUGResult( long rawResultHash) {
	    	return insertResult(rawResultHash, "u");
	    }


	    /**
	     * The id comes from nextval on result_result_id_seq, read from the same "dbmasterwrite"
	     * target before the insert; if no row comes back, it stays null. The same hash value is
	     * written to both hash and json_hash_key, along with a fixed site review id and version 2.
	     */
	    private static Integer insertResult(long rawResultHash,String status) {
	    	        String qry = "SELECT nextval('result_result_id_seq')";
	     	        CachedRowSet crs = DBAccess.select(qry, "dbmasterwrite");
				Integer insertedResultId = null;
				try {
						if (crs.next()) {
							insertedResultId = crs.getInt(1);
						}
				} catch (SQLException e) {
					log.error("Error while reading from row set.", e);
				}

			final String insert = "INSERT INTO result (result_id, hash, version, status, random,  found_time, site_review_id, json_hash_key) VALUES(?, ?, 2, ?, ?, now(), ?, ?)";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, insertedResultId));
			tv.add(new TypeValue(Types.BIGINT, Long.valueOf(rawResultHash)));
			tv.add(new TypeValue(Types.VARCHAR, status));
			tv.add(new TypeValue(Types.DOUBLE, Double.valueOf((new Random()).nextDouble())));
			tv.add(new TypeValue(Types.INTEGER, SCOUT_ME_SITE_REVIEW_ID));
			tv.add(new TypeValue(Types.BIGINT, Long.valueOf(rawResultHash)));
			DBAccess.update(insert, tv, null, "dbmasterwrite");

			return insertedResultId;
		}

	    /**
	     * Searches by hash key among statuses ap, p, tp and u. It returns the highest matching
	     * result_id, or null when none matches, and read errors become DBRTException.
	     */
	    public static Integer selectExistingUGResult(List<NameValue> rp, long rawResultHash) {
	            final String[] targetStatuses = {"ap", "p", "tp", "u"};
		    // StringUtils.join puts "', '" between the statuses, and with the surrounding quotes
		    // this yields ('ap', 'p', 'tp', 'u').
		    final String qry = "SELECT result_id FROM result WHERE json_hash_key = ? AND status IN ('" + StringUtils.join(targetStatuses, "', '") + "') ORDER BY result_id DESC";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.BIGINT, Long.valueOf(rawResultHash)));
			CachedRowSet crs = DBAccess.select(qry, tv, "dbmasterwrite");

			try {
			    if (!crs.next()) {
				return null;
			    }
			} catch (SQLException sqle) {
			    throw new DBRTException(sqle);
			}
			
			try {
			return crs.getInt("result_id");
			} catch (SQLException sqle) {
				    throw new DBRTException(sqle);
			}
	    }

	    /**
	     * Updates only the hash column; json_hash_key keeps the value it was inserted with.
	     */
	    public static void updateUGResult(int resultId, long rawResultHash) {
	    	String qry ="UPDATE result SET hash =? WHERE result_id = ?";
	    	ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
				tv.add(new TypeValue(Types.BIGINT, Long.valueOf(rawResultHash)));
				tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(resultId)));
				DBAccess.update(qry, tv, null, "dbmasterwrite");
	    }

	    /**
	     * Maps each affiliate id to its Affiliate. A later row with the same id replaces an
	     * earlier one.
	     */
	    public static Map<Integer,Affiliate> getAffiliates() {
	    	Map<Integer,Affiliate> retval = new HashMap<Integer, Affiliate>();

	    	final String qry = "SELECT affiliate_id, affiliate_name, action_name FROM affiliate";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		CachedRowSet crs = DBAccess.select(qry, tv);
		try {
		    while (crs.next()) {
				int affiliateId = crs.getInt("affiliate_id");
				String affiliateName = crs.getString("affiliate_name");
				String actionName = crs.getString("action_name");

				Affiliate af = new Affiliate(affiliateId,affiliateName, actionName);
				retval.put(Integer.valueOf(affiliateId), af);
		    }
	    	return retval;
		} catch (SQLException sqle) {
		    throw new DBRTException(sqle);
		}
	    }

	    /**
	     * Looks up the affiliate by siteReviewId, so affiliate ids are matched against site review
	     * ids. On a match, an AffiliateActionFacet for the URL is appended to the facet list kept
	     * for groupId, which is created if absent. Without a match, nothing changes.
	     */
	    static void putAffiliateFacet(Map<Integer, Affiliate> affiliates, Map<Long,List<Facet>> entityIdFacetMap,
	    	long groupId, int siteReviewId, String callToActionURL) {

	    	if (affiliates.keySet().contains(siteReviewId)) {
	    		List<Facet> facs = entityIdFacetMap.get(groupId);
	    		if (facs == null) {
	    			facs = new ArrayList<Facet>();
	    		}
	    		Affiliate aa = affiliates.get(siteReviewId);
	    		AffiliateAction ac = new AffiliateAction(aa, callToActionURL);
	    		facs.add(new AffiliateActionFacet("OUT", "AffiliateAction", ac));
	    		entityIdFacetMap.put(groupId, facs);
	    	}
	    }

	    /**
	     * Builds a Result from the current row of crs without moving the cursor. Required columns
	     * are read by name. Optional ones (venue, artist, rating count, website, price rating,
	     * timezone and the use-time flags) are read only when the metadata scan finds them. Facets
	     * are added in a fixed order that ends with images, categories and the date range. l and
	     * uqCategoryId must be non-null, and map supplies category names by id.
	     */
	    public static Result extractResult(CachedRowSet crs, Map<Integer,String> map, Map<Integer,Boolean> timeSenMap, Location l, Double pinLat, Double pinLon,String profileStr, boolean timeSensitive,
	    		Map<Integer,String> catImageMap, Integer uqCategoryId, String imageServerVersion) throws SQLException {

			String artist = null;
			List<Facet> facs = new ArrayList<Facet>();
			int resultId = crs.getInt("result_id");
			long entityId = crs.getLong("group_id");
			int descLen = crs.getInt("desc_len");
			boolean isCrawlable = crs.getBoolean("is_crawlable");
			Result res = new Result(resultId, null, null);

			// facet building
			String description = crs.getString("description");
			String title = crs.getString("title");
			String callToActionUrl = crs.getString("call_to_action_url");
			String image1 = crs.getString("image1");
			String rating = crs.getString("rating");
			String venue = crs.getString("venue");

			boolean isSponsored = crs.getBoolean("sponsored");
			// detect which optional columns the row set carries
			ResultSetMetaData meta = crs.getMetaData();
			int numCol = meta.getColumnCount();
			boolean hasVenueFields = false;
			boolean hasArtistFields = false;
			boolean hasAvgRating = false;
			boolean hasWebsite = false;
			boolean hasPriceRating = false;
			//OPT - time zones
			boolean hasTimezone = false;
			boolean hasUseStartTime = false;
			boolean hasUseEndTime = false;

			// ResultSetMetaData column indexes start at 1, so the loop runs from 1 through numCol.
			for(int i = 1;i < numCol+1;i++) {
				if(meta.getColumnName(i).equals("venue_entity_id")) {
					hasVenueFields = true;
				}
				else if (meta.getColumnName(i).equals("artist_ids")) {
					hasArtistFields = true;
				}
				else if (meta.getColumnName(i).equals("total_no_of_ratings")) {
					hasAvgRating = true;
				}
				else if (meta.getColumnName(i).equals("website")) {
					hasWebsite = true;
				}
				else if (meta.getColumnName(i).equals("price_rating")) {
					hasPriceRating = true;
				}
				else if (meta.getColumnName(i).equals("timezone_str")) {
					hasTimezone = true;
				}
				else if (meta.getColumnName(i).equals("use_start_time")) {
					hasUseStartTime = true;
				}
				else if (meta.getColumnName(i).equals("use_end_time")) {
					hasUseEndTime = true;
				}
			}


			//build venue facet
			int ttnor = 0;
			double avgRating = 0;
			int venueId = 0;
			long venueEntityId = 0;
			String venueLocName = null;
			String venueLocType = null;
			String venueLocState = null;
			if(hasVenueFields) {
				venueId = crs.getInt("venue_id");
				venueEntityId = crs.getLong("venue_entity_id");
				venueLocName = crs.getString("venue_entity_loc_name");
				venueLocType = crs.getString("venue_entity_loc_type");		
				venueLocState = crs.getString("venue_entity_loc_state");
			}

			// A venue known only by name, with no venue entity, gets a name-only facet here. The
			// full venue facet further down needs both ids to be non-zero, so at most one of the
			// two is added.
			if (hasVenueFields) {
				if ((venue != null) & (venueEntityId == 0)) {
					facs.add(new VenueFacet("OUT", "VENUE", new Venue(venue)));
				}
			}

			//build artist facet
			String artistIds = null;
			String artistNames = null;
			if(hasArtistFields) {
				artistIds = crs.getString("artist_ids");
				artistNames = crs.getString("artist_names");
			}

			// Ids and names are parallel lists split on '|': the i-th id pairs with the i-th name,
			// so there must be at least as many names as ids. The first name also becomes artist,
			// which is later passed to image processing.
			if (hasArtistFields && artistIds != null && artistNames != null && !artistIds.equals("") && !artistNames.equals("")) {
				String[] toks1 = artistIds.split("\\|");
				String[] toks2 = artistNames.split("\\|");
				if (toks2 != null && toks2.length > 0) {artist = toks2[0];}
				for (int i = 0; i< toks1.length; i++) {
					facs.add(new ArtistFacet("OUT", "ARTIST", new Artist(Integer.valueOf(Integer.parseInt(toks1[i])), toks2[i])));
				}
			}

			//build overall rating facet
			if (hasAvgRating) {
				ttnor = crs.getInt("total_no_of_ratings");
				avgRating = crs.getDouble("avg_rating");
			}

			if (hasPriceRating) {
				double pr = crs.getDouble("price_rating");
				if (pr != 0) {
					facs.add(new PriceRatingFacet("OUT", "PRICE_RATING", Double.valueOf(pr)));
				}
			}

			String phone = crs.getString("phone");
			String entityLocName = crs.getString("entity_loc_name");
			String entityLocType = crs.getString("entity_loc_type");
			String entityTitle = crs.getString("entity_title");
			String website = null;
			
			// When uqCategoryId is 1, the row's entity_title replaces title in the TITLE facet.
			if(uqCategoryId == 1) {
				title = entityTitle;
			}

			facs.add(new StringValueFacet("OUT", "TITLE", title));

			if (hasWebsite) {
				website = crs.getString("website");
			}

			// A non-zero average with a zero count gets a count of 1, so the rating facet never
			// shows zero ratings.
			if (avgRating != 0) {
				if (ttnor == 0) { ttnor = 1;}
				facs.add(new OverallRatingFacet("OUT", "OVERALL_RATING", new OverallRating(Integer.valueOf(ttnor), Double.valueOf(avgRating))));
			}

			if (description != null) {
				facs.add(new StringValueFacet("OUT", "DESCRIPTION", description));
			}

			if(hasVenueFields) {
				if (venue != null && venueId != 0 && venueEntityId != 0) {
					Venue v = new Venue(venueId);
					v.setName(venue);
					v.setEntityId(venueEntityId);
					v.setEntityLocName(venueLocName);
					v.setEntityLocType(venueLocType);
					v.setEntityLocState(venueLocState);
					facs.add(new VenueFacet("OUT", "VENUE", v));
				}
			}

			if (phone != null) {
				facs.add(new StringValueFacet("OUT", "PHONE", phone));
			}

			if (callToActionUrl != null) {
				facs.add(new StringValueFacet("OUT", "CALL_TO_ACTION_URL", callToActionUrl));
			}

			if (rating != null) {
				facs.add(new StringValueFacet("OUT", "RATING", rating));
			}

			// getDouble returns 0 for SQL NULL and the value is then boxed, so the null checks
			// never fail. A missing price shows up as 0.0 and stops the facet; for example, a min
			// of 10 with a max of 0 gives no PRICE facet.
			Double minPrice = crs.getDouble("min_price");
			Double maxPrice = crs.getDouble("max_price");
			if (minPrice != null && maxPrice != null && minPrice != 0.0 && maxPrice != 0.0) {
				PriceRange pr = new PriceRange(new Price(minPrice),new Price(maxPrice), new Price(minPrice),new Price(maxPrice), "");
				facs.add(new PriceFacet("OUT", "PRICE", pr));
			}
			//
			//Distances
			//
			double latitude = crs.getDouble("latitude");
			double longitude = crs.getDouble("longitude");
			// Distances are measured from the row's coordinates: great-circle miles to the query
			// location and to a non-zero pin. An edit distance is also set, summing the absolute
			// latitude and longitude differences. For example, a query at (40, -74) and a row at
			// (41, -73) give an edit distance of 1 + 1 = 2.
			if (l.getLatitude() != null && l.getLongitude() != null) {
				res.setDistanceFromQueryLocation(distanceBetweenTwoPoints(latitude, longitude, l.getLatitude(), l.getLongitude()));
			} if (pinLat != null && pinLon != null && pinLat.doubleValue() != 0.0 && pinLon.doubleValue() != 0.0) {
				res.setDistanceFromPinLocation(distanceBetweenTwoPoints(latitude, longitude, pinLat, pinLon));
			} if (l.getLatitude() != null && l.getLongitude() != null) {
				res.setEditDistanceFromQueryLocation(Math.abs(l.getLatitude()-latitude) + Math.abs(l.getLongitude()-longitude));
			}

			String streetAddress = crs.getString("street_address");
			String city = crs.getString("city");
			String state = crs.getString("state");
			String categoryIds = crs.getString("category_ids");
			int locationId = crs.getInt("location_id");

			Location loc = new Location();
			// A value of exactly 0.0 in either coordinate is treated as missing, and both are then
			// left unset on the location.
			if (latitude != 0.0 && longitude != 0.0){
				loc.setLatitude(Double.valueOf(latitude));
				loc.setLongitude(Double.valueOf(longitude));
			}

			if (streetAddress != null) {
				loc.setAddressLine1(streetAddress);
			}

			if (city != null) {
				loc.setCity(city);
			}

			if(state != null) {
				loc.setState(state);
			}

			if(locationId > 0)
			{
				loc.setLocationId(locationId);
			}

			loc.setPrecision();
			facs.add(new LocationFacet("OUT", "LOC1", loc));


			int catId = crs.getInt("category_id");
			// Each '|'-separated image is processed and gets its own IMAGE1 facet. With no image,
			// one facet is still added, processed from a null input.
			if (image1 != null) {
				String[] images = image1.split("\\|");
				for (String img : images) {
					img = DBImage.processImage(img, profileStr, timeSensitive, entityTitle, loc.getCity(), state,
							catImageMap.get(catId), catId, website, artist, venue,imageServerVersion);
					facs.add(new StringValueFacet("OUT", "IMAGE1", img));
				}
			} else {
				String img1 = DBImage.processImage(null, profileStr, timeSensitive, entityTitle, loc.getCity(), state,
						catImageMap.get(catId), catId, website, artist, venue, imageServerVersion);
				facs.add(new StringValueFacet("OUT", "IMAGE1", img1));
			}

			// The row's own category comes first. Ids in category_ids equal to it are skipped so
			// it is not listed twice, and each id must parse as an integer after trimming. Only
			// the extra categories take a flag from timeSenMap.
			facs.add(new DomainFacet("OUT", "CATEGORY", new Category(catId, map.get(Integer.valueOf(catId)))));
			if (categoryIds != null) {
				String[] toks = categoryIds.split(",");
				for (String tok : toks) {
					tok = tok.trim();
					int tokCatId = Integer.parseInt(tok);
					if (tokCatId != catId) {
						Category cat= new Category(tokCatId, map.get(Integer.valueOf(tokCatId)));
						cat.setTimeSensitive(timeSenMap.get(cat.getId()));
						DomainFacet d = new DomainFacet("OUT", "CATEGORY", cat);
						facs.add(d);
					}
				}
			}
			Timestamp startDate = crs.getTimestamp("start_time");
			Timestamp endDate = crs.getTimestamp("end_time");
			//OPT - Time Zones
			String timezoneStr = null;
			boolean useStartTime = false;
			boolean useEndTime = false;
			if(hasTimezone) {
				timezoneStr = crs.getString("timezone_str");
			}
			if(hasUseStartTime) {
				useStartTime = crs.getBoolean("use_start_time");
			}
			if(hasUseEndTime) {
				useEndTime = crs.getBoolean("use_end_time");
			}

			// The use-time flags read above tell TimePoint whether to use each stored time. Both
			// are false when their columns are absent.
			TimeRange timeRange = new TimeRange(TimePoint.valueOf(startDate,timezoneStr,useStartTime), TimePoint.valueOf(endDate,timezoneStr,useEndTime));
			TimePoint today = getToday();
			// A range ending in year 2038 gets no DateTime facet and no time range on the result.
			// A range that started before today is cut to start today, and its end is rebuilt with
			// the time flag set to false.
			if (timeRange != null && timeRange.getEnd().getYear() != 2038) {
				if (timeRange.getStart().earlierThan(today)) {
					timeRange = new TimeRange(today, TimePoint.valueOf(endDate,timezoneStr,false));
				}
				facs.add(new DateTimeFacet("OUT", "DateTime", timeRange));
				res.setTimeRange(timeRange);
			}

			res.setEntityLocName(entityLocName);
			res.setEntityLocType(entityLocType);
			res.setGroupId(entityId);
			res.setSiteReviewId(crs.getInt("site_review_id"));
			res.setEntityTitle(entityTitle);
			res.setFacets(facs);
			res.setEntityIsCrawlable(isCrawlable);
			res.setEntityLocState(state);
			res.setDescriptionLength(descLen);
			res.setSponsored(isSponsored);

			return res;
		}
	    
		
		/**
		 * Takes the current date and time as a TimePoint, sets hour and minute to zero and applies
		 * setPMAM(0,0). extractResult uses it as the lower bound for date ranges.
		 */
		static TimePoint getToday() {
			TimePoint tp = new TimePoint();
				tp = TimePoint.valueOf(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			tp.setMinute(0);
			tp.setPMAM(0,0);
			tp.setHour(0);
			return tp;
		}
		
		/**
		 * Returns null when no row exists or reading fails.
		 */
		public static Integer selectSiteReviewId(Integer resultId) {
			Integer siteReviewId = null;
			String qry = "SELECT site_review_id FROM result WHERE result_id = " + resultId;
			CachedRowSet crs = DBAccess.select(qry);
			try {
				if (crs.next()) {
					siteReviewId = crs.getInt(1);
				}
			} catch (SQLException e) {
				log.error("Error while reading from row set.", e);
			}
			return siteReviewId;
		}

	    /**
	     * Returns true only for statuses u, up, t or tp; a missing row or a read error gives
	     * false.
	     */
	    public static boolean isUGCResult(Integer resultId) {
		String qry = "SELECT status FROM result WHERE result_id="+resultId;
		CachedRowSet crs = DBAccess.select(qry);
		try {
		    if (crs.next()) {
			String status = crs.getString(1);
			if (status.equals("u") || status.equals("up") || status.equals("t") || status.equals("tp")) return true;
			else return false;
		    }
		} catch (SQLException e) {
		    log.error("Error while reading from row set.", e);
		}
		return false;
	    }

		/**
		 * Reads every stored range for the result. A read error is logged and the ranges read so
		 * far are returned.
		 */
		@Deprecated
		public static List<TimeRange> selectCacheResultDateTime(int resultId) {
			List<TimeRange> trs = new ArrayList<TimeRange>();
			CachedRowSet crs = DBAccess.select("SELECT start_time, end_time FROM rp_datetime WHERE result_id = "+resultId);
			try {
				while(crs.next()) {
						Timestamp startDate = crs.getTimestamp("start_time");
						Timestamp endDate = crs.getTimestamp("end_time");
						TimeRange timeRange = new TimeRange(TimePoint.valueOf(startDate), TimePoint.valueOf(endDate));
						trs.add(timeRange);
				}
			}catch (SQLException e) {
				log.error("Error while reading from row set.", e);
			}
		    return trs;
		}

		/**
		 * Takes max_rating from the site review of the result's row, and returns 0 when either row
		 * is missing or reading fails.
		 */
		public static int getMaxRating(int resultId) {
			final String qry = "SELECT max_rating FROM site_review WHERE site_review_id = (SELECT site_review_id FROM result WHERE result_id = ?)";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, Integer.valueOf(resultId)));
			CachedRowSet crs = DBAccess.select(qry, tv);
			try {
				if (crs.next()) {
					return crs.getInt("max_rating");
				}
			} catch (SQLException e) {
				log.error("Error while reading from row set.", e);
			}
			return 0;
		}

		/* Ensures that no duplicate call-to-action links are sent to the client:
		each distinct link gets a single affiliate facet.
		*/
		public static void addAffiliateLinksWithoutDBLookup(List<Result> selected, Map<Integer, Affiliate> affiliates) {

			// Results without a call-to-action URL are skipped, and only the first result carrying
			// each URL adds an affiliate facet. Facets are collected per group id, so in the
			// second pass every result sharing that group id receives them, not just the one whose
			// URL was added.
			Set<String> curlSet = new HashSet<String>();
			Map<Long,List<Facet>> entityIdFacetMap = new HashMap<Long,List<Facet>>();

			if (selected.size() == 0) {
				return;
			}

			for (Result r : selected) {
				long groupId = r.getGroupId();
				int siteReviewId = r.getSiteReviewId();
				String callToActionURL = (FacetUtil.findStrFacet(r.getFacets(),
					"CALL_TO_ACTION_URL"));
				if (callToActionURL == null) {
					continue;
				}
				boolean unique = curlSet.add(callToActionURL);

				if (!unique) {
					continue;
				}
				putAffiliateFacet(affiliates, entityIdFacetMap, groupId, siteReviewId, callToActionURL);
			}

			for (Result r : selected) {
				List<Facet> facs = entityIdFacetMap.get(r.getGroupId());
				if (facs != null) {
					List<Facet> ownFacs = r.getFacets();
					ownFacs.addAll(facs);
					r.setFacets(ownFacs);
				}
			}
		}

		
		/**
		 * Only the result row is deleted, through the "masterdb" target.
		 */
		public static void purgeFromResultTables(Integer resultId, Long entityId) {
			deleteFromResultTable(resultId);
		}

		private static void deleteFromResultTable(Integer resultId) {
			String update = "DELETE FROM result WHERE result_id = ?";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, resultId));
			DBAccess.update(update,tv,null,"masterdb");
		}

	    /**
	     * Deletes all the ids in one statement, with the ids written into an IN list.
	     */
	    public static void forceDeleteResults(List<Integer> resultIds) {
		final String update = "DELETE FROM result WHERE result_id in "
		    + SQLStringUtil.CollectionToSQLInValues(resultIds);
		DBAccess.update(update,null,"masterdb");
	    }


	    /**
	     * The boolean from next() is not checked, so a missing row makes getInt throw, and the
	     * SQLException is logged and rethrown.
	     */
	    public static int getFeedCount(int resultId) throws SQLException {
		final String select = "SELECT feed_count FROM result WHERE result_id = " + resultId;
		ResultSet rs = DBAccess.select(select,"masterdb");
		try {
		    rs.next();
		    return rs.getInt("feed_count");
		} catch (SQLException e) {
		    log.error("Error while reading from row set.", e);
		    throw e;
		}
	    }

	    /**
	     * Reads every column of the row and maps it with init through a new DBResult.
	     */
	    public static Result getResult(Integer resultId) throws SQLException,DatabaseUtil.InvalidResultException {
		final String select = "SELECT * FROM result WHERE result_id = " + resultId;
		return DatabaseUtil.selectSingleton(select,new DBResult());
	    }

	    /**
	     * Uses the same positional mapping as getResult, one Result per returned row.
	     */
	    public static List<Result> getResults(List<Integer> resultIds) throws SQLException {
		final String select = "SELECT * FROM result WHERE result_id IN " + SQLStringUtil.CollectionToSQLInValues(resultIds);
		return DatabaseUtil.selectMany(select,new DBResult());
	    }

	    /**
	     * Columns are read by position from SELECT *, so the mapping depends on the column order
	     * of the result table: 1 is the id, 3 the status, 6 the site review, 8 random and 13 the
	     * creation date.
	     */
	    @Override
	    public Result init(RowSet rs) throws SQLException {
		final Result result = new Result(rs.getInt(1));
		result.setDateCreated(rs.getDate(13));
		result.setStatus(rs.getString(3));
		result.setSiteReviewId(rs.getInt(6));
		result.setRandom(rs.getDouble(8));
		return result;
	    }
}
