/*
 * Checks that DBEntityChange writes facet changes of entities, reads them back per entity in the
 * order they were added, reports whether an entity has any, and deletes them by entity. The second
 * test covers insertEntityChange's boolean flag: true replaces the stored changes of only the
 * entities in the batch, and an empty batch writes nothing. The helpers build a FacetChange with
 * its entity, review and plan ids, and turn a list of them into strings that can be compared.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.welvotia.database.containers.EntityChange;
import com.welvotia.database.containers.EntityChange.FacetChange;
import com.welvotia.database.containers.EntityChange.FacetDBColumn;
import com.welvotia.testutil.DBTest;

public class DBEntityChangeTest extends DBTest {

	@Test
	public void recordListAndDeleteRevisions() {
		EntityChange ec = new EntityChange();
		ec.add(change(1, FacetDBColumn.title, "Cafe", 3, 9));
		ec.add(change(1, FacetDBColumn.latitude, 40.5, 0, 0));
		ec.add(change(2, FacetDBColumn.city, null, 4, 0));
		// The returned array has one entry per change in the batch, three here.
		assertEquals(3, DBEntityChange.insertEntityChange(ec, false).length);

		// The double latitude reads back as 40.5, and a review or plan id of 0 reads back as 0.
		assertEquals(List.of("title=Cafe sr3 plan9", "latitude=40.5 sr0 plan0"), describe(DBEntityChange.selectEntityChange(1)));
		// A null value reads back as an empty string, giving "city= ".
		assertEquals(List.of("city= sr4 plan0"), describe(DBEntityChange.selectEntityChange(2)));
		DBEntityChange.delete(2);
		assertTrue(DBEntityChange.existEntityChange(1));
		assertFalse(DBEntityChange.existEntityChange(2));
	}

	@Test
	public void v0ModeReplacesOnlyThatEntitysRevisionsAndNoChangeWritesNothing() {
		EntityChange first = new EntityChange();
		first.add(change(5, FacetDBColumn.title, "Old", 1, 1));
		first.add(change(6, FacetDBColumn.title, "Other", 1, 1));
		DBEntityChange.insertEntityChange(first, false);
		EntityChange again = new EntityChange();
		again.add(change(5, FacetDBColumn.title, "New", 1, 2));
		// With true, entity 5's 'Old' revision is replaced by 'New', while entity 6, which is not
		// in this batch, keeps 'Other'.
		DBEntityChange.insertEntityChange(again, true);

		assertEquals(List.of("title=New sr1 plan2"), describe(DBEntityChange.selectEntityChange(5)));
		assertEquals(List.of("title=Other sr1 plan1"), describe(DBEntityChange.selectEntityChange(6)));
		// An empty batch returns an empty array, and entity 5 still has its single row afterwards.
		assertArrayEquals(new int[0], DBEntityChange.insertEntityChange(new EntityChange(), true));
		assertEquals(1, DBEntityChange.selectEntityChange(5).size());
	}

	/**
	 * The constructor takes only the column and value, so the three ids are set afterwards.
	 */
	private static FacetChange change(long entityId, FacetDBColumn column, Object value, int siteReviewId, int planId) {
		FacetChange fc = new FacetChange(column, value);
		fc.setEntityId(entityId);
		fc.setSiteReviewId(siteReviewId);
		fc.setPlanId(planId);
		return fc;
	}

	/**
	 * Renders each change as name=value with its review and plan ids, in list order.
	 */
	private static List<String> describe(List<FacetChange> changes) {
		List<String> out = new ArrayList<>();
		for (FacetChange fc : changes) {
			out.add(fc.getName() + "=" + fc.getValue() + " sr" + fc.getSiteReviewId() + " plan" + fc.getPlanId());
		}
		return out;
	}
}
