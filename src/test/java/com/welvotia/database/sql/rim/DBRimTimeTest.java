/*
 * Checks that DBRimTime stores the times of a result's dates under the date ids that
 * DBRimDate.insert put into them, and reads them back by result id.
 */
package com.welvotia.database.sql.rim;

import static org.junit.Assert.assertEquals;

import java.sql.Date;
import java.sql.Time;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import com.welvotia.database.containers.rim.RimDate;
import com.welvotia.database.containers.rim.RimTime;
import com.welvotia.testutil.DBTest;

public class DBRimTimeTest extends DBTest {

	/**
	 * Builds a date of result 1 with one UTC time per start string, or with no times when no start
	 * is given.
	 */
	private static RimDate date(String day, String... starts) {
		RimDate d = new RimDate(null, 1, Date.valueOf(day), null);
		for (String start : starts) {
			d.getTimes().add(new RimTime(null, null, Time.valueOf(start), null, "UTC"));
		}
		return d;
	}

	@Test
	public void storesTheTimesOfAResultsDatesUnderTheirDates() throws Exception {
		RimDate first = date("2024-05-01", "10:00:00", "18:00:00"), none = date("2024-05-02"), third = date("2024-05-03", "09:00:00");
		List<RimDate> dates = List.of(first, none, third);
		DBRimDate.insert(dates);
		// The dates are inserted first, because that insert sets the date id on each time that
		// DBRimTime then stores.
		DBRimTime.insert(dates);
		// A date with no times adds no rows, so the read below still holds exactly three times.
		DBRimTime.insert(List.of(none));

		Map<Integer, Date> days = DBRimDate.getRimDateByResultId(1).stream().collect(Collectors.toMap(RimDate::getRimDateId, RimDate::getStartDate));
		Map<Integer, String> read = DBRimTime.getRimTimeByResultId(1).stream()
				.collect(Collectors.toMap(RimTime::getRimTimeId, t -> days.get(t.getRimDateId()) + " " + t.getStartTime() + " " + t.getTimezone()));
		assertEquals(Map.of(first.getTimes().get(0).getRimTimeId(), "2024-05-01 10:00:00 UTC", first.getTimes().get(1).getRimTimeId(),
				"2024-05-01 18:00:00 UTC", third.getTimes().get(0).getRimTimeId(), "2024-05-03 09:00:00 UTC"), read);
	}
}
