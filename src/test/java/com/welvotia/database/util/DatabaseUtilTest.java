/*
 * Checks DatabaseUtil's insert with RETURNING, its single-row and many-row selects, and its
 * equality clause for values that may be null. It also checks that an insert on a caller's
 * connection stays inside that connection's transaction.
 */
package com.welvotia.database.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.Types;
import java.util.List;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

public class DatabaseUtilTest extends DBTest {

	private static final String INSERT = "INSERT INTO rim_venue (result_id, venue_entity_id) VALUES (?, ?) RETURNING rim_venue_id";
	/**
	 * Reads the entity id with getLong, which gives 0 for an SQL NULL.
	 */
	private static final DatabaseUtil.IDBInitializer<Long> ENTITY = row -> row.getLong("venue_entity_id");

	private static List<TypeValue> values(int resultId, Long entityId) {
		return List.of(new TypeValue(Types.INTEGER, resultId), new TypeValue(Types.BIGINT, entityId));
	}

	@Test
	public void insertsReturningIdsAndSelectsOneManyOrNone() throws Exception {
		Integer first = DatabaseUtil.insert(INSERT, values(1, 100L));
		// The schema is freshly loaded, so the ids come from one sequence and the next insert
		// returns first + 1.
		assertEquals(Integer.valueOf(first + 1), DatabaseUtil.insert(INSERT, values(1, null)));

		assertEquals(List.of(100L, 0L), DatabaseUtil.selectMany("SELECT * FROM rim_venue ORDER BY rim_venue_id", ENTITY));
		assertNull(DatabaseUtil.selectSingleton("SELECT * FROM rim_venue WHERE result_id = 2", ENTITY));
		String byEntity = "SELECT rim_venue_id FROM rim_venue WHERE venue_entity_id ";
		// getEqualityClause(null) gives a clause that matches the row whose entity id is NULL; a
		// non-null value gives "= ?".
		assertEquals(first + 1, DatabaseUtil.selectSingleton(byEntity + DatabaseUtil.getEqualityClause(null), row -> row.getInt(1)).intValue());
		assertEquals("= ?", DatabaseUtil.getEqualityClause(100L));
		// Two rows for result 1 make selectSingleton throw InvalidResultException, while zero rows
		// gave null above.
		try {
			DatabaseUtil.selectSingleton("SELECT * FROM rim_venue WHERE result_id = 1", ENTITY);
			fail("two rows for a singleton");
		} catch (DatabaseUtil.InvalidResultException e) {
			// expected
		}
	}

	@Test
	public void insertOnCallersConnectionStaysInItsTransaction() throws Exception {
		Connection conn = DBAccess.getConnection("dbmasterwrite");
		try {
			assertNotNull(DatabaseUtil.insert(INSERT, values(9, 1L), conn));
			// Rolling back the caller's connection removes the row, as the final select confirms,
			// so insert did not commit it.
			DBAccess.rollback(conn);
		} finally {
			DBAccess.close(conn);
		}
		assertEquals(List.of(), DatabaseUtil.selectMany("SELECT * FROM rim_venue WHERE result_id = 9", ENTITY));
	}
}
