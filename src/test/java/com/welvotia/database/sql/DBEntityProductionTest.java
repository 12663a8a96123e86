/*
 * Checks how DBEntityProduction rotates passes of entity ids tagged by shard and when it reports
 * variance between two passes. pass truncates, then inserts ids 0 to count0+count1-1, with the
 * first count0 in shard 0 and the rest in shard 1.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.Pair;
import com.welvotia.util.database.DBAccess;

public class DBEntityProductionTest extends DBTest {

	/** One pass: count0 entities in shard 0, count1 in shard 1. */
	private static void pass(int count0, int count1) {
		// truncateEntityProduction runs before every insert, which the row count below shows does
		// not empty the table.
		DBEntityProduction.truncateEntityProduction();
		List<Pair<Long, Integer>> ids = new ArrayList<Pair<Long, Integer>>();
		for (int i = 0; i < count0 + count1; i++) {
			ids.add(new Pair<Long, Integer>((long) i, i < count0 ? 0 : 1));
		}
		DBEntityProduction.insertEntityId(ids);
	}

	@Test
	public void rotatePassesAndCheckShardVariance() throws Exception {
		pass(10, 2);
		// An empty list neither fails nor adds rows.
		DBEntityProduction.insertEntityId(new ArrayList<Pair<Long, Integer>>());
		pass(9, 2);
		// Shard 0 falling from 10 to 9 between passes is reported as variance.
		assertTrue(DBEntityProduction.varianceBetweenShardPasses());
		pass(8, 2);
		// Shard 0 falling from 9 to 8 is not reported.
		assertFalse(DBEntityProduction.varianceBetweenShardPasses());
		// 21 rows are the last two passes, 9+2 and 8+2, so the pass before them was dropped.
		assertEquals(21, DBAccess.select("SELECT 1 FROM entity_production").size());
		pass(8, 0);
		// Shard 1 falling from 2 to 0 with shard 0 unchanged is not reported either.
		assertFalse(DBEntityProduction.varianceBetweenShardPasses());
	}
}
