/*
 * Writes three sleeper_log rows through both insert overloads and reads them back, checking which
 * result and entity ids are stored and which are left NULL.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBSleeperLogTest extends DBTest {

	@Test
	public void appendMessagesWithAndWithoutLinks() throws Exception {
		// The entity id 5000000000 is beyond int range, so it must be stored as a long.
		DBSleeperLog.insert(10, 5000000000L, "woke result");
		DBSleeperLog.insert(null, 6L, "woke entity");
		DBSleeperLog.insert("idle");
		// Ordering by message fixes the row order as idle, woke entity, woke result.
		CachedRowSet crs = DBAccess.select("SELECT result_id, entity_id, message FROM sleeper_log ORDER BY message");
		List<String> rows = new ArrayList<>();
		while (crs.next()) {
			rows.add(crs.getObject(1) + "|" + crs.getObject(2) + "|" + crs.getString(3));
		}
		assertEquals(Arrays.asList("null|null|idle", "null|6|woke entity", "10|5000000000|woke result"), rows);
	}
}
