/*
 * Checks that DBEntityCloseBatch.insert returns a new, larger id for each batch and stores its
 * note, or null when none is given.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBEntityCloseBatchTest extends DBTest {

	@Test
	public void eachNewBatchGetsItsOwnId() throws Exception {
		Integer first = DBEntityCloseBatch.insert("weekly close");
		// the note is optional
		Integer second = DBEntityCloseBatch.insert(null);
		// The test relies on generated ids growing, so the second batch's id exceeds the first.
		assertTrue(second > first);
		// ORDER BY 1 sorts by the batch id column, so the first batch comes first.
		CachedRowSet crs = DBAccess.select("SELECT entity_close_batch_id, note FROM entity_close_batch ORDER BY 1");
		List<String> rows = new ArrayList<>();
		while (crs.next()) {
			rows.add(crs.getInt(1) + "|" + crs.getString(2));
		}
		assertEquals(Arrays.asList(first + "|weekly close", second + "|null"), rows);
	}
}
