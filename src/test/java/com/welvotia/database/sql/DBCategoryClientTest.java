/*
 * Checks a round trip through the category client store. An insert with id -1 returns a generated
 * id, and a read returns the stored name and id. Inserting again with the id of a stored client
 * must fail, and delete removes only the named client.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.welvotia.database.containers.CategoryClient;
import com.welvotia.testutil.DBTest;

public class DBCategoryClientTest extends DBTest {

	@Test
	public void createReadAndDeleteClients() throws Exception {
		int web = DBCategoryClient.insert(new CategoryClient(-1, "web"));
		int app = DBCategoryClient.insert(new CategoryClient(-1, "app"));
		assertEquals("web", DBCategoryClient.getCategoryClient(web).getName());
		assertEquals(app, DBCategoryClient.getCategoryClient(app).getId());
		// Any exception counts as the expected failure, so the failure type is not pinned here.
		try {
			DBCategoryClient.insert(new CategoryClient(app, "app"));
			fail("a stored client was inserted again");
		} catch (Exception expected) {
		}
		DBCategoryClient.delete(web);
		// A deleted id reads back as null rather than throwing, and the other client is untouched.
		assertNull(DBCategoryClient.getCategoryClient(web));
		assertEquals("app", DBCategoryClient.getCategoryClient(app).getName());
	}
}
