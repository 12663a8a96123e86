/*
 * Tests DBPlanStats: writing and replacing per-plan statistics, listing a wrapper's latest plans
 * with their result and entity counts, mapping plan steps to plans, and comparing a brand's
 * entities in entity_cube with those a plan produced. Plans reach results through plan_step and
 * plan_step_result, and results reach entities through entity_result.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.welvotia.database.sql.DBPlanStats.Plan;
import com.welvotia.database.sql.DBPlanStats.VendorCodeCount;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBPlanStatsTest extends DBTest {

	@Test
	public void replacePlanStats() throws SQLException {
		// After the plan id come result total, HTTP requests, the three problem counts and the
		// average, in the order of the select below.
		DBPlanStats.insertPlanStats(1, 10, 20, 1, 2, 3, 4.5);
		DBPlanStats.insertPlanStats(2, 30, 40, 0, 0, 0, 1.0);
		// Removes plan 1's row so the next insert replaces it.
		DBPlanStats.deletePlanStats(1);
		// the caller's average over no sampled results
		DBPlanStats.insertPlanStats(1, 0, 5, 0, 0, 0, Double.NaN);
		// NaN is stored and read back as "NaN", and 1.0 reads back as "1".
		assertEquals(Arrays.asList("1|0|5|0|0|0|NaN", "2|30|40|0|0|0|1"),
				rows("SELECT concat_ws('|', plan_id, total_no_of_results, http_requests, dt_probs, loc_probs, facet_except, avg_props) "
						+ "FROM plan_stats ORDER BY plan_id"));
	}

	@Test
	public void reportPlansWithResultsAndMergedEntities() {
		// Wrapper 5 has plans starting in 2019, January 2020 and February 2020; plan 4 belongs to
		// wrapper 6.
		DBAccess.update("INSERT INTO plan (plan_id, v_wrapper_id, start_time, status, exception) VALUES (1, 5, '2020-01-01', 'd', false), "
				+ "(2, 5, '2020-02-01', 'r', true), (3, 5, '2019-01-01', 'd', false), (4, 6, '2020-03-01', 'd', false)");
		DBAccess.update("INSERT INTO plan_step (plan_step_id, plan_id) VALUES (10, 1), (11, 1), (20, 2)");
		DBAccess.update("INSERT INTO plan_step_result (plan_step_id, result_id) VALUES (10, 100), (10, 101), (11, 101), (11, 102)");
		DBAccess.update("INSERT INTO entity_result (entity_id, result_id) VALUES (7, 100), (7, 101), (8, 102)");

		// The limit 2 keeps the two latest start times, newest first, so the 2019 plan is left
		// out.
		List<Plan> plans = DBPlanStats.selectPlanByVWrapperId(5, 2);
		assertEquals(2, plans.size());
		Plan running = plans.get(0), done = plans.get(1);
		assertEquals(2, running.getPlan_id());
		assertTrue(running.isException());
		assertEquals(1, done.getPlan_id());
		for (Plan plan : plans) {
			plan.setResult_num(DBPlanStats.selectResultsByPlanId(plan.getPlan_id()));
			DBPlanStats.fulfillDetail(plan);
		}
		// Plan 2's only step has no results, so both counts are zero.
		assertEquals(0, running.getResult_num());
		assertEquals(0, running.getEntityNum());
		// Steps 10 and 11 share result 101, so plan 1 has three distinct results, not four.
		assertEquals(3, done.getResult_num());
		// Entity 7 holds results 100 and 101 and is listed as a merged pair; entity 8 holds only
		// result 102 and is not.
		assertEquals(Arrays.asList("100, 101"), done.getMergedResultList());
		// Unknown step 99 is left out of the map.
		assertEquals(Map.of(10, 1, 11, 1, 20, 2), DBPlanStats.selectPlanIdsByPlanStepIds(Arrays.asList(10, 11, 20, 99)));
		// Empty input gives an empty result.
		assertTrue(DBPlanStats.selectPlanIdsByPlanStepIds(List.of()).isEmpty());
		assertTrue(DBPlanStats.selectPlanStepIdsByResultIds(List.of()).isEmpty());
	}

	@Test
	public void brandCoverageInEntityCube() throws Exception {
		DBAccess.update("INSERT INTO plan_step (plan_step_id, plan_id) VALUES (90, 9)");
		DBAccess.update("INSERT INTO plan_step_result (plan_step_id, result_id) VALUES (90, 900), (90, 901)");
		DBAccess.update("INSERT INTO entity_result (entity_id, result_id) VALUES (1, 900), (2, 901)");
		// Brand "Joe's" has entities 1 and 2 with vendor joe01 and entity 3 with XY9; entity 4 has
		// another brand; plan 9's results map to entities 1 and 2.
		DBAccess.update("INSERT INTO entity_cube (entity_id, brand_code, vendor_code, status) VALUES (1, 'Joe''s', 'joe01', 'a'), "
				+ "(2, 'Joe''s', 'joe01', 'd'), (3, 'Joe''s', 'XY9', 'a'), (4, 'Other', 'joe01', 'a')");

		// Entities are grouped by vendor code within the brand, whatever their status, so joe01
		// counts entity 2 with status 'd'.
		List<VendorCodeCount> counts = DBPlanStats.selectVendorCodeFromEntityCube("Joe's");
		assertEquals(2, counts.size());
		assertEquals("joe01", field(counts.get(0), "vendorCode"));
		assertEquals(2L, field(counts.get(0), "num"));
		// The joe01 group lists no entity ids, while the XY9 group lists "3".
		assertNull(field(counts.get(0), "entityIds"));
		assertEquals("3", field(counts.get(1), "entityIds"));
		// Entity 3 has the brand but none of plan 9's results.
		assertEquals(Arrays.asList(3L), DBPlanStats.extraFromEntityCube("Joe's", 9));
		// Of plan 9's entities only 2 has a status other than 'a'.
		assertEquals(Arrays.asList(2L), DBPlanStats.notLiveFromEntityCube(9));
		// an entity without a vendor code makes a group of its own
		DBAccess.update("INSERT INTO entity_cube (entity_id, brand_code, status) VALUES (5, 'Joe''s', 'a')");
		assertEquals(3, DBPlanStats.selectVendorCodeFromEntityCube("Joe's").size());
	}

	/** VendorCodeCount has no getters. */
	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField finds private fields, and setAccessible lets get read them.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Collects the first column of each row as text.
	 */
	private static List<String> rows(String sql) throws SQLException {
		CachedRowSet crs = DBAccess.select(sql);
		List<String> rows = new ArrayList<>();
		while (crs.next()) {
			rows.add(crs.getString(1));
		}
		return rows;
	}
}
