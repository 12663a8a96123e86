package com.welvotia.util.datetime;

import com.welvotia.util.containers.TimePoint;
import com.welvotia.util.containers.TimeRange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public class DateTimeUtil {

	/**
	 * Merges ranges that overlap or touch into one, in start order. A point without time of day
	 * stands for its whole day, so date-only ranges on consecutive days touch.
	 */
	public static List<TimeRange> consolidateDates(List<TimeRange> ranges) {
		List<TimeRange> sorted = new ArrayList<TimeRange>(ranges);
		sorted.sort(Comparator.comparingLong(tr -> from(tr.getStart())));
		List<TimeRange> merged = new ArrayList<TimeRange>();
		TimeRange current = null;
		for (TimeRange tr : sorted) {
			if (current != null && from(tr.getStart()) <= until(current.getEnd())) {
				if (until(tr.getEnd()) > until(current.getEnd())) {
					current = new TimeRange(current.getStart(), tr.getEnd());
				}
			} else {
				if (current != null) {
					merged.add(current);
				}
				current = tr;
			}
		}
		if (current != null) {
			merged.add(current);
		}
		return merged;
	}

	/** The first millisecond the point covers. */
	private static long from(TimePoint tp) {
		return tp.isUseTime() ? tp.getTimeInMillis() : dayStart(tp, 0);
	}

	/** The instant the point's coverage ends: itself, or the next midnight when date-only. */
	private static long until(TimePoint tp) {
		return tp.isUseTime() ? tp.getTimeInMillis() : dayStart(tp, 1);
	}

	private static long dayStart(TimePoint tp, int daysLater) {
		Calendar c = (Calendar) tp.getMoment().clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, daysLater);
		return c.getTimeInMillis();
	}
}
