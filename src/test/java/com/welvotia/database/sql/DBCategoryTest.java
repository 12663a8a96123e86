/*
 * Round-trips categories through the store. An insert with -1 returns a new id, and a read returns
 * the name, thumbnail and node type. Delete removes only the named row.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.Category;

public class DBCategoryTest extends DBTest {

	@Test
	public void createReadAndDeleteCategories() throws Exception {
		Category pizza = new Category(-1, "Pizza");
		pizza.setThumbnail("pizza.png");
		pizza.setNodeTypeId(3);
		int id = DBCategory.insert(pizza);
		int other = DBCategory.insert(new Category(-1, "Bars"));
		Category read = DBCategory.getCategory(id);
		assertEquals("Pizza|pizza.png|3", read.getName() + "|" + read.getThumbnail() + "|" + read.getNodeTypeId());
		assertEquals(id, read.getId());
		DBCategory.delete(id);
		assertNull(DBCategory.getCategory(id));
		assertEquals("Bars", DBCategory.getCategory(other).getName());
		// Deleting an id that was never issued is expected to finish without an exception.
		DBCategory.delete(-5);
	}
}
