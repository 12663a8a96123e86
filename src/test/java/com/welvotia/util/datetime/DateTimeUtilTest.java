/*
 * Tests for DateTimeUtil.consolidateDates. Ranges passed in any order come back sorted by start,
 * and ranges that overlap or touch are merged into one running from the earliest start to the
 * latest end. The helpers build timed ranges from "yyyy-mm-dd hh:mm" text and date-only ranges
 * through JDBCValueOf, and the lists are compared with TimeRange equality.
 */
package com.welvotia.util.datetime;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.welvotia.util.containers.TimePoint;
import com.welvotia.util.containers.TimeRange;

public class DateTimeUtilTest {

	private static TimeRange timed(String start, String end) {
		// Timestamp.valueOf needs seconds, so ":00" is appended to the minute-precision text.
		return new TimeRange(Timestamp.valueOf(start + ":00"), Timestamp.valueOf(end + ":00"));
	}

	private static TimeRange days(String start, String end) {
		return new TimeRange(TimePoint.JDBCValueOf(start), TimePoint.JDBCValueOf(end));
	}

	@Test
	public void overlappingRangesMergeWhateverTheirOrder() {
		List<TimeRange> merged = DateTimeUtil.consolidateDates(Arrays.asList(
				timed("2020-05-01 14:00", "2020-05-01 18:00"),
				timed("2020-05-01 10:00", "2020-05-01 15:00"),
				timed("2020-05-01 11:00", "2020-05-01 12:00")));
		// 11:00–12:00 lies inside 10:00–15:00, and 14:00–18:00 overlaps it, so all three collapse
		// into 10:00–18:00.
		assertEquals(Arrays.asList(timed("2020-05-01 10:00", "2020-05-01 18:00")), merged);
	}

	@Test
	public void touchingRangesMerge() {
		// An end of 12:00 equal to the next start of 12:00 counts as touching and merges.
		assertEquals(Arrays.asList(timed("2020-05-01 10:00", "2020-05-01 14:00")),
				DateTimeUtil.consolidateDates(Arrays.asList(timed("2020-05-01 10:00", "2020-05-01 12:00"),
						timed("2020-05-01 12:00", "2020-05-01 14:00"))));
		// Date-only ranges cover whole days, so the 3rd and the 4th touch.
		assertEquals(Arrays.asList(days("2020-05-01", "2020-05-05")),
				DateTimeUtil.consolidateDates(Arrays.asList(days("2020-05-04", "2020-05-05"),
						days("2020-05-01", "2020-05-03"))));
	}

	@Test
	public void separateRangesStaySeparateInStartOrder() {
		TimeRange morning = timed("2020-05-01 10:00", "2020-05-01 12:00");
		// A one-minute gap after 12:00 is enough to keep timed ranges apart, whereas date-only
		// ranges on consecutive days merge.
		TimeRange afternoon = timed("2020-05-01 12:01", "2020-05-01 14:00");
		TimeRange nextWeek = days("2020-05-08", "2020-05-09");
		// The input is reversed, yet the output must be ordered by start.
		assertEquals(Arrays.asList(morning, afternoon, nextWeek),
				DateTimeUtil.consolidateDates(Arrays.asList(nextWeek, afternoon, morning)));
	}
}
