/*
 * Holds a time-of-day range as Joda LocalTime start and end values plus a timezone string, with
 * ids for itself and for a date record. Equality and hashing use only the start, end and timezone,
 * so neither id affects them.
 */
package com.welvotia.database.containers;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalTime;

public class EntityTime {

	private Long		entityTimeId;
	private Long		entityDateId;
	private LocalTime	startTime;
	private LocalTime	endTime;
	private String		timezoneStr;

	public EntityTime() {
		this(null, null, null);
	}

	/**
	 * Goes through the setters; the no-argument constructor passes three nulls here.
	 */
	public EntityTime(LocalTime startTime, LocalTime endTime, String timeZone) {
		setStartTime(startTime);
		setEndTime(endTime);
		setTimezone(timeZone);
	}

	public LocalTime getStartTime() {
		return this.startTime;
	}

	public void setStartTime(LocalTime time) {
		this.startTime = time;
	}

	public LocalTime getEndTime() {
		return this.endTime;
	}

	public void setEndTime(LocalTime time) {
		this.endTime = time;
	}

	public String getTimezone() {
		return this.timezoneStr;
	}

	public void setTimezone(String timezoneStr) {
		this.timezoneStr = timezoneStr;
	}

	public Long getEntityTimeId() {
		return this.entityTimeId;
	}

	public void setEntityTimeId(Long entityTimeId) {
		this.entityTimeId = entityTimeId;
	}

	public Long getEntityDateId() {
		return this.entityDateId;
	}

	public void setEntityDateId(Long entityDateId) {
		this.entityDateId = entityDateId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		EntityTime other = (EntityTime) obj;
		// Resolves to the private two-argument overload below, not Object.equals, because the
		// argument count selects it.
		if (!equals(this.endTime, other.endTime))
			return false;
		if (!equals(this.startTime, other.startTime))
			return false;
		// StringUtils.equals treats two nulls as equal and a single null as unequal.
		if (!StringUtils.equals(this.timezoneStr, other.timezoneStr))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + (this.endTime == null ? 0 : this.endTime.hashCode());
		result = 31 * result + (this.startTime == null ? 0 : this.startTime.hashCode());
		result = 31 * result + (this.timezoneStr == null ? 0 : this.timezoneStr.hashCode());
		return result;
	}

	/**
	 * Null-safe: true when both values are null or when ts1.equals(ts2) holds.
	 */
	private boolean equals(LocalTime ts1, LocalTime ts2) {
		if (ts1 == null) {
			if (ts2 != null)
				return false;
		} else if (!ts1.equals(ts2))
			return false;
		return true;
	}
}
