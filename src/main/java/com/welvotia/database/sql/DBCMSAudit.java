/*
 * Static data-access helpers for CMS users, roles and audit entries, and for QA snapshots of
 * entity counts. User and role methods build TypeValue parameter lists, run them through DBAccess
 * against masterdb, and map CachedRowSet rows into Pair and Triple lists. QA work is grouped into
 * runs: getNewRunId adds a qa_run row, the insert methods store counts read from the live entity
 * tables under that id, and the readers pick a run either as the latest id minus an offset or as
 * the nth newest row. User and role read errors are logged and yield null, false or partial lists,
 * while QA methods wrap SQLException in DBRTException.
 */
package com.welvotia.database.sql;

import com.welvotia.util.containers.Pair;
import com.welvotia.util.containers.Triple;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBCMSAudit {
	
	private static Logger log = LogManager.getLogger(DBCMSAudit.class);
	
	/**
	 * Database name passed to DBAccess by most user, role and QA calls; several QA methods pass
	 * "cms" instead, and the entity-table readers and writeAudit pass no name at all.
	 */
	private static String CMSDB = "masterdb";

	/**
	 * The database fills the timestamp column with now(), so callers supply only who, what, where
	 * and which entity; this goes through DBAccess.insert without a database name.
	 */
	public static void writeAudit(Integer userId, String message, String component, Long entityId)
	{
		String qry = "INSERT INTO cms_audit" +
				"(user_id, message, component, timestamp, entity_id) VALUES (?,?,?,now(),?)";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, userId));
		tv.add(new TypeValue(Types.VARCHAR, message));
		tv.add(new TypeValue(Types.VARCHAR, component));
		tv.add(new TypeValue(Types.BIGINT, entityId));
		DBAccess.insert(qry, tv);
	}
	
	/**
	 * Returns null both when no user has that name and when reading the row fails, so callers
	 * cannot tell the two cases apart.
	 */
	public static Integer getUserId(String username)
	{
		String qry = "SELECT user_id FROM cms_users WHERE " + 
									"username=?";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, username));
			
		CachedRowSet crs = DBAccess.select(qry, tv, CMSDB);
		
		try {
			
			if (!crs.next())
			{
				return null;
			}
			else
			{
				return crs.getInt("user_id");
			}
			
		} catch (Exception e)
		{
			log.error("Error while reading from row set.", e);
			return null;
		}

	}
	
	/**
	 * Takes two statements that share one parameter list.
	 */
	public static void deleteUser(Integer userId) {
		String qry = "DELETE FROM cms_user_role WHERE user_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, userId));
				
		// Role links are removed first so that no cms_user_role row is left naming a user_id that
		// no longer exists in cms_users.
		DBAccess.update(qry, tv, null, CMSDB);	
		
		qry = "DELETE FROM cms_users WHERE user_id = ?";
		DBAccess.update(qry, tv, null, CMSDB);
	}
	
	/**
	 * Inserts the user, takes the generated user_id from the RETURNING row, then links each role
	 * in order; returns false when no id comes back or an SQLException occurs.
	 */
	public static boolean addUser(String username, List<Integer> roles)
	{
		try
		{
			String qry = "INSERT INTO cms_users(username) VALUES(?) RETURNING user_id";
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.VARCHAR, username));
			
			CachedRowSet crs = DBAccess.updateWithReturn(qry, tv, CMSDB);
							
			if (!crs.next())
			{
				return false;
			}
			else
			{
				// update roles table here
				Integer userId = crs.getInt("user_id");
				
				if (userId != null)
				{
					// Each role goes through addRoleToUser, so a role repeated in the list is
					// linked once and the repeat is skipped.
					for (Integer role : roles)
					{
						addRoleToUser(userId, role);
					}

					return true;
				}
				else
				{
					return false;
				}
				
			}

		}
		catch(SQLException e)
		{
			log.error(e.getMessage());
			return false;
		}
	}
	
	/**
	 * Returns -1 when the user already has the role and 1 otherwise; an SQLException during the
	 * existence check is only logged, and the insert still runs.
	 */
	public static int addRoleToUser(Integer userId, Integer roleId)
	{
		String qry = "SELECT role_id FROM cms_user_role WHERE " + 
				"user_id=? AND role_id=?";
		
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, userId));
			tv.add(new TypeValue(Types.INTEGER, roleId));			

		CachedRowSet crs = DBAccess.select(qry, tv, CMSDB);
		
		try {
			if (crs.next())
			{
				return -1;
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
		}
		
		String update = "INSERT INTO cms_user_role" +
				"(user_id, role_id) VALUES (?,?)";
		tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, userId));
		tv.add(new TypeValue(Types.INTEGER, roleId));
		DBAccess.update(update, tv, null, CMSDB);
		
		// The result is 1 whatever count DBAccess.update reports for the insert.
		return 1;
	}
	
	/**
	 * Every row of cms_roles as (role_id, role_code, role_friendly); a read error is logged and
	 * the rows read so far are returned.
	 */
	public static List<Triple<Integer, String, String>> getAllRoles()
	{
		List<Triple<Integer, String, String>> roles = new ArrayList<Triple<Integer, String, String>>();
		String qry = "SELECT role_id" + 
				", role_code" + 
				", role_friendly" + 
				" FROM cms_roles";
		
		CachedRowSet crs = DBAccess.select(qry, CMSDB);
		try {
			while(crs.next())
			{
				Triple<Integer, String, String> t = new Triple<Integer, String, String>(
							crs.getInt("role_id"),
							crs.getString("role_code"),
							crs.getString("role_friendly"));
				roles.add(t);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
		}
		
		return roles;
	}
	
	/**
	 * Only the role codes of the user's roles, found through the cms_user_role join; an empty list
	 * when the user has none.
	 */
	public static List<String> getRoles(Integer userId)
	{
		List<String> roles = new ArrayList<String>();
		String qry = "SELECT r.role_code FROM cms_roles r" +
				" JOIN cms_user_role ur ON r.role_id=ur.role_id" +
				" WHERE ur.user_id=?";
			
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, userId));
			
			CachedRowSet crs = DBAccess.select(qry, tv, CMSDB);
			try {
				while (crs.next())
				{
					roles.add(crs.getString("role_code"));
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
			
			return roles;
	}
	
	/**
	 * Same join as getRoles, but each role comes back as the id, code and friendly name triple
	 * that getAllRoles uses.
	 */
	public static List<Triple<Integer, String, String>> getRolesTriple(Integer userId)
	{
		List<Triple<Integer, String, String>> roles = new ArrayList<Triple<Integer, String, String>>();
		String qry = "SELECT r.role_id, role_code" +
				", role_friendly from cms_roles r" +
				" join cms_user_role ur on ur.role_id = r.role_id" +
				" where ur.user_id=?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, userId));
			
			CachedRowSet crs = DBAccess.select(qry, tv, CMSDB);
			try {
				while (crs.next())
				{
					
					Triple<Integer, String, String> t = new Triple<Integer, String, String>(
								crs.getInt("role_id"),
								crs.getString("role_code"),
								crs.getString("role_friendly"));
					roles.add(t);
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
			
			return roles;
	}
	
	/**
	 * Inverse of getUserId: null when the id is unknown or the row cannot be read.
	 */
	public static String getUsername(Integer userId)
	{
		String qry = "SELECT username FROM cms_users WHERE user_id = ?";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, userId));
			
		CachedRowSet crs = DBAccess.select(qry, tv, CMSDB);
		
		try {
			
			if (!crs.next())
			{
				return null;
			}
			else
			{
				return crs.getString("username");
			}
			
		} catch (SQLException e) {
			log.error(e.getMessage());
			return null;
		}

	}
	
	/**
	 * Sorted by ascending user_id, so the list order is stable between calls.
	 */
	public static List<Pair<Integer, String>> getAllCMSUsers()
	{
		List<Pair<Integer, String>> users = new ArrayList<Pair<Integer, String>>();
		String qry = "SELECT user_id,username" +
				" FROM cms_users ORDER BY user_id ASC";
		CachedRowSet crs = DBAccess.select(qry, CMSDB);
		try {
			while(crs.next())
			{
				Pair<Integer, String> user = new Pair<Integer, String>(
						crs.getInt("user_id"),
						crs.getString("username")
						);
				users.add(user);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
		}
		
		return users;
	}
	
	/**
	 * Returns the count from DBAccess.update, which the QA insert methods treat as a number of
	 * rows, so 0 means the user did not have that role.
	 */
	public static int deleteRoleFromUser(Integer userId, Integer roleId)
	{
		int result = 0;
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		String qry = "DELETE FROM cms_user_role" + 
				" WHERE user_id=? AND role_id=?";
		tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, userId));
		tv.add(new TypeValue(Types.INTEGER, roleId));
		result = DBAccess.update(qry, tv, null, CMSDB);
		
		return result;
	}
	
	/**
	 * Reads live data from the default database, largest category first; the result is the input
	 * for insertEntityCountsPerCategoryToQA.
	 */
	public static List<Pair<Integer, Integer>> getEntityCountsPerCategory()
	{
		// Relies on the unnamed count(*) column being labelled count, which both the ORDER BY and
		// getInt("count") use.
		String qry = "select category_id, count(*) from entity_category group by category_id order by count desc";
		CachedRowSet crs = DBAccess.select(qry);
		List<Pair<Integer, Integer>> result = new ArrayList<Pair<Integer, Integer>>();
		
		try
		{
			while (crs.next())
			{
				Integer categoryId = crs.getInt("category_id");
				Integer count = crs.getInt("count");
				
				result.add(new Pair<Integer, Integer>(categoryId, count));
			}
		
		return result;
		}
		catch(SQLException e)
		{
			throw new DBRTException(e);
		}
	}
	
	/**
	 * One INSERT per pair, each tagged with runId; returns the sum of the reported row counts,
	 * e.g. three pairs each reporting 1 give 3.
	 */
	public static int insertEntityCountsPerCategoryToQA(List<Pair<Integer, Integer>> list, int runId)
	{
		String qry = "INSERT INTO qa_count_category(category_id, entity_count, qa_run_id) VALUES(?,?,?)";
		int totalRows = 0;
		for (Pair<Integer, Integer> p : list)
		{
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, p.getFirst()));
			tv.add(new TypeValue(Types.INTEGER, p.getSecond()));
			tv.add(new TypeValue(Types.INTEGER, runId));
			
			int result = DBAccess.update(qry, tv, null, CMSDB);
			totalRows += result;
		}		
		
		log.info("inserted " + totalRows + "rows");
		return totalRows;
	}
	
	/**
	 * Reads only the snapshot with the highest run id; if qa_run is empty, getLastRunId gives 0
	 * and the list comes back empty unless a run 0 exists.
	 */
	public static List<Pair<Integer, Integer>> getEntityCountsPerCategoryFromQA()
	{
		int runId = getLastRunId();
		String qry = "SELECT category_id, entity_count FROM qa_count_category WHERE qa_run_id=?";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, runId));
		
		CachedRowSet crs = DBAccess.select(qry, tv, CMSDB);
		List<Pair<Integer, Integer>> result = new ArrayList<Pair<Integer, Integer>>();
		
		try
		{
			while (crs.next())
			{
				Integer cat = crs.getInt("category_id");
				Integer count = crs.getInt("entity_count");
				
				result.add(new Pair<Integer, Integer>(cat, count));
			}
		
		return result;
		}
		catch(SQLException e)
		{
			throw new DBRTException(e);
		}
 	}
	
	/**
	 * Live per-state entity counts from entity_cube in descending order, for comparison with
	 * stored snapshots.
	 */
	public static List<Pair<String, Integer>> getEntityCountsPerState()
	{
		String qry = "select state, count(*) from entity_cube group by state order by count desc";
		CachedRowSet crs = DBAccess.select(qry);
		List<Pair<String, Integer>> result = new ArrayList<Pair<String, Integer>>();
		
		try
		{
			while (crs.next())
			{
				String state = crs.getString("state");
				// Rows whose state is null or empty are dropped, so unassigned entities never show
				// up as a state.
				if (state == null || state.equals("")) continue;
				
				Integer count = crs.getInt("count");
				
				result.add(new Pair<String, Integer>(state, count));
			}
		
		return result;
		}
		catch(SQLException e)
		{
			throw new DBRTException(e);
		}
	}
	
	/**
	 * Maps each state name to its (latitude, longitude); note the pair order is the reverse of the
	 * column order in the SELECT.
	 */
	public static Map<String, Pair<Double, Double>> getLatLonsPerState()
	{
		Map<String, Pair<Double, Double>> result = new HashMap<String, Pair<Double, Double>>();
		String qry = "SELECT name, longitude, latitude FROM locations " +
				"WHERE type='state'";
		CachedRowSet crs = DBAccess.select(qry);
		try
		{
			while (crs.next())
			{
				String state = crs.getString("name");
				Double lon = crs.getDouble("longitude");
				Double lat = crs.getDouble("latitude");
				
				// When a state name appears on several rows, the first one read wins and later
				// rows are ignored.
				if (!result.containsKey(state))
				{
					result.put(state, new Pair<Double, Double>(lat, lon));
				}
			}
		return result;
		}
		catch(SQLException e)
		{
			throw new DBRTException(e);
		}
	}
	
	/**
	 * Live counterpart of the two-argument overload further down, which reads stored snapshots
	 * instead of entity_cube.
	 */
	public static List<Pair<String, Integer>> getEntityCountsPerStateForCategory(int categoryId)
	{
		List<Pair<String, Integer>> result = new ArrayList<Pair<String, Integer>>();
		// The subquery limits counting to entities filed under the category, and null states are
		// filtered in SQL rather than in Java.
		String qry = "SELECT state, count(*) FROM entity_cube WHERE state is not null AND entity_id in (";
		qry += "SELECT entity_id FROM entity_category WHERE category_id=?) group by state order by count desc";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, categoryId));
		
		CachedRowSet crs = DBAccess.select(qry, tv);
		try
		{
			while (crs.next())
			{
				String state = crs.getString("state");
				Integer count = crs.getInt("count");
				result.add(new Pair<String, Integer>(state, count));
			}
		
		return result;
		}
		catch (SQLException e)
		{
			throw new DBRTException(e);
		}
	}
	
	/**
	 * Writes one qa_count_category_state row per (state, count) pair under the given category and
	 * run, logging each row that reports no insert.
	 */
	public static int insertEntityCountsPerStateForCategory(int categoryId, int runId, List<Pair<String, Integer>> counts)
	{
		String qry = "INSERT INTO qa_count_category_state(category_id, state, qa_run_id, entity_count) VALUES(?,?,?,?)";
		int totalRows = 0;
		for (Pair<String, Integer> p : counts)
		{
			String state = p.getFirst();
			Integer count = p.getSecond();
			
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(Types.INTEGER, categoryId));
			tv.add(new TypeValue(Types.VARCHAR, state));
			tv.add(new TypeValue(Types.INTEGER, runId));
			tv.add(new TypeValue(Types.INTEGER, count));
			
			// This write goes to the "cms" database name, not CMSDB.
			int result = DBAccess.update(qry, tv, null, "cms");
			if (result <= 0)
			{
				log.info("method insertEntityCountsPerStateForCategory failure");
			}
			totalRows += result;
		}
		
		log.info("method insertEntityCountsPerStateForCategory inserted " + totalRows + " rows");
		return totalRows;
		
		
	}
	
	/**
	 * Starts a QA run and returns its generated qa_run_id, or -1 when the insert returns no row;
	 * the date column is set by the database clock.
	 */
	public static int getNewRunId()
	{
		String qry = "INSERT INTO qa_run(date) VALUES(current_timestamp) RETURNING qa_run_id";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		
		CachedRowSet crs = DBAccess.updateWithReturn(qry, tv, "cms");
		
		int result = -1;
		try 
		{
			if (crs.next())
			{
				result = crs.getInt("qa_run_id");
			}
			
			return result;
		} 
		catch (SQLException e)
		{
			throw new DBRTException(e);
		}
	}
	
	/**
	 * Sums snapshot counts per state over several categories for run (latest id minus runOffset)
	 * and returns that run id with the rows; categories must not be empty.
	 */
	public static Pair<Integer, List<Pair<String, Integer>>> getEntityCountsPerStateForCategoriesRunId(Set<Integer> categories, 
																		int runOffset)
	{
		if (runOffset < 0) runOffset = 0;
		// Run ids are subtracted arithmetically: with a latest id of 9 and offset 2 this reads run
		// 7, even when run 7 does not exist.
		int runId = getLastRunId() - runOffset;
		
		String qry = "SELECT state, sum(entity_count) FROM qa_count_category_state " +
				"WHERE qa_run_id=" + runId + " AND category_id in (";
		for (Integer cat : categories)
		{
			qry += cat + ",";
		}
		// Drops the trailing comma left by the loop, so {3, 5} produces "in (3,5)".
		qry = qry.substring(0, qry.length()-1);
		qry += ")";
		qry += " GROUP BY state ORDER BY sum DESC";
		
		List<Pair<String, Integer>> result = new ArrayList<Pair<String, Integer>>();
		
		CachedRowSet crs = DBAccess.select(qry, CMSDB);
		
		try
		{
			while (crs.next())
			{
				String state = crs.getString("state");
				Integer count = crs.getInt("sum");
				result.add(new Pair<String, Integer>(state, count));
			}
			
			
		} 
		catch (SQLException e)
		{
			throw new DBRTException(e);
		}
		
		return new Pair<Integer, List<Pair<String, Integer>>>(runId, result);
	}
	
	/**
	 * Pairs the run id with the snapshot rows for one category; a negative offset is clamped to 0,
	 * as in the method it calls.
	 */
	public static Pair<Integer, List<Pair<String, Integer>>> getEntityCountsPerStateForCategoryRunId(int categoryId, int runOffset)
	{
		if (runOffset < 0) runOffset = 0;
		int runId = getLastRunId() - runOffset;
		
		// Passes the offset on rather than the run id, so the callee recomputes the same run id
		// from getLastRunId.
		List<Pair<String, Integer>> result = getEntityCountsPerStateForCategory(categoryId, runOffset);
		
		return new Pair<Integer, List<Pair<String, Integer>>>(runId, result);
		
	}
	
	/**
	 * Snapshot overload keyed by category and run offset; it reads through the "cms" database name
	 * and returns an empty list when the run has no rows.
	 */
	public static List<Pair<String, Integer>> getEntityCountsPerStateForCategory(int categoryId, int runOffset)
	{
		if (runOffset < 0) runOffset = 0;
		int runId = getLastRunId() - runOffset;
		
		String qry = "SELECT state, entity_count FROM qa_count_category_state " +
				"WHERE qa_run_id=? AND category_id=?";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, runId));
		tv.add(new TypeValue(Types.INTEGER, categoryId));
		
		List<Pair<String, Integer>> result = new ArrayList<Pair<String, Integer>>();
		
		CachedRowSet crs = DBAccess.select(qry, tv, "cms");
		
		try
		{
			while(crs.next())
			{
				String state = crs.getString("state");
				Integer count = crs.getInt("entity_count");
				result.add(new Pair<String, Integer>(state, count));
			}
			
			return result;
		}
		catch(SQLException e)
		{
			throw new DBRTException(e);
		}
	}
	
	/**
	 * Unlike the offset methods above, the run is chosen by row position, so gaps in run ids do
	 * not matter; returns (null, -1) when nothing matches.
	 */
	public static Pair<Calendar, Integer> getTotalCountForCategory(int categoryId, int runOffset)
	{
		int runId = getRunIdFromOffset(runOffset);
		
		String qry = "select r.date, sum(entity_count) from qa_count_category_state c " +
				"join qa_run r on c.qa_run_id=r.qa_run_id " + 
				"where r.qa_run_id=? and c.category_id=? " +
				"group by r.date";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, runId));
		tv.add(new TypeValue(Types.INTEGER, categoryId));
		
		CachedRowSet crs = DBAccess.select(qry, tv, CMSDB);
		int result = -1;
		Calendar c = null;
		try
		{
			if (crs.next())
			{
				result = crs.getInt("sum");
				Timestamp t = crs.getTimestamp("date");
				// The database timestamp is turned into a Calendar in the JVM default time zone.
				c = GregorianCalendar.getInstance();
				c.setTimeInMillis(t.getTime());
				
			}
			
			
		} catch (SQLException e)
		{
			throw new DBRTException(e);
		}
		
		return new Pair<Calendar, Integer>(c, result);
	}
	
	/**
	 * Same total as getTotalCountForCategory summed over several categories, but returns null
	 * instead of a pair when no row matches; categories must not be empty.
	 */
	public static Pair<Calendar, Integer> getTotalCountForCategories(Set<Integer> categories, int runOffset)
	{
		int runId = getRunIdFromOffset(runOffset);
		
		String qry = "select r.date, sum(entity_count) from qa_count_category_state c " +
				"join qa_run r on c.qa_run_id=r.qa_run_id " +
				"where r.qa_run_id=? and c.category_id in (";
		
		for (Integer cat : categories) 
		{
			qry += cat + ",";
		}
		
		qry = qry.substring(0, qry.length()-1);
		qry += ") ";
		
		qry += "group by r.date";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, runId));
		
		CachedRowSet crs = DBAccess.select(qry, tv, CMSDB);
		int result = -1;
		Calendar c = null;
		
		try 
		{
			if (crs.next())
			{
				result = crs.getInt("sum");
				Timestamp t = crs.getTimestamp("date");
				c = GregorianCalendar.getInstance();
				c.setTimeInMillis(t.getTime());
			}
		} 
		catch (SQLException e)
		{
			throw new DBRTException(e);
		}
		
		if (result == -1) return null;
		else return new Pair<Calendar, Integer>(c, result);
	}
	
	/**
	 * Offset 0 is the newest run; with runs 5, 7 and 9, offset 1 gives 7, and an offset past the
	 * last run gives -1.
	 */
	private static int getRunIdFromOffset(int offset)
	{
		String qry = "SELECT qa_run_id FROM qa_run ORDER BY qa_run_id DESC OFFSET " + offset + " LIMIT 1";
		CachedRowSet crs = DBAccess.select(qry, CMSDB);
		
		int result = -1;
		try
		{
			if (crs.next())
			{
				result = crs.getInt("qa_run_id");
			}
			
			return result;
		}
		catch (SQLException e)
		{
			throw new DBRTException(e);
		}
	}
	
	/**
	 * Reads max(qa_run_id) from the "cms" database; an empty qa_run still yields one row whose
	 * null max reads as 0.
	 */
	private static int getLastRunId()
	{
		String qry = "SELECT max(qa_run_id) from qa_run";
		CachedRowSet crs = DBAccess.select(qry, "cms");
		
		int result = -1;
		try
		{
			if (crs.next())
			{
				result = crs.getInt("max");
			}
			
			return result;
			
		}
		catch(SQLException e)
		{
			throw new DBRTException(e);
		}
		
		
	}
	
	/**
	 * Returns null when no run has that id.
	 */
	public static Calendar getDateByRunId(int runId)
	{
		String qry = "SELECT date FROM qa_run WHERE qa_run_id=?";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, runId));
		
		CachedRowSet crs = DBAccess.select(qry, tv, CMSDB);
		Calendar result = null;
		
		try
		{
			if (crs.next())
			{
				Timestamp t = crs.getTimestamp("date");
				result = Calendar.getInstance();
				result.setTimeInMillis(t.getTime());
			}
			
			return result;
		}
		catch (SQLException e)
		{
			throw new DBRTException(e);
		}
	}
	
}
