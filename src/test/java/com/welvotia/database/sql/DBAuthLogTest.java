/*
 * Checks that DBAuthLog.insert writes auth_log rows. The result ids are stored as a sorted list in
 * parentheses, and the message-only form leaves the entity and the result set null.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBAuthLogTest extends DBTest {

	@Test
	public void logAuthorizationResultsWithAndWithoutIds() throws Exception {
		// The TreeSet yields 3 before 5, which gives (3,5); the empty set gives ().
		DBAuthLog.insert(7L, new TreeSet<>(Arrays.asList(5, 3)), "brand authorized");
		DBAuthLog.insert(8L, new TreeSet<Integer>(), "no results");
		// the message-only form leaves the entity and the result set out
		DBAuthLog.insert("nothing to authorize");
		// concat_ws skips null columns, which is why the message-only row has no separators.
		CachedRowSet crs = DBAccess.select("SELECT concat_ws('|', entity_id, result_id_set, message) FROM auth_log ORDER BY message");
		List<String> rows = new ArrayList<>();
		while (crs.next()) {
			rows.add(crs.getString(1));
		}
		assertEquals(Arrays.asList("7|(3,5)|brand authorized", "8|()|no results", "nothing to authorize"), rows);
	}
}
