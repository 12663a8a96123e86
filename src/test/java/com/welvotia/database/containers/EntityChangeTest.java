/*
 * Checks that EntityChange keeps added FacetChange objects in the order they were added. It
 * reports not indexable with one change and indexable with four. It then stamps one entity id on
 * every change and gives each change a plan id found by joining plan_step_result to plan_step,
 * using rows seeded through DBAccess.
 */
package com.welvotia.database.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.welvotia.database.containers.EntityChange.FacetChange;
import com.welvotia.database.containers.EntityChange.FacetDBColumn;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class EntityChangeTest extends DBTest {

	/**
	 * Ties the change to a plan_step_result row by result id; a resultId of 0 matches none of the
	 * seeded rows.
	 */
	private static FacetChange change(FacetDBColumn column, Object value, int resultId) {
		FacetChange change = new FacetChange(column, value);
		change.setResultId(resultId);
		return change;
	}

	@Test
	public void collectsChangesStampsEntityAndPlan() {
		// Result 300 gets a plan_step_result row but its step 30 has no plan_step row, so it
		// reaches no plan.
		DBAccess.update("INSERT INTO plan_step (plan_step_id, plan_id) VALUES (10, 1), (20, 2)");
		DBAccess.update("INSERT INTO plan_step_result (plan_step_id, result_id) VALUES (10, 100), (20, 200), (30, 300)");

		FacetChange hours = change(FacetDBColumn.hours, "9-5", 100), title = change(FacetDBColumn.title, "Blue Door", 200);
		// no result id, and a result whose step has no plan row
		FacetChange unknown = change(FacetDBColumn.phone, "512", 0), stray = change(FacetDBColumn.zip, "78701", 300);
		EntityChange changes = new EntityChange();
		changes.add(hours);
		assertFalse(changes.isIndexable());
		changes.addAll(List.of(title, unknown, stray));
		assertTrue(changes.isIndexable());
		assertEquals(List.of(hours, title, unknown, stray), changes.getCollects());

		changes.setEntityId(77L);
		// setPlan runs after the seeded inserts. A change with no matching plan keeps plan id 0:
		// unknown because its result id is 0, stray because step 30 has no plan.
		changes.setPlan();
		assertEquals(77L, stray.getEntityId());
		assertEquals(1, hours.getPlanId());
		assertEquals(2, title.getPlanId());
		assertEquals(0, unknown.getPlanId());
		assertEquals(0, stray.getPlanId());
	}
}
