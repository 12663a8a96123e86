/*
 * Checks that special category ids load as a set per type, from enabled rows only.
 */
package com.welvotia.database.sql.merging;

import static org.junit.Assert.assertEquals;

import java.util.Set;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBMergingSpecialCategoryTest extends DBTest {

	@Test
	public void loadsEnabledHighContainmentCategoryIdsOnce() {
		// Category 10 appears twice, and 40 is disabled.
		DBAccess.update("INSERT INTO merging_special_category (category_id, merging_special_category_type_id, is_enabled) VALUES "
				+ "(10, 1, true), (20, 1, true), (10, 1, true), (30, 2, true), (40, 1, false)");

		// The duplicate 10 collapses into one set entry; 30 is type 2, so it shows up only in
		// loadAll(2).
		assertEquals(Set.of(10, 20), DBMergingSpecialCategory.loadHighContainmentCategoryIds());
		assertEquals(Set.of(30), DBMergingSpecialCategory.loadAll(2));
	}
}
