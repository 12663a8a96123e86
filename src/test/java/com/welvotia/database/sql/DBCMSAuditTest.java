/*
 * Exercises DBCMSAudit against seeded CMS tables: audit entries, users and their roles, and entity
 * counts per category and per state saved under run ids. Each test reads the results back with
 * plain SQL or through DBCMSAudit's own getters. Pairs are turned into first=second strings for
 * comparison.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.Pair;
import com.welvotia.util.database.DBAccess;

public class DBCMSAuditTest extends DBTest {

	/**
	 * Returns the first column of the first row and is used with aggregate queries that give a
	 * single row.
	 */
	private static String one(String sql) throws Exception {
		CachedRowSet crs = DBAccess.select(sql);
		crs.next();
		return crs.getString(1);
	}

	private static List<String> pairs(List<? extends Pair<?, ?>> list) {
		List<String> out = new ArrayList<>();
		for (Pair<?, ?> p : list) {
			out.add(p.getFirst() + "=" + p.getSecond());
		}
		return out;
	}

	@Test
	public void writeAuditEntriesStampedByTheDatabase() throws Exception {
		// The database fills the timestamp, which the query checks is not null. The null entity id
		// is skipped by concat_ws, so the second entry ends at login.
		DBCMSAudit.writeAudit(1, "title edited", "entity", 7L);
		DBCMSAudit.writeAudit(2, "logged in", "login", null);
		assertEquals("1|title edited|entity|7,2|logged in|login",
				one("SELECT string_agg(concat_ws('|', user_id, message, component, entity_id), ',' ORDER BY user_id) FROM cms_audit WHERE timestamp IS NOT NULL"));
	}

	@Test
	public void manageUsersAndTheirRoles() throws Exception {
		DBAccess.update("INSERT INTO cms_roles(role_code, role_friendly) VALUES ('admin', 'Admin'), ('editor', 'Editor')");
		// The repeated role 2 in the list does not make addUser fail. Users are numbered in
		// insertion order, so ann is 1 and bob is 2.
		assertTrue(DBCMSAudit.addUser("ann", Arrays.asList(1, 2, 2)));
		assertTrue(DBCMSAudit.addUser("bob", Arrays.asList(2)));
		assertEquals(Arrays.asList("1=ann", "2=bob"), pairs(DBCMSAudit.getAllCMSUsers()));
		List<String> roles = DBCMSAudit.getRoles(1);
		Collections.sort(roles);
		assertEquals(Arrays.asList("admin", "editor"), roles);
		// a role the user already has is not added twice
		assertEquals(-1, DBCMSAudit.addRoleToUser(1, 1));
		// Returns how many rows were removed: 1 the first time and 0 once the role is gone.
		assertEquals(1, DBCMSAudit.deleteRoleFromUser(1, 1));
		assertEquals(0, DBCMSAudit.deleteRoleFromUser(1, 1));
		assertEquals(Arrays.asList("editor"), DBCMSAudit.getRoles(1));
		// Deleting bob also removes his role row, so ann's editor role is the only row left in
		// cms_user_role.
		DBCMSAudit.deleteUser(2);
		assertEquals(Arrays.asList("1=ann"), pairs(DBCMSAudit.getAllCMSUsers()));
		assertEquals("1", one("SELECT count(*) FROM cms_user_role"));
	}

	@Test
	public void countEntitiesPerCategoryAndStoreThemPerRun() throws Exception {
		DBAccess.update("INSERT INTO entity_category(entity_id, category_id) VALUES (1, 5), (2, 5), (3, 6), (4, 5);"
				+ "INSERT INTO entity_cube(entity_id, state) VALUES (1, 'CA'), (2, 'CA'), (3, 'CA'), (4, 'NV')");
		// Counts entity_category rows per category, in category id order: category 5 has entities
		// 1, 2 and 4, and category 6 has entity 3.
		List<Pair<Integer, Integer>> counts = DBCMSAudit.getEntityCountsPerCategory();
		assertEquals(Arrays.asList("5=3", "6=1"), pairs(counts));
		// Each call returns the next run id, one above the one before.
		int first = DBCMSAudit.getNewRunId();
		int run = DBCMSAudit.getNewRunId();
		assertEquals(first + 1, run);
		// An empty list inserts nothing and returns 0.
		assertEquals(0, DBCMSAudit.insertEntityCountsPerCategoryToQA(new ArrayList<Pair<Integer, Integer>>(), first));
		assertEquals(2, DBCMSAudit.insertEntityCountsPerCategoryToQA(counts, run));
		List<String> stored = pairs(DBCMSAudit.getEntityCountsPerCategoryFromQA());
		Collections.sort(stored);
		assertEquals(Arrays.asList("5=3", "6=1"), stored);
		// Matches category 5's entities 1, 2 and 4 to entity_cube states: CA holds 1 and 2, NV
		// holds 4.
		List<Pair<String, Integer>> states = DBCMSAudit.getEntityCountsPerStateForCategory(5);
		assertEquals(Arrays.asList("CA=2", "NV=1"), pairs(states));
		assertEquals(2, DBCMSAudit.insertEntityCountsPerStateForCategory(5, run, states));
		// This overload reads the stored per-state counts. Passing 0 finds the two rows just
		// stored, while passing 1 finds none.
		assertEquals(Arrays.asList("CA=2", "NV=1"), pairs(DBCMSAudit.getEntityCountsPerStateForCategory(5, 0)));
		assertEquals(0, DBCMSAudit.getEntityCountsPerStateForCategory(5, 1).size());
	}
}
