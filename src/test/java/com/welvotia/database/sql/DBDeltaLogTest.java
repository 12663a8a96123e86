/*
 * Checks that the three DBDeltaLog.insert overloads store a message with a plan and wrapper id,
 * with only a plan id, or with neither, and that each missing id is stored as null.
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

public class DBDeltaLogTest extends DBTest {

	@Test
	public void logDeltaRunsForPlanWrapperOrNeither() throws Exception {
		DBDeltaLog.insert(1, 20, "wrapper delta");
		DBDeltaLog.insert(2, "plan delta");
		DBDeltaLog.insert("run started");
		// Ordering by message gives a fixed order to compare: plan, run, then wrapper.
		CachedRowSet crs = DBAccess.select("SELECT plan_id, v_wrapper_id, message FROM delta_log ORDER BY message");
		List<String> rows = new ArrayList<>();
		while (crs.next()) {
			rows.add(crs.getObject(1) + "|" + crs.getObject(2) + "|" + crs.getString(3));
		}
		assertEquals(Arrays.asList("2|null|plan delta", "null|null|run started", "1|20|wrapper delta"), rows);
	}
}
