package com.welvotia.database.sql;

import com.welvotia.database.containers.EntityDate;
import com.welvotia.database.containers.EntityTime;
import com.welvotia.database.util.DatabaseUtil;
import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.containers.TimeRange;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Acts as the row initializer passed to DatabaseUtil.selectMany; the private constructor means
 * only this class creates instances.
 */
class DBEntityDate implements DatabaseUtil.IDBInitializer<EntityDate> {

	public static void insert(EntityDate date) throws SQLException {
		insert(date, null);
	}

	/**
	 * Inserts an {@link EntityDate} into the date table.
	 * 
	 * @param date
	 * @throws SQLException
	 */
	public static void insert(EntityDate date, Connection conn) throws SQLException {
		// @formatter:off
		String insert = "WITH existing AS (SELECT entity_date_id FROM entity_date WHERE entity_id = ? AND start_date = ? AND end_date = ? ORDER BY entity_date_id LIMIT 1), " +
		// @formatter:on
				"inserted AS (INSERT INTO entity_date (entity_id, start_date, end_date) SELECT ?, ?, ? WHERE NOT EXISTS (SELECT * FROM existing) RETURNING entity_date_id) " +
				"SELECT entity_date_id FROM existing UNION SELECT entity_date_id FROM inserted";
		// The statement reuses the lowest existing id for the same entity and day pair, or inserts
		// one, so a single id comes back either way. The six parameters fill the lookup
		// placeholders first, then the same three values again for the conditional insert.
		ArrayList<TypeValue> tvs = new ArrayList<TypeValue>(6);
		tvs.add(new TypeValue(Types.BIGINT, date.getEntityId()));
		// Use Joda to drop any time associated with the dates
		Date sqlStartDate = new Date(date.getStartDate().toDateTimeAtStartOfDay().getMillis());
		Date sqlEndDate = new Date(date.getEndDate().toDateTimeAtStartOfDay().getMillis());
		tvs.add(new TypeValue(Types.DATE, sqlStartDate));
		tvs.add(new TypeValue(Types.DATE, sqlEndDate));
		tvs.add(new TypeValue(Types.BIGINT, date.getEntityId()));
		tvs.add(new TypeValue(Types.DATE, sqlStartDate));
		tvs.add(new TypeValue(Types.DATE, sqlEndDate));
		Integer dateId = DatabaseUtil.insert(insert, tvs, conn);
		// A null id means the statement yielded no row; failing here keeps times from being
		// attached to no date.
		if (dateId == null) {
			throw new SQLException("Date could not be inserted (returned id was null).");
		}
		// Each time is placed on today's date only to build a Timestamp; the private insert keeps
		// just the time of day.
		for (EntityTime time : date.getTimes()) {
			Timestamp startTime = time.getStartTime() == null ? null : new Timestamp(
					time.getStartTime().toDateTimeToday().getMillis());
			Timestamp endTime = time.getEndTime() == null ? null : new Timestamp(time.getEndTime().toDateTimeToday()
					.getMillis());
			// A time with neither start nor end is dropped by the private insert, so it leaves no
			// entity_time row.
			insert(new TimeRange(startTime, endTime), dateId, date.getEntityId(), time.getTimezone(), conn);
		}
	}

	/**
	 * Delete entity dates from database by entityId.
	 * 
	 * @param entityId
	 */
	public static void delete(long entityId) {
		delete(entityId, null);
	}

	/**
	 * Removes every date row of the entity in one statement; conn may be null, as the one-argument
	 * overload passes.
	 */
	public static void delete(long entityId, Connection conn) {
		String delete = "DELETE FROM entity_date WHERE entity_id = ?";
		DBAccess.update(delete, Arrays.asList(new TypeValue[] { new TypeValue(Types.BIGINT, entityId) }), conn,
				"masterdb");
	}

