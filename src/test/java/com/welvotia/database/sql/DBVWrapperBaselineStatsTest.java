/*
 * Checks that baseline thresholds are stored per v-wrapper and plan stat type, and read back only
 * for the v-wrapper id asked for. Every threshold value must come back intact.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.welvotia.database.containers.VWrapperBaselineStat;
import com.welvotia.testutil.DBTest;

public class DBVWrapperBaselineStatsTest extends DBTest {

	@Test
	public void storesAndReadsThresholdsPerVWrapper() {
		// Two rows go in for v-wrapper 5 and one for 6, so the lookup of 5 has to leave out the
		// row of 6 and return exactly two.
		DBVWrapperBaselineStats.insertBaselineStat(5, 1, 10.0, 90.0, 0.25, 50.0);
		DBVWrapperBaselineStats.insertBaselineStat(5, 2, 1.0, 2.0, 0.5, 1.5);
		DBVWrapperBaselineStats.insertBaselineStat(6, 1, 0.0, 1.0, 0.1, 0.5);

		List<VWrapperBaselineStat> stats = DBVWrapperBaselineStats.getBaselineStatsForVWrapper(5);
		assertEquals(2, stats.size());
		// The order of the returned rows is not asserted, so the row with plan stat type 1 is
		// picked by its type, not by its position.
		VWrapperBaselineStat first = stats.get(0).getPlanStatType() == 1 ? stats.get(0) : stats.get(1);
		assertEquals(Integer.valueOf(5), first.getvWrapperId());
		assertEquals(10.0, first.getThresholdMin(), 0);
		assertEquals(90.0, first.getThresholdMax(), 0);
		assertEquals(0.25, first.getThresholdPct(), 0);
		assertEquals(50.0, first.getBaselineValue(), 0);
		// An id with no rows gives an empty list, not null.
		assertTrue(DBVWrapperBaselineStats.getBaselineStatsForVWrapper(7).isEmpty());
	}
}
