/*
 * Checks that DBEntityCloseAudit.insert records entity ids under a batch id obtained from
 * DBEntityCloseBatch.insert.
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

public class DBEntityCloseAuditTest extends DBTest {

	@Test
	public void auditEntitiesClosedInABatch() throws Exception {
		int batch = DBEntityCloseBatch.insert("closures");
		// 5000000001 is above the int maximum of 2147483647, so the entity id must be stored and
		// read as a long.
		DBEntityCloseAudit.insert(batch, 5000000001L);
		DBEntityCloseAudit.insert(batch, 42L);
		// Ordering by entity id puts 42 first.
		CachedRowSet crs = DBAccess.select("SELECT entity_close_batch_id, entity_id FROM entity_close_audit ORDER BY entity_id");
		List<String> rows = new ArrayList<>();
		while (crs.next()) {
			rows.add(crs.getInt(1) + "|" + crs.getLong(2));
		}
		assertEquals(Arrays.asList(batch + "|42", batch + "|5000000001"), rows);
	}
}
