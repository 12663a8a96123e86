/*
 * Checks that getDeletedEntityCubeRows returns the ids of audit rows with status 'D' from midnight
 * of the given day onward, and rejects a day in another format.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBEntityCubeAuditTest extends DBTest {

	@Test
	public void deletedEntitiesSinceMidnightOfADay() {
		DBAccess.update("INSERT INTO entity_cube_audit (entity_id, status, time) VALUES "
				+ "(1, 'D', '2020-03-05 00:00'), (2, 'D', '2020-03-04 23:59'), (3, 'U', '2020-03-06'), (4, 'D', '2020-03-07 12:00')");
		// Single-digit month and day are accepted. Row 1, at exactly midnight, is included; row 2,
		// one minute before, is not; row 3 is not 'D'; row 4, two days later, is included.
		List<Long> ids = DBEntityCubeAudit.getDeletedEntityCubeRows("2020-3-5");
		// Sorting first means the comparison does not depend on the order rows come back in.
		ids.sort(null);
		assertEquals(List.of(1L, 4L), ids);
		// A slash-separated day-month-year string throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> DBEntityCubeAudit.getDeletedEntityCubeRows("05/03/2020"));
	}
}
