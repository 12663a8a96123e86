/*
 * Tests DBPlanStepFeedFile, which keeps one feed file name per plan step: insert adds the row,
 * update changes it, and exists and select read it back.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.welvotia.testutil.DBTest;

public class DBPlanStepFeedFileTest extends DBTest {

	@Test
	public void keepFeedFileNamePerStep() {
		// an update before the step has a row changes nothing
		DBPlanStepFeedFile.updateFileNameForPlanStep(1, "early.csv");
		assertFalse(DBPlanStepFeedFile.existsFileNameForPlanStep(1));

		DBPlanStepFeedFile.insertFileNameForPlanStep(1, "a.csv");
		DBPlanStepFeedFile.insertFileNameForPlanStep(2, "b.csv");
		// Only step 1's name changes; step 2 keeps its own.
		DBPlanStepFeedFile.updateFileNameForPlanStep(1, "a2.csv");
		assertTrue(DBPlanStepFeedFile.existsFileNameForPlanStep(1));
		assertEquals("a2.csv", DBPlanStepFeedFile.selectFileNameForPlanStep(1));
		assertEquals("b.csv", DBPlanStepFeedFile.selectFileNameForPlanStep(2));
		// A step with no row gives null.
		assertNull(DBPlanStepFeedFile.selectFileNameForPlanStep(3));
	}
}
