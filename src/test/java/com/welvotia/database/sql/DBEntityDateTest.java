/*
 * Checks that DBEntityDate stores an entity's dates with their times, reads them for one or
 * several entities with or without past dates, and deletes them by entity. Dates are relative to
 * the day of the run, so the split between past and upcoming holds on any day. The second test
 * inserts a date id above the int range with SQL directly and checks that its times stay grouped
 * under it.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;

import com.welvotia.database.containers.EntityDate;
import com.welvotia.database.containers.EntityTime;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBEntityDateTest extends DBTest {

	/**
	 * Taken when the class loads; each date in the tests is built relative to this day.
	 */
	private static final LocalDate TODAY = new LocalDate();

	@Test
	public void storeAndReadDatesWithTheirTimes() throws Exception {
		// The third, empty EntityTime is expected not to be stored, since the read-back equals
		// only the first two times. The null time zone is allowed.
		EntityDate tomorrow = date(1, TODAY.plusDays(1), new EntityTime(new LocalTime(10, 0), new LocalTime(12, 0), "America/Chicago"),
				new EntityTime(new LocalTime(14, 0), new LocalTime(16, 0), null), new EntityTime());
		DBEntityDate.insert(tomorrow);
		// the same day again reuses its date and adds no time twice
		DBEntityDate.insert(tomorrow);
		// A date ten days back with a start time only.
		DBEntityDate.insert(date(1, TODAY.minusDays(10), new EntityTime(new LocalTime(9, 0), null, null)));
		DBEntityDate.insert(date(2, TODAY.plusDays(3)));

		// The one-argument form returns only upcoming dates: tomorrow, but not the date ten days
		// back.
		List<EntityDate> upcoming = DBEntityDate.getEntityDateTimes(1);
		assertEquals(1, upcoming.size());
		assertEquals(TODAY.plusDays(1), upcoming.get(0).getStartDate());
		assertEquals(tomorrow.getTimes().subList(0, 2), upcoming.get(0).getTimes());
		// With true, past dates are included, giving two dates for entity 1.
		assertEquals(2, DBEntityDate.getEntityDateTimes(1, true, 0).size());
		// With false, only upcoming dates remain: tomorrow for entity 1 and day +3 for entity 2.
		assertEquals(2, DBEntityDate.getEntityDateTimes(List.of(1L, 2L), false, 0).size());
		// A date stored with no times reads back with an empty list, not null.
		assertTrue(DBEntityDate.getEntityDateTimes(2).get(0).getTimes().isEmpty());

		// Deleting entity 1's dates leaves entity 2's date in place.
		DBEntityDate.delete(1);
		assertTrue(DBEntityDate.getEntityDateTimes(1, true, 0).isEmpty());
		assertEquals(1, DBEntityDate.getEntityDateTimes(2).size());
	}

	@Test
	public void dateIdsBeyondTheIntegerRangeKeepTheirTimesTogether() throws Exception {
		// 3000000000 exceeds the int maximum of 2147483647. The date is two days ahead, so the
		// one-argument form returns it.
		DBAccess.update("INSERT INTO entity_date (entity_date_id, entity_id, start_date, end_date) VALUES (3000000000, 5, current_date + 2, current_date + 2)");
		DBAccess.update("INSERT INTO entity_time (entity_date_id, entity_id, start_time, end_time) VALUES (3000000000, 5, '08:00', '09:00'), (3000000000, 5, '18:00', '19:00')");
		List<EntityDate> dates = DBEntityDate.getEntityDateTimes(5);
		assertEquals(1, dates.size());
		// Both times stay on the single date rather than being split apart.
		assertEquals(2, dates.get(0).getTimes().size());
	}

	/**
	 * Builds a one-day date for the entity, with no id yet, and adds the given times in order.
	 */
	private static EntityDate date(long entityId, LocalDate day, EntityTime... times) {
		EntityDate date = new EntityDate(null, entityId, day, day);
		for (EntityTime t : times) {
			date.addTime(t);
		}
		return date;
	}
}
