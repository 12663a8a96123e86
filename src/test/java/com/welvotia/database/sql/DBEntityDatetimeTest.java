/*
 * Exercises DBEntityDatetime by writing four date ranges for entities 1 and 2, reading them back
 * through the single-id and multi-id selectors with different flags, and then deleting entity 1's
 * rows. Every insert happens before any read, so each expected count depends on all four rows.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.TimeRange;

public class DBEntityDatetimeTest extends DBTest {

	@Test
	public void storeAndReadDateTimeRanges() throws Exception {
		// Pinning the time to 10:00 tomorrow with seconds and nanos zeroed keeps this range in the
		// future whenever the test runs, and keeps its day of month predictable.
		LocalDateTime tomorrow = LocalDateTime.now().plusDays(1).withHour(10).withMinute(0).withSecond(0).withNano(0);
		DBEntityDatetime.insertEntityDateTime(null, 1, true, true, ts(tomorrow), ts(tomorrow.plusHours(2)), "America/Chicago");
		DBEntityDatetime.insertEntityDateTime(null, 1, false, false, ts(tomorrow.minusDays(10)), ts(tomorrow.minusDays(9)), null);
		// a start in 2000 marks a placeholder range, which is not read back as a date
		DBEntityDatetime.insertEntityDateTime(null, 1, false, false, ts(LocalDateTime.of(2000, 1, 1, 0, 0)), ts(tomorrow), null);
		DBEntityDatetime.insertEntityDateTime(null, 2, true, true, ts(tomorrow), ts(tomorrow.plusHours(1)), null);

		List<TimeRange> upcoming = DBEntityDatetime.selectEntityDateTimeByEntityId(1);
		// The one-argument selector returns only tomorrow's range out of entity 1's three rows:
		// the range ten days back is dropped along with the placeholder.
		assertEquals(1, upcoming.size());
		assertEquals(tomorrow.getDayOfMonth(), upcoming.get(0).getStart().getDay());
		// With true, entity 1 yields two of its three rows, so the past range is admitted while
		// the placeholder still is not.
		assertEquals(2, DBEntityDatetime.selectEntityDateTimeByEntityId(1, true, 0).size());
		// The multi-id selector with true returns all four rows of entities 1 and 2, placeholder
		// included; with false it drops one of the four.
		assertEquals(4, DBEntityDatetime.selectAllEntityDateTimeByEntityId(List.of(1L, 2L), true, 0).size());
		assertEquals(3, DBEntityDatetime.selectAllEntityDateTimeByEntityId(List.of(1L, 2L), false, 0).size());

		DBEntityDatetime.deleteEntityDateTime(null, 1L);
		// Deleting entity 1 clears every one of its rows, even those only the true flag would
		// show, and leaves entity 2's range in place.
		assertTrue(DBEntityDatetime.selectEntityDateTimeByEntityId(1, true, 0).isEmpty());
		assertEquals(1, DBEntityDatetime.selectEntityDateTimeByEntityId(2).size());
	}

	private static Timestamp ts(LocalDateTime t) {
		return Timestamp.valueOf(t);
	}
}
