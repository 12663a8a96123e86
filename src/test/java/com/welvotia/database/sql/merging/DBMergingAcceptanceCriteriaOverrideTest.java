/*
 * Checks that acceptance-criteria overrides come back in execution_order with disabled rows
 * dropped. A NULL threshold column must read as null, not 0, so an unset threshold stays
 * distinguishable from a threshold of zero.
 */
package com.welvotia.database.sql.merging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.welvotia.database.containers.merging.MergingAcceptanceCriteriaOverride;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBMergingAcceptanceCriteriaOverrideTest extends DBTest {

	@Test
	public void loadsEnabledOverridesInExecutionOrderKeepingUnsetThresholdsNull() {
		// Row 3 has the lowest execution_order but is disabled, and rows 1 and 2 each leave
		// different thresholds NULL.
		DBAccess.update("INSERT INTO merging_acceptance_criteria_override (id, title_dimension_threshold, latlon_dimension_threshold, "
				+ "containment_dimension_threshold, should_merge, execution_order, is_enabled) VALUES "
				+ "(1, 0.9, NULL, 0.5, true, 2, true), (2, NULL, 0.75, NULL, false, 1, true), (3, 0.1, 0.1, 0.1, true, 0, false)");

		// The two enabled rows return as id 2 and then id 1, following execution_order 1 and 2,
		// not id order.
		List<MergingAcceptanceCriteriaOverride> overrides = MergingAcceptanceCriteriaOverride.loadAllFromDB();
		assertEquals(2, overrides.size());
		MergingAcceptanceCriteriaOverride first = overrides.get(0);
		assertEquals(Integer.valueOf(2), first.getId());
		// Row 2 sets only the latlon threshold, so the title and containment thresholds read as
		// null.
		assertNull(first.getTitleDimensionThreshold());
		assertEquals(0.75, first.getLatlonDimensionThreshold(), 0);
		assertNull(first.getContainmentDimensionThreshold());
		// should_merge false reads back as false.
		assertEquals(false, first.getShouldMerge());
		// Row 1 is the opposite case: title and containment are set, latlon is null, and
		// should_merge is true.
		MergingAcceptanceCriteriaOverride second = overrides.get(1);
		assertEquals(0.9, second.getTitleDimensionThreshold(), 0);
		assertNull(second.getLatlonDimensionThreshold());
		assertEquals(0.5, second.getContainmentDimensionThreshold(), 0);
		assertTrue(second.getShouldMerge());
	}
}
