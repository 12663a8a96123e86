/*
 * Tests the entity_result links between entities and result ids: auto-committed inserts, plus the
 * overloads that take the caller's connection and pool name, whose writes stay invisible to other
 * reads until that connection commits.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBEntityResultTest extends DBTest {

	/**
	 * The same pool name is passed to getConnection and to each overload that takes a connection.
	 */
	private static final String POOL = "dbmasterwrite";

	/**
	 * Sorts a copy of the ids so that comparisons do not depend on the order rows come back in.
	 */
	private static List<Integer> sorted(long entityId) {
		List<Integer> ids = new ArrayList<Integer>(DBEntityResult.selectResultIdsByEntityId(entityId));
		Collections.sort(ids);
		return ids;
	}

	@Test
	public void linkMoveAndDeleteResultsAsMergingDoes() {
		// Result 2 is given twice; the read below returns it once.
		DBEntityResult.insertEntityResults(10L, List.of(1, 2, 2));
		Connection conn = DBAccess.getConnection(POOL);
		// Entity 20 gets result 3 and entity 30 gets 4 and 5, all on the uncommitted connection.
		DBEntityResult.insertEntityResults(conn, POOL, Map.of(20L, List.of(3), 30L, List.of(4, 5)));
		// Moves result 1 from entity 10 to entity 20.
		DBEntityResult.updateEntityResultForResultId(conn, POOL, List.of(1), 20L);
		DBEntityResult.deleteByEntityId(conn, POOL, 30L);
		// Nothing above is visible until this commit.
		DBAccess.commit(conn);
		DBAccess.close(conn);

		assertEquals(List.of(2), sorted(10L));
		assertEquals(List.of(1, 3), sorted(20L));
		assertEquals(List.of(), sorted(30L));
		// The message states the rule: entity 10's two rows of result 2 count as one result, so it
		// is the entity's last.
		assertTrue("two rows of one result count once", DBEntityResult.isLastResultForTheEntity(10L));
		// Entity 20 has two distinct results, 1 and 3.
		assertFalse(DBEntityResult.isLastResultForTheEntity(20L));
		// Entity 30 has no links left and still counts as true.
		assertTrue(DBEntityResult.isLastResultForTheEntity(30L));
	}

	@Test
	public void writesOnTheCallersConnectionWaitForItsCommit() throws Exception {
		DBEntityResult.insertEntityResults(40L, List.of(6, 7));
		Connection conn = DBAccess.getConnection(POOL);
		DBEntityResult.updateEntityResultForResultId(conn, POOL, List.of(6, 7), 41L);
		DBEntityResult.deleteByEntityId(conn, POOL, 40L);
		// Before commit, a read on another connection still sees entity 40 holding both results.
		assertEquals(List.of(6, 7), sorted(40L));
		// The rollback drops both the move and the delete, so 40 keeps 6 and 7 and 41 gets
		// nothing.
		conn.rollback();
		DBAccess.close(conn);
		assertEquals(List.of(6, 7), sorted(40L));
		assertEquals(List.of(), sorted(41L));
	}
}
