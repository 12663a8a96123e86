package com.welvotia.util.containers;

import java.io.Serializable;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A moment on the calendar, in the time zone of its Calendar. useTime tells whether its time of
 * day means anything or only its date does.
 */
public class TimePoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private Calendar moment;
	private boolean useTime;

	/** Now. */
	public TimePoint() {
		this(new GregorianCalendar());
	}

	public TimePoint(Calendar moment) {
		this.moment = moment;
		this.useTime = true;
	}

	/** Midnight of the day, in the default time zone; only the date is used. */
	public TimePoint(int day, Month month, int year) {
		this(new GregorianCalendar(year, month.getValue() - 1, day));
		this.useTime = false;
	}

	public static TimePoint valueOf(Timestamp ts) {
		return valueOf(ts, null, true);
	}

	/**
	 * The timestamp's date and time of day read as the wall clock of the time zone (the default
	 * zone when null). A null timestamp gives null.
	 */
	public static TimePoint valueOf(Timestamp ts, String timezone, boolean useTime) {
		if (ts == null) {
			return null;
		}
		LocalDateTime t = ts.toLocalDateTime();
		Calendar cal = Calendar.getInstance(timezone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone));
		cal.clear();
		cal.set(t.getYear(), t.getMonthValue() - 1, t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond());
		cal.set(Calendar.MILLISECOND, t.getNano() / 1000000);
		TimePoint tp = new TimePoint(cal);
		tp.useTime = useTime;
		return tp;
	}

	/** A JDBC date, yyyy-[m]m-[d]d. */
	public static TimePoint JDBCValueOf(String date) {
		LocalDate d = java.sql.Date.valueOf(date).toLocalDate();
		return new TimePoint(d.getDayOfMonth(), d.getMonth(), d.getYear());
	}

	/** The Month of a java.util.Calendar month number (Calendar.JANUARY is 0). */
	public static Month calendarMonthToMonth(int calendarMonth) {
		return Month.of(calendarMonth + 1);
	}

	public Calendar getMoment() {
		return moment;
	}

	public boolean isUseTime() {
		return useTime;
	}

	public String getTimezoneStr() {
		return moment.getTimeZone().getID();
	}

	public long getTimeInMillis() {
		return moment.getTimeInMillis();
	}

	public int getYear() {
		return moment.get(Calendar.YEAR);
	}

	public Month getMonth() {
		return Month.of(getMonthOrdinal());
	}

	/** The month number, 1 for January. */
	public int getMonthOrdinal() {
		return moment.get(Calendar.MONTH) + 1;
	}

	public int getDay() {
		return moment.get(Calendar.DAY_OF_MONTH);
	}

	/** Hour of the day, 0 to 23. */
	public int getHour() {
		return moment.get(Calendar.HOUR_OF_DAY);
	}

	public void setHour(int hourOfDay) {
		moment.set(Calendar.HOUR_OF_DAY, hourOfDay);
	}

	public int getMinute() {
		return moment.get(Calendar.MINUTE);
	}

	public void setMinute(int minute) {
		moment.set(Calendar.MINUTE, minute);
	}

	/** Sets the time on the 12-hour clock: hour 0 to 11 and Calendar.AM or Calendar.PM. */
	public void setPMAM(int hour, int amPm) {
		moment.set(Calendar.HOUR, hour);
		moment.set(Calendar.AM_PM, amPm);
	}

	/** Moves n days forward (back when negative), across month and year ends. */
	public void rollNDays(int n) {
		moment.add(Calendar.DAY_OF_MONTH, n);
	}

	public boolean earlierThan(TimePoint other) {
		return getTimeInMillis() < other.getTimeInMillis();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TimePoint && getTimeInMillis() == ((TimePoint) o).getTimeInMillis()
				&& useTime == ((TimePoint) o).useTime;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(getTimeInMillis()) * 31 + (useTime ? 1 : 0);
	}

	/** yyyy-MM-dd, followed by HH:mm when the time is used. */
	@Override
	public String toString() {
		String date = String.format("%04d-%02d-%02d", getYear(), getMonthOrdinal(), getDay());
		return useTime ? date + String.format(" %02d:%02d", getHour(), getMinute()) : date;
	}
}
