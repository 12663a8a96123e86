package com.welvotia.util.containers;

import java.io.Serializable;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Objects;

/**
 * A span from one TimePoint to another.
 */
public class TimeRange implements Serializable {

	private static final long serialVersionUID = 1L;

	private TimePoint start;
	private TimePoint end;

	public TimeRange(TimePoint start, TimePoint end) {
		this.start = start;
		this.end = end;
	}

	/** A null timestamp leaves that end null. */
	public TimeRange(Timestamp start, Timestamp end) {
		this(TimePoint.valueOf(start), TimePoint.valueOf(end));
	}

	public TimePoint getStart() {
		return start;
	}

	public TimePoint getEnd() {
		return end;
	}

	/** The start's date and time as read on the clock of its time zone. */
	public Timestamp getStartTimestamp() {
		return wallClock(start);
	}

	public Timestamp getEndTimestamp() {
		return wallClock(end);
	}

	private static Timestamp wallClock(TimePoint tp) {
		if (tp == null) {
			return null;
		}
		return Timestamp.valueOf(LocalDateTime.ofInstant(tp.getMoment().toInstant(),
				tp.getMoment().getTimeZone().toZoneId()));
	}

	/** True when the two ranges share at least one day; times of day are ignored. */
	public boolean overlapsWDates(TimeRange other) {
		return !date(end).isBefore(date(other.start)) && !date(other.end).isBefore(date(start));
	}

	private static LocalDate date(TimePoint tp) {
		return LocalDate.of(tp.getYear(), tp.getMonthOrdinal(), tp.getDay());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TimeRange && Objects.equals(start, ((TimeRange) o).start)
				&& Objects.equals(end, ((TimeRange) o).end);
	}

	@Override
	public int hashCode() {
		return Objects.hash(start, end);
	}

	@Override
	public String toString() {
		return start + " - " + end;
	}
}
