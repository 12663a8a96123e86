/*
 * Checks that merging dimension parameters load in execution_order with disabled dimensions left
 * out, and that threshold and weight are read back.
 */
package com.welvotia.database.sql.merging;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.welvotia.database.containers.merging.MergingDimensionParameter;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBMergingDimensionParameterTest extends DBTest {

	@Test
	public void loadsEnabledDimensionsInExecutionOrder() {
		// PHONE is disabled, so only ADDRESS (order 1) and TITLE (order 3) remain.
		DBAccess.update("INSERT INTO merging_dimension_parameter (id, name, description, acceptance_threshold, weight, execution_order, is_enabled) VALUES "
				+ "(1, 'TITLE', 'title match', 0.8, 2.0, 3, true), (2, 'ADDRESS', 'address match', 0.6, 1.5, 1, true), "
				+ "(3, 'PHONE', 'phone match', 0.9, 1.0, 2, false)");

		List<MergingDimensionParameter> params = MergingDimensionParameter.loadAllFromDB();
		assertEquals(2, params.size());
		// ADDRESS comes first by execution_order, even though its id 2 is higher.
		assertEquals("ADDRESS", params.get(0).getName());
		assertEquals(0.6, params.get(0).getAcceptanceThreshold(), 0);
		// The second entry is TITLE, with id 1 and weight 2.0.
		assertEquals(Integer.valueOf(1), params.get(1).getId());
		assertEquals(2.0, params.get(1).getWeight(), 0);
	}
}
