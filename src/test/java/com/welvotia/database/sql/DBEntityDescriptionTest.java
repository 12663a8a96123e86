/*
 * Stores four descriptions across two entities and two site ids, then checks the full list for one
 * id, the list for several ids, and the per-site map, and finally deletes one entity's rows.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.welvotia.database.containers.EntityDescription;
import com.welvotia.testutil.DBTest;

public class DBEntityDescriptionTest extends DBTest {

	@Test
	public void storeAndReadDescriptions() {
		// Site 7 gets two descriptions for entity 1, with lengths 40 and 5, so the per-site map at
		// the next check has a shorter one to choose.
		DBEntityDescription.insertEntityDescription(null, 1, 7, 40, "a longer description of the same place");
		DBEntityDescription.insertEntityDescription(null, 1, 7, 5, "short");
		DBEntityDescription.insertEntityDescription(null, 1, 8, 3, "abc");
		DBEntityDescription.insertEntityDescription(null, 2, 7, 4, "zzzz");

		List<EntityDescription> all = DBEntityDescription.getEntityDescriptionsById(1);
		assertEquals(3, all.size());
		// The contains check depends on EntityDescription equality covering entity id, site id,
		// length and text.
		assertTrue(all.contains(new EntityDescription(1L, 8, 3, "abc")));
		assertEquals(4, DBEntityDescription.getEntityDescriptionsById(List.of(1L, 2L)).size());
		// each site keeps its shortest description
		assertEquals(Map.of(7, List.of("short"), 8, List.of("abc")), DBEntityDescription.selectEntityDescriptionByEntityId(1));

		DBEntityDescription.deleteEntityDescription(null, 1L);
		assertTrue(DBEntityDescription.getEntityDescriptionsById(1).isEmpty());
		// An id with no rows gives an empty map rather than null.
		assertTrue(DBEntityDescription.selectEntityDescriptionByEntityId(99).isEmpty());
		assertEquals(1, DBEntityDescription.getEntityDescriptionsById(2).size());
	}
}
