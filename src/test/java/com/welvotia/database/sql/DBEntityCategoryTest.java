/*
 * Checks that DBEntityCategory stores entity-category links with a count and reads them back by
 * entity, either as ids or as containers, or for several entities at once. It also checks that the
 * links can be deleted by entity; each write passes null as its first argument.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.welvotia.database.containers.EntityCategory;
import com.welvotia.testutil.DBTest;

public class DBEntityCategoryTest extends DBTest {

	@Test
	public void keepAnEntitysCategoryLinks() throws Exception {
		DBEntityCategory.insertEntityCategory(null, 1, 10, 3);
		DBEntityCategory.insertEntityCategory(null, 1, 20, 1);
		DBEntityCategory.insertEntityCategory(null, 2, 10, 5);

		assertEquals(List.of(10, 20), DBEntityCategory.getCategoryIds(1));
		List<String> counts = new ArrayList<String>();
		for (EntityCategory ec : DBEntityCategory.getEntityCategoriesById(1L)) {
			counts.add(ec.getCategoryId() + "x" + ec.getCategoryCount());
		}
		assertEquals(List.of("10x3", "20x1"), counts);
		CachedRowSet crs = DBEntityCategory.getCategoryIds(List.of(1L, 2L));
		// The list form returns one row per link across both entities: two for entity 1 plus one
		// for entity 2.
		assertEquals(3, crs.size());

		// Deleting entity 1 leaves entity 2's link in place. An entity with no links yields an
		// empty list, not null.
		DBEntityCategory.deleteEntityCategory(null, 1L);
		assertTrue(DBEntityCategory.getCategoryIds(1).isEmpty());
		assertEquals(List.of(10), DBEntityCategory.getCategoryIds(2));
		assertTrue(DBEntityCategory.getEntityCategoriesById(99L).isEmpty());
	}
}
