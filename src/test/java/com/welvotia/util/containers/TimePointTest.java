/*
 * JUnit tests for how TimePoint and TimeRange behave. They cover building a point from a Timestamp
 * plus a zone, rolling days across month and year ends, clearing a time to midnight and comparing
 * with earlierThan, the 2038 end date built from calendarMonthToMonth, and day-level overlap of
 * ranges. Each test builds its own objects and shares no state.
 */
package com.welvotia.util.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.time.Month;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.GregorianCalendar;

import org.junit.Test;

public class TimePointTest {

	@Test
	public void storedTimestampIsTheWallClockOfItsTimeZone() {
		Timestamp ts = Timestamp.valueOf("2020-03-08 21:30:00");
		TimePoint tp = TimePoint.valueOf(ts, "America/Los_Angeles", true);
		// The fields the DAOs write into SQL date strings are the stored ones.
		assertEquals("2020-3-8 21:30", tp.getYear() + "-" + tp.getMonthOrdinal() + "-" + tp.getDay() + " "
				+ tp.getHour() + ":" + tp.getMinute());
		// 2020-03-08 is the day US daylight time starts, so at 21:30 Los Angeles is at UTC-7. The
		// expected millis are that wall clock read in that zone, while the fields above keep 21:30
		// unshifted.
		assertEquals(ZonedDateTime.of(2020, 3, 8, 21, 30, 0, 0, ZoneId.of("America/Los_Angeles")).toInstant().toEpochMilli(),
				tp.getTimeInMillis());
		assertEquals("America/Los_Angeles", tp.getTimezoneStr());
		// The end uses Tokyo, 16 hours ahead of Los Angeles that day. Both getStartTimestamp and
		// getEndTimestamp are still expected to give back ts unchanged, so the Timestamp round
		// trip follows the wall clock, not the instant.
		TimeRange tr = new TimeRange(tp, TimePoint.valueOf(ts, "Asia/Tokyo", false));
		assertEquals(ts, tr.getStartTimestamp());
		assertEquals(ts, tr.getEndTimestamp());
		// The entity-time insert leaves out a missing end.
		assertNull(new TimeRange(ts, null).getEnd());
		assertNull(new TimeRange(ts, null).getEndTimestamp());
	}

	@Test
	public void rollNDaysCrossesMonthAndYearEnds() {
		// GregorianCalendar months are zero-based, so 11 is December. 2019-12-30 plus 3 days gives
		// 2020-01-02.
		TimePoint tp = new TimePoint(new GregorianCalendar(2019, 11, 30));
		tp.rollNDays(3);
		// The literal "-0" pads the one-digit month 1 and day 2, so this string check only fits
		// these values.
		assertEquals("2020-01-02", tp.getYear() + "-0" + tp.getMonthOrdinal() + "-0" + tp.getDay());
		// Rolling by -3 must cross the year boundary backwards and land exactly on the starting
		// day.
		tp.rollNDays(-3);
		assertEquals(2019, tp.getYear());
		assertEquals(Month.DECEMBER, tp.getMonth());
		assertEquals(30, tp.getDay());
	}

	@Test
	public void todayAtMidnightIsLaterThanAnEarlierHourOfToday() {
		TimePoint today = TimePoint.valueOf(Timestamp.valueOf("2021-07-15 16:45:00"));
		today.setMinute(0);
		today.setPMAM(0, 0);
		// From 16:45 the steps clear the minute, call setPMAM with zeros, then set hour 0. The
		// date must stay the 15th.
		today.setHour(0);
		assertEquals(0, today.getHour());
		assertEquals(15, today.getDay());
		assertTrue(TimePoint.valueOf(Timestamp.valueOf("2021-07-14 23:59:00")).earlierThan(today));
		// 08:00 on the 15th is after that day's midnight, so earlierThan is false.
		assertFalse(TimePoint.valueOf(Timestamp.valueOf("2021-07-15 08:00:00")).earlierThan(today));
	}

	@Test
	public void anytimeEndsOnTheFirstOfFebruary2038() {
		// DateTimeFacet.ANYTIME is built from calendarMonthToMonth(1); DBEntity skips rows ending
		// '2038-02-01 00:00:00'.
		TimePoint end = new TimePoint(1, TimePoint.calendarMonthToMonth(1), 2038);
		// The constructor takes day, month, year. calendarMonthToMonth(1) must give February, and
		// the millis are compared with Timestamp.valueOf in the JVM default zone.
		assertEquals(Timestamp.valueOf("2038-02-01 00:00:00").getTime(), end.getTimeInMillis());
		// JDBCValueOf must accept the unpadded month and day and yield a point equal to end.
		assertEquals(end, TimePoint.JDBCValueOf("2038-2-1"));
	}

	@Test
	public void rangesOverlapWhenTheyShareADay() {
		TimeRange query = new TimeRange(TimePoint.JDBCValueOf("2020-05-10"), TimePoint.JDBCValueOf("2020-05-12"));
		TimeRange lateOnTheLastDay = new TimeRange(Timestamp.valueOf("2020-05-12 22:00:00"),
				Timestamp.valueOf("2020-05-13 02:00:00"));
		TimeRange dayBefore = new TimeRange(Timestamp.valueOf("2020-05-08 10:00:00"),
				Timestamp.valueOf("2020-05-09 23:00:00"));
		// The later range starts at 22:00 on the 12th, the query's last day, so it overlaps in
		// both directions. dayBefore ends at 23:00 on the 9th, a day short of the 10th.
		assertTrue(query.overlapsWDates(lateOnTheLastDay));
		assertTrue(lateOnTheLastDay.overlapsWDates(query));
		assertFalse(query.overlapsWDates(dayBefore));
	}
}
