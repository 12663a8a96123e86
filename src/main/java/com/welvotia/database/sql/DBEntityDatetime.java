/*
 * Writes and reads entity date/time rows in entity_datetime. Inserts and deletes run on the
 * caller's connection against "masterdb", while the readers return either TimeRange lists built
 * from the use_start_time/use_end_time flags or EntityDatetime objects made straight from rows.
 * The single-entity readers share the private selectAllEntityDateTimeByEntityId query, which can
 * limit rows to those ending today or later. The batch readers build the same today predicate
 * inline from DBResult.getToday(). Both TimeRange readers drop rows whose start year is 2000 or
 * end year is 2038.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.EntityDatetime;
import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.containers.TimePoint;
import com.welvotia.util.containers.TimeRange;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.datetime.DateTimeUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

public class DBEntityDatetime {

	private static final Logger log = Logger.getLogger(DBEntityDatetime.class.getName());
	/**
	 * Read once when the class loads, so a later change to the logger level does not turn the
	 * range logging in the reader below on or off.
	 */
	private static final boolean DEBUG = log.isDebugEnabled();

	/**
	 * Values are added in the same order as the six placeholders, so the column list and the list
	 * of values must change together. No generated id is returned.
	 */
	public static void insertEntityDateTime(Connection conn, long entityId, boolean useStartTime, boolean useEndTime,
			Timestamp startTime, Timestamp endTime, String timezone) {
		String qry = "INSERT INTO entity_datetime (entity_id, use_start_time, use_end_time, "
				+ "start_time, end_time, timezone_str) values (?,?,?,?,?,?)";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BIGINT, entityId));
		tv.add(new TypeValue(Types.BOOLEAN, useStartTime));
		tv.add(new TypeValue(Types.BOOLEAN, useEndTime));
		tv.add(new TypeValue(Types.TIMESTAMP, startTime));
		tv.add(new TypeValue(Types.TIMESTAMP, endTime));
		tv.add(new TypeValue(Types.VARCHAR, timezone));
		DBAccess.update(qry, tv, conn, "masterdb");

	}

	public static void deleteEntityDateTime(Connection conn, Long entityId) {
		String qry = "delete from entity_datetime where entity_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BIGINT, entityId));
		DBAccess.update(qry, tv, conn, "masterdb");
	}

	/**
	 * Reads today-onward or all rows, oldest start first, and skips rows by the year rule below.
	 * Only kept ranges are counted, so maxDates caps kept ranges: with maxDates 2 and rows A
	 * (start year 2000), B, C and D, A is skipped, B and C are kept, and the loop stops. Because
	 * the count is already 1 when first compared, a maxDates of 0 or less never matches and
	 * imposes no cap.
	 */
	public static List<TimeRange> selectEntityDateTimeByEntityId(long entityId, boolean includePastDates,
			int maxDates) {
		List<TimeRange> retVal = new ArrayList<TimeRange>();
		try {
			CachedRowSet crs = selectAllEntityDateTimeByEntityId(entityId, includePastDates);
			int dateCount = 0;
			while (crs.next()) {
				boolean useStart = crs.getBoolean("use_start_time");
				boolean useEnd = crs.getBoolean("use_end_time");
				Timestamp startTime = crs.getTimestamp("start_time");
				Timestamp endTime = crs.getTimestamp("end_time");
				String timezone = crs.getString("timezone_str");

				TimeRange tr = new TimeRange(TimePoint.valueOf(startTime, timezone, useStart), TimePoint.valueOf(
						endTime, timezone, useEnd));
				// Rows whose start falls in year 2000 or whose end falls in year 2038 are left out
				// of the result.
				if ((tr.getStart().getYear() == 2000) || (tr.getEnd().getYear() == 2038)) {
					continue;
				}
				if (DEBUG) {
					log.debug(tr.toString());
				}
				retVal.add(tr);
				dateCount++;
				if (dateCount == maxDates) {
					break;
				}
			}
		} catch (Exception e) {
			// Any exception, including from the row set, is only logged; the ranges gathered so
			// far are still consolidated and returned.
			log.error("Error getting dates for entityId: " + entityId, e);
		}
		return DateTimeUtil.consolidateDates(retVal);
	}

	/**
	 * Always limits rows to those ending today or later, with no cap. The map holds only ids that
	 * have at least one kept row, and each list follows start_time order.
	 */
	static Map<Long, List<TimeRange>> selectEntityDateTimeByEntityId(List<Long> entityIds) {
		Map<Long, List<TimeRange>> mapOfEntityTr = new HashMap<Long, List<TimeRange>>();
		TimePoint today = DBResult.getToday();
		// Month and day come straight from the TimePoint, so they are not zero-padded.
		String dateStr = "'" + today.getYear() + "-" + today.getMonthOrdinal() + "-" + today.getDay() + "'";
		String qry = "select start_time, end_time, timezone_str, use_start_time, use_end_time, entity_id from entity_datetime where "
				+ "entity_id IN "
				+ SQLStringUtil.CollectionToSQLInValues(entityIds)
				+ " AND "
				+ "end_time>="
				+ dateStr
				+ " order by start_time ";
		CachedRowSet crs = DBAccess.select(qry, "masterdb");
		try {
			while (crs.next()) {
				Long entityId = crs.getLong("entity_id");
				boolean useStart = crs.getBoolean("use_start_time");
				boolean useEnd = crs.getBoolean("use_end_time");
				Timestamp startTime = crs.getTimestamp("start_time");
				Timestamp endTime = crs.getTimestamp("end_time");
				String timezone = crs.getString("timezone_str");

				TimeRange tr = new TimeRange(TimePoint.valueOf(startTime, timezone, useStart), TimePoint.valueOf(
						endTime, timezone, useEnd));
				if ((tr.getStart().getYear() == 2000) || (tr.getEnd().getYear() == 2038)) {
					continue;
				}
				// Creates the list on the first kept row for an id; putting it back on every row
				// keeps the same list under that key.
				List<TimeRange> trs = mapOfEntityTr.get(entityId);
				if (trs == null) {
					trs = new ArrayList<TimeRange>();
				}
				trs.add(tr);
				mapOfEntityTr.put(entityId, trs);
			}
		} catch (SQLException e) {
			// A read failure is logged, and the map built up to that row is returned.
			log.error("Error while reading from row set.", e);
		}
		return mapOfEntityTr;
	}

	/**
	 * Rows that ended before today are excluded. The row set is closed in finally, and on an error
	 * the objects read so far are returned after logging.
	 */
	public static List<EntityDatetime> selectEntityDateTimeListByEntityId(long entityId) {
		List<EntityDatetime> retVal = new ArrayList<EntityDatetime>();
		final boolean includePastEvents = false;
		CachedRowSet crs = selectAllEntityDateTimeByEntityId(entityId, includePastEvents);
		if (crs != null) {
			try {
				while (crs.next()) {
					retVal.add(new EntityDatetime(crs));
				}
			} catch (Exception e) {
				log.error("entityId: " + entityId + " - " + e.getMessage(), e);
			} finally {
				DBAccess.close(crs);
			}
		}
		return retVal;
	}

	public static List<TimeRange> selectEntityDateTimeByEntityId(long entityId) {
		return selectEntityDateTimeByEntityId(entityId, false, Integer.MAX_VALUE);
	}

	/**
	 * The caller owns the returned row set and reads it in start_time order.
	 */
	private static CachedRowSet selectAllEntityDateTimeByEntityId(long entityId, boolean includePastEvents) {
		String datePred = "";
		if (!includePastEvents) {
			TimePoint today = DBResult.getToday();
			String dateStr = "'" + today.getYear() + "-" + today.getMonthOrdinal() + "-" + today.getDay() + "'";
			datePred = "AND end_time>=" + dateStr;
		}
		String qry = "select * from entity_datetime where entity_id = ? " + datePred + " order by start_time ";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BIGINT, entityId));
		CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");
		return crs;
	}

	/**
	 * A null or empty id list returns an empty list without querying. A limit of 0 or less adds no
	 * LIMIT clause, and unlike the other readers a SQLException reaches the caller.
	 */
	public static List<EntityDatetime> selectAllEntityDateTimeByEntityId(List<Long> entityIds,
			boolean includePastEvents, int limit) throws SQLException {
		List<EntityDatetime> retVal = new ArrayList<EntityDatetime>();
		if ((entityIds != null) && (entityIds.size() > 0)) {
			String datePred = "";
			if (!includePastEvents) {
				TimePoint today = DBResult.getToday();
				String dateStr = "'" + today.getYear() + "-" + today.getMonthOrdinal() + "-" + today.getDay() + "'";
				datePred = "AND end_time>=" + dateStr;
			}
			String limitPred = "";
			if (limit > 0) {
				limitPred = " limit " + limit;
			}
			String qry = "select * from entity_datetime where entity_id in "
					+ SQLStringUtil.CollectionToSQLInValues(entityIds) + " " + datePred + " order by start_time "
					+ limitPred;
			CachedRowSet crs = DBAccess.select(qry, "masterdb");
			if (crs != null) {
				while (crs.next()) {
					retVal.add(new EntityDatetime(crs));
				}
			}
		}
		return retVal;
	}
}
