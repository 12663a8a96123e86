/*
 * Checks that abbreviation pairs load per context from enabled rows only. Rows tagged ALL join the
 * map of the context being asked for.
 */
package com.welvotia.database.sql.merging;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import com.welvotia.database.containers.merging.MergingAbbreviationExpansion;
import com.welvotia.database.containers.merging.MergingAbbreviationExpansion.Context;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBMergingAbbreviationExpansionTest extends DBTest {

	@Test
	public void loadsEnabledPairsOfTheContextAndOfAll() {
		// rd is disabled, so no context sees it; ave is shared through ALL.
		DBAccess.update("INSERT INTO merging_abbreviation_expansion (abbreviated_term, expanded_term, context, is_enabled) VALUES "
				+ "('st', 'street', 'ADDRESS', true), ('ave', 'avenue', 'ALL', true), "
				+ "('dr', 'doctor', 'TITLE', true), ('rd', 'road', 'ADDRESS', false)");

		// For ADDRESS the rows are st and ave: the enabled rows of that context plus those tagged
		// ALL.
		assertEquals(2, DBMergingAbbreviationExpansion.loadAllFromDB(Context.ADDRESS).size());
		// loadFromDB turns the same selection into a map from abbreviation to expansion.
		Map<String, String> address = MergingAbbreviationExpansion.loadFromDB(Context.ADDRESS);
		assertEquals(Map.of("st", "street", "ave", "avenue"), address);
		// TITLE gets dr plus the shared ave, but not the address-only st.
		assertEquals(Map.of("dr", "doctor", "ave", "avenue"), MergingAbbreviationExpansion.loadFromDB(Context.TITLE));
	}
}
