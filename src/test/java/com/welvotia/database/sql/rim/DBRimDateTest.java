/*
 * Checks DBRimDate against the schema that DBTest reloads before the class. Dates are stored for
 * two results, read back per result and deleted per result, and insert must give each new date's
 * id to the times it holds.
 */
package com.welvotia.database.sql.rim;

import static org.junit.Assert.assertEquals;

import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import com.welvotia.database.containers.rim.RimDate;
import com.welvotia.database.containers.rim.RimTime;
import com.welvotia.testutil.DBTest;

public class DBRimDateTest extends DBTest {

	@Test
	public void storesReadsAndDeletesDateRangesPerResult() throws Exception {
		// An empty list must go through without an exception; nothing else is asserted about it.
		DBRimDate.insert(new ArrayList<RimDate>());
		RimDate may = new RimDate(null, 1, Date.valueOf("2024-05-01"), Date.valueOf("2024-05-03"));
		may.getTimes().add(new RimTime(null, null, Time.valueOf("10:00:00"), null, "UTC"));
		DBRimDate.insert(List.of(may, new RimDate(null, 1, Date.valueOf("2024-06-01"), null), new RimDate(null, 2, Date.valueOf("2024-07-01"), null)));

		List<RimDate> read = DBRimDate.getRimDateByResultId(1);
		assertEquals(List.of("2024-05-01|2024-05-03", "2024-06-01|null"),
				read.stream().map(d -> d.getStartDate() + "|" + d.getEndDate()).sorted().collect(Collectors.toList()));
		RimDate readMay = read.stream().filter(d -> d.getEndDate() != null).findFirst().get();
		// Insert writes each generated date id into that date's times, which is how a time later
		// finds its date.
		assertEquals(readMay.getRimDateId(), may.getTimes().get(0).getRimDateId());
		// Result 1's two rows are deleted and the count is returned; result 2's date is left in
		// place.
		assertEquals(2, DBRimDate.delete(1));
		assertEquals(List.of(), DBRimDate.getRimDateByResultId(1));
		assertEquals(1, DBRimDate.getRimDateByResultId(2).size());
	}
}
