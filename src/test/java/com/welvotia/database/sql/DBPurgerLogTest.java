/*
 * Checks that DBPurgerLog.insert writes a result id with a purge reason to purger_log.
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

public class DBPurgerLogTest extends DBTest {

	@Test
	public void recordPurgeReasons() throws Exception {
		DBPurgerLog.insert("101", "expired");
		// The apostrophe must arrive intact in the stored message.
		DBPurgerLog.insert("102", "it's a duplicate");
		CachedRowSet crs = DBAccess.select("SELECT result_id, message FROM purger_log ORDER BY result_id");
		List<String> rows = new ArrayList<>();
		while (crs.next()) {
			rows.add(crs.getString(1) + "|" + crs.getString(2));
		}
		// Ids given as strings read back in order, each with its message.
		assertEquals(Arrays.asList("101|expired", "102|it's a duplicate"), rows);
	}
}
