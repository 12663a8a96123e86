/*
 * Seeds plan steps and results with timestamps relative to now. It then checks DBReporter's
 * dashboard figures: busy harvester steps, queue size, results per recent hours, and the hourly
 * series.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.Pair;
import com.welvotia.util.database.DBAccess;

public class DBReporterTest extends DBTest {

	@Test
	public void dashboardCountsStepsAndResults() throws Exception {
		DBAccess.update("INSERT INTO plan_step (plan_id, status, busy, harvested_time) VALUES (1, 'p', true, null), (2, 'p', true, null), "
				+ "(3, 'p', true, now()), (4, 'p', false, null), (5, 'h', false, now())");
		DBAccess.update("INSERT INTO result (status, found_time) VALUES ('p', now() - interval '30 minutes'), "
				+ "('p', now() - interval '90 minutes'), ('u', now() - interval '100 minutes'), ('p', now() - interval '5 hours')");
		// Only steps 1 and 2 are busy with no harvested_time; step 3 is busy but already
		// harvested.
		assertEquals("[1|1, 2|2]", text(DBReporter.getHarvesterRunning(10)));
		// The argument caps the number of pairs returned.
		assertEquals(1, DBReporter.getHarvesterRunning(1).size());
		// Step 4 is the only step with status 'p' that is neither busy nor harvested.
		assertEquals(1, DBReporter.getHarvesterQueueCount());
		// one hour takes the singular unit, more the plural
		assertEquals(1, DBReporter.getDigesterThroughput(1));
		// Two hours take in the results 30, 90 and 100 minutes old, including the one with status
		// 'u'. The 5-hour-old result stays out.
		assertEquals(3, DBReporter.getDigesterThroughput(2));

		// n + 1 hourly labels, newest first, hours without results as 0
		List<Pair<String, Integer>> series = DBReporter.getResultsFoundLastNHours(2);
		assertEquals(3, series.size());
		// The 5-hour-old result lies outside the series, so the three buckets sum to 3.
		assertEquals(3, series.stream().mapToInt(Pair::getSecond).sum());
		assertTrue(series.get(0).getFirst().compareTo(series.get(2).getFirst()) > 0);
		assertEquals(3, DBReporter.getLocExceptionsOverNHours(2).size());
		assertEquals(3, DBReporter.getDtimeExceptionsOverNHours(2).size());
	}

	/**
	 * Renders pairs as "[a|b, c|d]" so a whole list compares as one string.
	 */
	private static String text(List<Pair<Integer, Integer>> pairs) {
		StringBuilder sb = new StringBuilder();
		for (Pair<Integer, Integer> p : pairs) {
			sb.append(sb.length() == 0 ? "" : ", ").append(p.getFirst()).append('|').append(p.getSecond());
		}
		return "[" + sb + "]";
	}
}
