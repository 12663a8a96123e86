/*
 * Checks that chain titles loaded from entity_chain match only exactly, with case and apostrophes
 * included, and that the loaded set holds every stored title.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBEntityChainTest extends DBTest {

	@Test
	public void knownChainTitlesMatchExactly() throws Exception {
		// The doubled quote is SQL's escape, so the stored title is Joe's Diner.
		DBAccess.update("INSERT INTO entity_chain (title) VALUES ('Starbucks'), ('Joe''s Diner')");
		// the set is loaded once per JVM: start from an unloaded one
		Field cache = DBEntityChain.class.getDeclaredField("entityChainSet");
		cache.setAccessible(true);
		// Setting the static field to null through reflection forces a reload that sees the rows
		// just inserted. The field name must match DBEntityChain's own.
		cache.set(null, null);

		assertTrue(DBEntityChain.isEntityChain("Joe's Diner"));
		// Lower-case 'starbucks' is not a chain, so the match is case sensitive; a null title
		// gives false.
		assertFalse(DBEntityChain.isEntityChain("starbucks"));
		assertFalse(DBEntityChain.isEntityChain(null));
		assertEquals(Set.of("Starbucks", "Joe's Diner"), DBEntityChain.getEntityChainSet());
	}
}