	/**
	 * Gets the date/times from the database for an entity.
	 * 
	 * @param entityId
	 *            The entity id.
	 * @param includePastDates
	 *            If <b>true</b>, this will return all the entity's dates. If <b>false</b>, this will only return today's and future dates.
	 * @param maxDates
	 *            The max number of dates to return.
	 * @return A list of the entity's date/times ordered by start date/time. If there are no date/times this will return an empty list.
	 * @throws SQLException
	 */
	public static List<EntityDate> getEntityDateTimes(long entityId, boolean includePastDates, int maxDates)
			throws SQLException {
		return getEntityDateTimes(Arrays.asList(entityId), includePastDates, maxDates);
	}

	/**
	 * Gets the date/times from the database for multiple entities by their entity id.
	 * 
	 * @param entityIds
	 *            The entity ids to fetch dates for
	 * @param includePastDates
	 *            If <b>true</b>, this will return all the entity's dates. If <b>false</b>, this will only return today's and future dates.
	 * @param maxDates
	 *            The max number of rows to return; no limit if not positive.
	 * @return A list of the entities' date/times ordered by start date/time, or an empty list if there was no data.
	 * @throws SQLException
	 */
	public static List<EntityDate> getEntityDateTimes(Collection<Long> entityIds, boolean includePastDates,
			int maxDates) throws SQLException {
		// select all dates and their times from entity date table
		StringBuilder select = new StringBuilder(
				// @formatter:off
				"SELECT ed.entity_date_id, ed.entity_id, ed.start_date, ed.end_date, et.start_time, et.end_time, et.timezone FROM entity_date ed "+
				// @formatter:on
						"LEFT JOIN entity_time et ON et.entity_date_id = ed.entity_date_id " + "WHERE ed.entity_id IN "
						+ SQLStringUtil.CollectionToSQLInValues(entityIds) + " ");
		// Keeps dates whose end_date is today or later, so a range still running is included.
		// Today comes from the JVM default time zone, written without zero padding.
		if (!includePastDates) {
			select.append("AND ed.end_date >= '"
					+ new SimpleDateFormat("yyyy-M-d").format(Calendar.getInstance().getTime()) + "' ");
		}
		// COALESCE sorts a missing time as midnight; entity_id breaks ties between entities on
		// identical dates and times.
		select.append("ORDER BY ed.start_date, COALESCE(et.start_time, CAST('00:00:00' AS TIME)), ed.end_date, COALESCE(et.end_time, CAST('00:00:00' AS TIME)), ed.entity_id");
		// LIMIT counts joined rows, not dates, so a date with three times uses three of maxDates.
		if (maxDates > 0) {
			select.append(" LIMIT " + maxDates);
		}
		if (DEBUG) {
			LOGGER.debug("Date select: " + select.toString());
		}
		return DatabaseUtil.selectMany(select.toString(), new DBEntityDate());
	}

	/*
	 * Private SQL stuff
	 */
	private static final void insert(TimeRange tr, Integer dateId, Long entityId, String timezone, Connection conn) {
		// @formatter:off
		Time startTime = tr.getStart() == null ? null : new Time(tr.getStart().getTimeInMillis());
		Time endTime = tr.getEnd() == null ? null : new Time(tr.getEnd().getTimeInMillis());

		// Only non-null values get a bound parameter in the WHERE part below, so the clause built
		// for a null value must carry no placeholder.
		String insert = "INSERT INTO entity_time (entity_date_id, entity_id, start_time, end_time, timezone) " +
				"SELECT ?, ?, ?, ?, ? " +
				"WHERE NOT EXISTS (SELECT * FROM entity_time " +
				"WHERE entity_date_id = ? AND " +
				"start_time "+DatabaseUtil.getEqualityClause(startTime)+" AND " +
				"end_time "+DatabaseUtil.getEqualityClause(endTime)+" AND "+
				"timezone "+DatabaseUtil.getEqualityClause(timezone)+");";
		// Capacity 9: five insert values, the date id for the check, and up to three comparison
		// values.
		ArrayList<TypeValue> tvs = new ArrayList<TypeValue>(9);
		tvs.add(new TypeValue(Types.BIGINT, dateId));
		tvs.add(new TypeValue(Types.BIGINT, entityId));
		// @formatter:on
		// Don't insert entries that do not have either a start time or an end time
		if (startTime == null && endTime == null) {
			return;
		}
		// Insert
		tvs.add(new TypeValue(Types.TIME, startTime));
		tvs.add(new TypeValue(Types.TIME, endTime));
		tvs.add(new TypeValue(Types.VARCHAR, timezone));
		// Where statement
		tvs.add(new TypeValue(Types.BIGINT, dateId));
		// Binding order must follow the clause order: start_time, end_time, then timezone.
		if (startTime != null) {
			tvs.add(new TypeValue(Types.TIME, startTime));
		} 
		if (endTime != null){
			tvs.add(new TypeValue(Types.TIME, endTime));
		}
		if (timezone != null) {
			tvs.add(new TypeValue(Types.VARCHAR, timezone));
		}
		DBAccess.insert(insert, tvs, conn);
	}

