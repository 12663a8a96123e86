/*
 * Verifies stored parent-child category links. A helper inserts a link under client 2 and returns
 * its generated id. The test reads one link back field by field and expects null for an id that
 * does not exist.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.welvotia.database.containers.CategoryHierarchy;
import com.welvotia.testutil.DBTest;

public class DBCategoryHierarchyTest extends DBTest {

	private static int link(int parent, int child, int order) throws Exception {
		CategoryHierarchy ch = new CategoryHierarchy();
		ch.setClientId(2);
		ch.setParentId(parent);
		ch.setChildId(child);
		ch.setDisplayOrderId(order);
		return DBCategoryHierarchy.insert(ch);
	}

	@Test
	public void insertAndReadParentChildLinks() throws Exception {
		// Two links share parent 1, so reading by the second id must pick the right row rather
		// than any child of that parent.
		link(1, 7, 1);
		int second = link(1, 8, 2);
		CategoryHierarchy ch = DBCategoryHierarchy.getCategoryHierarchy(second);
		assertEquals("2|1|8|2", ch.getClientId() + "|" + ch.getParentId() + "|" + ch.getChildId() + "|" + ch.getDisplayOrderId());
		assertNull(DBCategoryHierarchy.getCategoryHierarchy(-1));
	}
}
