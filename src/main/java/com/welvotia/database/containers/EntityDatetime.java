/*
 * Holds one entity's start and end timestamps, a flag for whether each is in use, and a timezone
 * string. Instances come from one of three value constructors or from the current row of a
 * CachedRowSet. Equality covers every field except entityDatetimeId.
 */
package com.welvotia.database.containers;

import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;
import java.sql.Timestamp;

import javax.sql.rowset.CachedRowSet;

@Deprecated
public class EntityDatetime {

	private Integer		entityDatetimeId;
	private Long		entityId;
	private boolean		useStartTime;
	private boolean		useEndTime;
	private Timestamp	startTime;
	private Timestamp	endTime;
	private String		timezoneStr;

	public EntityDatetime(Integer entityDatetimeId) {
		this.entityDatetimeId = entityDatetimeId;
	}

	/**
	 * Full form; the constructor below takes the same values but leaves entityDatetimeId null.
	 */
	public EntityDatetime(Integer entityDatetimeId, Long entityId, boolean useStartTime,
			boolean useEndTime, Timestamp startTime, Timestamp endTime, String timezoneStr) {
		this.entityDatetimeId = entityDatetimeId;
		this.entityId = entityId;
		this.useStartTime = useStartTime;
		this.useEndTime = useEndTime;
		this.startTime = startTime;
		this.endTime = endTime;
		this.timezoneStr = timezoneStr;
	}

	public EntityDatetime(Long entityId, boolean useStartTime, boolean useEndTime,
			Timestamp startTime, Timestamp endTime, String timezoneStr) {
		this.entityId = entityId;
		this.useStartTime = useStartTime;
		this.useEndTime = useEndTime;
		this.startTime = startTime;
		this.endTime = endTime;
		this.timezoneStr = timezoneStr;
	}

	/**
	 * Reads the row the cursor is on, and a read with no current row surfaces as DBRTException.
	 * Under JDBC, SQL NULL comes back as 0 from getInt and getLong and as false from getBoolean.
	 * The ids are therefore never null here, while the timestamps and timezone can be.
	 */
	public EntityDatetime(CachedRowSet crs) {
		try {
			this.entityDatetimeId = crs.getInt("entity_datetime_id");
			this.entityId = crs.getLong("entity_id");
			this.useStartTime = crs.getBoolean("use_start_time");
			this.useEndTime = crs.getBoolean("use_end_time");
			this.startTime = crs.getTimestamp("start_time");
			this.endTime = crs.getTimestamp("end_time");
			this.timezoneStr = crs.getString("timezone_str");
		} catch (SQLException e) {
			throw new DBRTException(e);
		}
	}

	public Integer getEntityDatetimeId() {
		return this.entityDatetimeId;
	}

	public void setEntityDatetimeId(Integer entityDatetimeId) {
		this.entityDatetimeId = entityDatetimeId;
	}

	public Long getEntityId() {
		return this.entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public boolean isUseStartTime() {
		return this.useStartTime;
	}

	public void setUseStartTime(boolean useStartTime) {
		this.useStartTime = useStartTime;
	}

	public boolean isUseEndTime() {
		return this.useEndTime;
	}

	public void setUseEndTime(boolean useEndTime) {
		this.useEndTime = useEndTime;
	}

	public Timestamp getStartTime() {
		return this.startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getEndTime() {
		return this.endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public String getTimezoneStr() {
		return this.timezoneStr;
	}

	public void setTimezoneStr(String timezoneStr) {
		this.timezoneStr = timezoneStr;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals and leaves out entityDatetimeId, so two rows with
		// different ids but equal contents share a hash and compare equal.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.endTime == null) ? 0 : this.endTime.hashCode());
		result = prime * result + ((this.entityId == null) ? 0 : this.entityId.hashCode());
		result = prime * result + ((this.startTime == null) ? 0 : this.startTime.hashCode());
		result = prime * result + ((this.timezoneStr == null) ? 0 : this.timezoneStr.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (this.useEndTime ? 1231 : 1237);
		result = prime * result + (this.useStartTime ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so an instance of a subclass never equals an instance of
		// this class.
		if (getClass() != obj.getClass())
			return false;
		EntityDatetime other = (EntityDatetime) obj;
		// Each nullable field counts as equal when both sides are null, or when equals on this
		// side's value holds.
		if (this.endTime == null) {
			if (other.endTime != null)
				return false;
		} else if (!this.endTime.equals(other.endTime))
			return false;
		if (this.entityId == null) {
			if (other.entityId != null)
				return false;
		} else if (!this.entityId.equals(other.entityId))
			return false;
		if (this.startTime == null) {
			if (other.startTime != null)
				return false;
		} else if (!this.startTime.equals(other.startTime))
			return false;
		if (this.timezoneStr == null) {
			if (other.timezoneStr != null)
				return false;
		} else if (!this.timezoneStr.equals(other.timezoneStr))
			return false;
		if (this.useEndTime != other.useEndTime)
			return false;
		if (this.useStartTime != other.useStartTime)
			return false;
		return true;
	}
}