	/**
	 * Gets the dates for multiple entities by their entity ids.
	 * 
	 * @param entityIds
	 *            The entity ids to fetch dates for
	 * @return A map w/ keys being the passed entity ids; values being a potentially empty list of times from the database for an entity or an empty list
	 *         if there was no data; never null.
	 * @throws SQLException
	 */
	static Map<Long, List<EntityDate>> getEntityDateTimes(Iterable<Long> entityIds) throws SQLException {
		Map<Long, List<EntityDate>> dateTimes = new HashMap<>();
		if (entityIds != null) {
			for (Long entityId : entityIds) {
				// Each entity runs its own query with today's and future dates only; a repeated id
				// overwrites its key, and a null element throws NullPointerException.
				dateTimes.put(entityId, getEntityDateTimes(entityId.longValue()));
			}
		}
		return dateTimes;
	}

	/**
	 * Gets today's and future date/times from the database for an entity.
	 * 
	 * @param entityId
	 *            The entity id.
	 * @return A list of the entity's date/times ordered by start date/time. If there are no date/times this will return an empty list.
	 * @throws SQLException
	 */
	public static List<EntityDate> getEntityDateTimes(long entityId) throws SQLException {
		// Integer.MAX_VALUE is positive, so a LIMIT of 2147483647 is appended, which in effect
		// does not cap.
		return getEntityDateTimes(entityId, false, Integer.MAX_VALUE);
	}

	@Override
	public EntityDate init(RowSet rs) throws SQLException {
		// DATE columns are read as timestamps and turned into LocalDate in the JVM default zone.
		LocalDate startDate = new LocalDate(rs.getTimestamp("start_date"));
		LocalDate endDate = new LocalDate(rs.getTimestamp("end_date"));
		EntityDate date = new EntityDate(rs.getLong("entity_date_id"), rs.getLong("entity_id"), startDate, endDate);
		// initTime returns null for a row with no start, end or timezone, and that null is passed
		// to addTime unchanged.
		date.addTime(initTime(rs));
		// Consumes the following rows while they carry the same entity_date_id, adding each as
		// another time of this date.
		while (rs.next()) {
			long nextDateId = rs.getLong("entity_date_id");
			if (nextDateId != date.getEntityDateId()) {
				break;
			} else {
				date.addTime(initTime(rs));
			}
		}
		// Move back to the last row of this date
		rs.previous();
		return date;
	}
	
	/**
	 * Initialize entity time. Returns null if there is no time at all.
	 * @throws SQLException 
	 */
	private EntityTime initTime(RowSet rs) throws SQLException{
		EntityTime time = new EntityTime();
		time.setTimezone(rs.getString("timezone"));
		Time startTime = rs.getTime("start_time");
		Time endTime = rs.getTime("end_time");
		if(startTime != null){
			time.setStartTime(new LocalTime(startTime.getTime()));
		}
		if(endTime != null){
			time.setEndTime(new LocalTime(endTime.getTime()));
		}
		// A LEFT JOIN row with no matching entity_time has all three columns null and so counts as
		// all-day.
		boolean allDay = startTime == null && endTime == null && time.getTimezone() == null;
		return allDay ? null : time;
	}

	private DBEntityDate() {
	}

	private static final Logger LOGGER = LogManager.getLogger(DBEntityDate.class);
	/**
	 * Read once at class load; a later change of log level does not affect this flag.
	 */
	private static final boolean DEBUG = LOGGER.isDebugEnabled();
}
