/*
 * Treats refacet_result as a work queue. Rows are added with raw SQL, read in batches through
 * DBFaceter.getNRefacetResultIds, and removed either as a batch or by single id. The test checks
 * that reads follow insertion order rather than id order, and that removal leaves the remaining
 * rows intact.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.welvotia.database.sql.DBFaceter.RefacetResult;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

public class DBFaceterTest extends DBTest {

	private static void queue(int resultId, Boolean resetCube) {
		DBAccess.update("INSERT INTO refacet_result (result_id, reset_cube) VALUES (?, ?)",
				List.of(new TypeValue(Types.INTEGER, resultId), new TypeValue(Types.BOOLEAN, resetCube)));
	}

	private static List<Integer> queued() {
		List<Integer> ids = new ArrayList<Integer>();
		for (RefacetResult rr : DBFaceter.getNRefacetResultIds(10)) {
			ids.add(rr.resultId);
		}
		return ids;
	}

	@Test
	public void workThroughTheQueueInArrivalOrder() {
		queue(9, false);
		queue(7, true);
		// A row with a null reset flag is still read and removed like the others.
		queue(8, null);
		queue(5, false);

		// Ids 9 and 7 come first because they were queued first, although 5 is the smallest id.
		List<RefacetResult> first = DBFaceter.getNRefacetResultIds(2);
		assertEquals(2, first.size());
		assertEquals(9, first.get(0).resultId);
		assertFalse(first.get(0).resetCube);
		assertEquals(7, first.get(1).resultId);
		assertTrue(first.get(1).resetCube);

		DBFaceter.removeRefacetResultIds(first);
		// An empty list and null are both accepted and remove nothing.
		DBFaceter.removeRefacetResultIds(new ArrayList<RefacetResult>());
		DBFaceter.removeRefacetResultIds(null);
		assertEquals(List.of(8, 5), queued());

		DBFaceter.removeSingleRefacetResultId(8);
		assertEquals(List.of(5), queued());
	}
}
