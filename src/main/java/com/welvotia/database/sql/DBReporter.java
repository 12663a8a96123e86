/*
 * Builds the status figures for a processing pipeline from the plan_step, plan, result and problem
 * tables. Each method assembles a SQL string, runs it through DBAccess.select and reads the cached
 * row set. Count methods return -1 when no row can be read, and list methods return the rows
 * collected so far; both log any SQLException. The hourly-series methods share one query shape: a
 * calendar of hour stamps is left-joined to per-hour counts, so hours with no activity still
 * appear with a zero.
 */
package com.welvotia.database.sql;

import com.welvotia.util.containers.Pair;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBReporter {

	/**
	 * Returns up to limit (plan_id, plan_step_id) pairs for busy steps with status 'p' that
	 * already have a harvested_time.
	 */
	public static List<Pair<Integer, Integer>> getDigesterRunning(int limit){
		List<Pair<Integer, Integer>> result = new ArrayList<>();
		
		// There is no ORDER BY, so when more than limit rows match, the database decides which
		// ones are returned.
		String qry = "SELECT plan_id, plan_step_id FROM plan_step WHERE status = 'p' AND harvested_time is not null AND busy='true' LIMIT "+limit;
		
		CachedRowSet crs = DBAccess.select(qry);
		
		try{
			while(crs.next()){
				// Columns are read by position: 1 is plan_id and 2 is plan_step_id.
				Pair<Integer, Integer> p = new Pair<Integer, Integer>(crs.getInt(1), crs.getInt(2));
				result.add(p);
			}
		}
		catch(SQLException e){
			LOGGER.error("Error while reading from row set.", e);
		}
		
		return result;
	}
	
	/**
	 * Same filter as getDigesterRunning except harvested_time must be null, so a step can appear
	 * in only one of the two lists.
	 */
	public static List<Pair<Integer, Integer>> getHarvesterRunning(int limit){
		List<Pair<Integer, Integer>> result = new ArrayList<>();
		
		String qry = "SELECT plan_id, plan_step_id FROM plan_step WHERE status='p' AND harvested_time is null AND busy='true' LIMIT "+limit;
		
		CachedRowSet crs = DBAccess.select(qry);
		
		try{
			while(crs.next()){
				Pair<Integer, Integer> p = new Pair<Integer, Integer>(crs.getInt(1), crs.getInt(2));
				result.add(p);
			}
		}
		catch(SQLException e){
			LOGGER.error("Error while reading from row set.", e);
		}
		
		return result;
	}
	
	public static int getDigesterThroughput(int hours){
		// Counts result rows whose found_time falls within the last hours hours.
		String qry="SELECT count(*) FROM result WHERE found_time > current_timestamp - interval '";
		qry += hours;
		// Chooses the unit word by the number: hours = 3 gives "interval '3 hours'", while 1, 0 or
		// a negative value gives the singular form, such as "interval '1 hour'".
		if(hours>1)qry += " hours'";
		else qry += " hour'";
		
		CachedRowSet crs = DBAccess.select(qry);
		
		// Stays -1 if the query returns no row or reading fails, which keeps a read failure apart
		// from a real zero count.
		int result =-1;
		try {
			if(crs.next()){
				result = crs.getInt(1);
			}
		} catch (SQLException e) {
			LOGGER.error("Error while reading from row set.", e);
		}
		
		
		
		return result;
	}
	
	public static int getHarvesterThroughput(int hours){
		// Like getDigesterThroughput, but counts plan_step rows by harvested_time.
		String qry= "SELECT count(*) FROM plan_step WHERE harvested_time > current_timestamp - interval '";
		qry += hours;
		if(hours>1)qry += " hours'";
		else qry += " hour'";
		
		CachedRowSet crs = DBAccess.select(qry);
		
		int result =-1;
		try {
			if(crs.next()){
				result = crs.getInt(1);
			}
		} catch (SQLException e) {
			LOGGER.error("Error while reading from row set.", e);
		}		
		return result;
	}
	
	public static int getHarvesterQueueCount(){
		// Counts steps waiting to be picked up: status 'p', not busy and not yet harvested, which
		// is the idle counterpart of getHarvesterRunning.
		String qry = "SELECT count(*) FROM plan_step WHERE status = 'p' AND busy='false' AND harvested_time is null";
		CachedRowSet crs = DBAccess.select(qry);
		int result =-1;
		try {
			if(crs.next()){
				result = crs.getInt(1);
			}
		} catch (SQLException e) {
			LOGGER.error("Error while reading from row set.", e);
		}		
		return result;
	}
	
	public static int getDigesterQueueCount(){
		// Counts idle steps with status 'h'; harvested_time is not checked here.
		String qry = "SELECT count(*) FROM plan_step WHERE status='h' AND busy='false'";
		CachedRowSet crs = DBAccess.select(qry);
		int result =-1;
		try {
			if(crs.next()){
				result = crs.getInt(1);
			}
		} catch (SQLException e) {
			LOGGER.error("Error while reading from row set.", e);
		}		
		return result;
	}
	
	/*
	 * WHAT IS GROUPED BY? PLAN OR STEP?
	 */
	public static int getNumStepsSubmitted(int dayOffset){
		// Counts rows of plan, not plan_step, whose start_time is within the last dayOffset days,
		// with no grouping; dayOffset = 7 counts the last week.
		String qry = "SELECT count(*) FROM plan WHERE start_time > current_timestamp - interval '"+dayOffset+" days'";
		int result =-1;
		CachedRowSet crs = DBAccess.select(qry);
		try {
			if(crs.next()){
				result = crs.getInt(1);
			}
		} catch (SQLException e) {
			LOGGER.error("Error while reading from row set.", e);
		}	
		return result;
	}
	
	public static List<Pair<String, Integer>> getHarvesterThroughputOverNHours(int n){
		List<Pair<String, Integer>> result = new ArrayList<>();
		
		// The calendar CTE steps from now minus n hours up to now, one hour at a time, with both
		// ends included, so n = 3 yields 4 stamps. Each stamp is formatted to the hour, and the
		// join below compares these strings, so the calendar and the counts must use the same
		// to_char pattern.
		String qry = "WITH cal as (select to_char(generate_series(current_timestamp - interval '"+n+" hours', current_timestamp, '1 hour'::interval), 'yyyy-MM-DD HH24') as stamp), ";
		// Counts plan_step rows per harvested hour. The oldest hour is only partly inside the ">
		// now - n hours" window, so its count can be lower than a full hour's.
		qry += "results as (select to_char(harvested_time, 'yyyy-MM-DD HH24') as harvested_this_hour, count(plan_step_id) as count from plan_step where harvested_time > current_timestamp - interval '"+n+" hours' group by harvested_this_hour) ";
		// The LEFT JOIN keeps every calendar hour, and COALESCE turns a missing count into 0.
		qry += "select cal.stamp, COALESCE(results.count, 0) as zcount FROM cal LEFT JOIN results on cal.stamp = results.harvested_this_hour ";
		// Each stamp matches at most one row of results, so this grouping still leaves one row per
		// hour.
		qry += "group by stamp, results.count ";
		// Oldest hour first; the exception and result series further down sort newest first.
		qry += "order by stamp asc ";
		
		CachedRowSet crs = DBAccess.select(qry);
		try{
			while(crs.next()){
				String time = crs.getString(1);
				// The count is read as an int into the second element of the pair, next to the
				// hour stamp string.
				Integer value = crs.getInt(2);
				Pair<String, Integer> p = new Pair<String, Integer>(time, value);
				result.add(p);
			}
		}
		catch(SQLException e){
			LOGGER.error("Error while reading from row set.", e);
		}
		
		return result;
	}
	
	public static List<Pair<String, Integer>> getDigesterThroughputOverNHours(int n){
		List<Pair<String, Integer>> result = new ArrayList<>();
		
		String qry = "WITH cal as (select to_char(generate_series(current_timestamp - interval '"+n+" hours', current_timestamp, '1 hour'::interval), 'yyyy-MM-DD HH24') as stamp), ";
		// Same shape as the harvester series, bucketed by digested_time instead.
		qry += "results as (select to_char(digested_time, 'yyyy-MM-DD HH24') as digested_this_hour, count(plan_step_id) as count from plan_step where digested_time > current_timestamp - interval '"+n+" hours' group by digested_this_hour) ";
		qry += "select cal.stamp, COALESCE(results.count, 0) as zcount FROM cal LEFT JOIN results on cal.stamp = results.digested_this_hour ";
		qry += "group by stamp, results.count ";
		qry += "order by stamp asc ";
		
		CachedRowSet crs = DBAccess.select(qry);
		try{
			while(crs.next()){
				String time = crs.getString(1);
				Integer value = crs.getInt(2);
				Pair<String, Integer> p = new Pair<String, Integer>(time, value);
				result.add(p);
			}
		}
		catch(SQLException e){
			LOGGER.error("Error while reading from row set.", e);
		}
		
		return result;
	}
	
	public static List<Pair<String, Integer>> getLocExceptionsOverNHours(int n){
		List<Pair<String, Integer>> result = new ArrayList<>();
		
		String qry = "WITH cal as (select to_char(generate_series(current_timestamp - interval '"+n+" hours', current_timestamp, '1 hour'::interval), 'yyyy-MM-DD HH24') as stamp), ";
		// Counts distinct result_id per hour, so several location problems for one result in the
		// same hour count once.
		qry += "results as (select to_char(time, 'yyyy-MM-DD HH24') as this_hour, count(distinct result_id) from location_problem where time > current_timestamp - interval '"+n+" hours' group by this_hour) ";
		qry += "select cal.stamp, COALESCE(results.count, 0) as zcount FROM cal LEFT JOIN results on cal.stamp = results.this_hour ";
		qry += "group by stamp, results.count ";
		qry += "order by stamp desc ";
			
		CachedRowSet crs = DBAccess.select(qry);
		try{
			while(crs.next()){
				String date = crs.getString(1);
				Integer value = crs.getInt(2);
				Pair<String, Integer> p = new Pair<String, Integer>(date, value);
				result.add(p);
			}
		}
		catch(SQLException e){
			LOGGER.error("Error while reading from row set.", e);
		}
		
		return result;
	}
	
	public static List<Pair<String, Integer>> getDtimeExceptionsOverNHours(int n){
		List<Pair<String, Integer>> result = new ArrayList<>();
		
		String qry = "WITH cal as (select to_char(generate_series(current_timestamp - interval '"+n+" hours', current_timestamp, '1 hour'::interval), 'yyyy-MM-DD HH24') as stamp), ";
		// Buckets dtime_problems by parse_time, counting distinct results per hour.
		qry += "results as (select to_char(parse_time, 'yyyy-MM-DD HH24') as this_hour, count(distinct result_id) from dtime_problems where parse_time > current_timestamp - interval '"+n+" hours' group by this_hour) ";
		qry += "select cal.stamp, COALESCE(results.count, 0) as zcount FROM cal LEFT JOIN results on cal.stamp = results.this_hour ";
		qry += "group by stamp, results.count ";
		qry += "order by stamp desc ";
		
		CachedRowSet crs = DBAccess.select(qry);
		try{
			while(crs.next()){
				String date = crs.getString(1);
				Integer value = crs.getInt(2);
				Pair<String, Integer> p = new Pair<String, Integer>(date, value);
				result.add(p);
			}
		}
		catch(SQLException e){
			LOGGER.error("Error while reading from row set.", e);
		}
		
		return result;
	}
	
	public static List<Pair<String, Integer>> getFacetingExceptionsOverNHours(int n){
		List<Pair<String, Integer>> result = new ArrayList<>();
		
		String qry = "WITH cal as (select to_char(generate_series(current_timestamp - interval '"+n+" hours', current_timestamp, '1 hour'::interval), 'yyyy-MM-DD HH24') as stamp), ";
		// Buckets faceting_exceptions by time, counting distinct results per hour.
		qry += "results as (select to_char(time, 'yyyy-MM-DD HH24') as this_hour, count(distinct result_id) from faceting_exceptions where time > current_timestamp - interval '"+n+" hours' group by this_hour) ";
		qry += "select cal.stamp, COALESCE(results.count, 0) as zcount FROM cal LEFT JOIN results on cal.stamp = results.this_hour ";
		qry += "group by stamp, results.count ";
		qry += "order by stamp desc ";
		
		CachedRowSet crs = DBAccess.select(qry);
		try{
			while(crs.next()){
				String date = crs.getString(1);
				Integer value = crs.getInt(2);
				Pair<String, Integer> p = new Pair<String, Integer>(date, value);
				result.add(p);
			}
		}
		catch(SQLException e){
			LOGGER.error("Error while reading from row set.", e);
		}
		
		return result;
	}
	
	/**
	 * Returns results by hours found from the last N hours.
	 * @param n the last N hours to look from
	 * @return a list of Pairs containing results found, by hour.
	 */
	public static List<Pair<String, Integer>> getResultsFoundLastNHours(int n){
		List<Pair<String, Integer>> result = new ArrayList<>();
		
		String qry = "WITH cal as (select to_char(generate_series(current_timestamp - interval '"+n+" hours', current_timestamp, '1 hour'::interval), 'yyyy-MM-DD HH24') as stamp), ";
		// count(result_id) counts rows, not distinct ids, unlike the user-generated series below.
		qry += "results as (select to_char(found_time, 'yyyy-MM-DD HH24') as this_hour, count(result_id) from result where found_time > current_timestamp - interval '"+n+" hours' group by this_hour) ";
		qry += "select cal.stamp, COALESCE(results.count, 0) as zcount FROM cal LEFT JOIN results on cal.stamp = results.this_hour ";
		qry += "group by stamp, results.count ";
		qry += "order by stamp desc ";
		
		CachedRowSet crs = DBAccess.select(qry);
		try{
			while(crs.next()){
				String date = crs.getString(1);
				Integer value = crs.getInt(2);
				Pair<String, Integer> p = new Pair<String, Integer>(date, value);
				result.add(p);
			}
		}
		catch(SQLException e){
			LOGGER.error("Error while reading from row set.", e);
		}
		
		return result;
	}
	
	public static List<Pair<String, Integer>> getUserGeneratedResultsLastNHours(int n){
		List<Pair<String, Integer>> result = new ArrayList<>();
		
		String qry = "WITH cal as (select to_char(generate_series(current_timestamp - interval '"+n+" hours', current_timestamp, '1 hour'::interval), 'yyyy-MM-DD HH24') as stamp), ";
		// Limits the count to results with status 'u' and counts distinct result ids.
		qry += "results as (select to_char(found_time, 'yyyy-MM-DD HH24') as this_hour, count(distinct result_id) from result where found_time > current_timestamp - interval '"+n+" hours' AND status='u' group by this_hour) ";
		qry += "select cal.stamp, COALESCE(results.count, 0) as zcount FROM cal LEFT JOIN results on cal.stamp = results.this_hour ";
		qry += "group by stamp, results.count ";
		qry += "order by stamp desc ";
		
		CachedRowSet crs = DBAccess.select(qry);
		try{
			while(crs.next()){
				String date = crs.getString(1);
				Integer value = crs.getInt(2);
				Pair<String, Integer> p = new Pair<String, Integer>(date, value);
				result.add(p);
			}
		}
		catch(SQLException e){
			LOGGER.error("Error while reading from row set.", e);
		}
		
		return result;
	}
	
	/**
	 * Although declared last, it is set when the class is initialised, before any static method
	 * here runs.
	 */
	private static final Logger LOGGER = LogManager.getLogger(DBReporter.class);
}
