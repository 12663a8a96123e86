/*
 * Checks that scored merge candidates persist both one at a time and in batches. Dimension metrics
 * are written from a map keyed by column name, and a candidate whose title metric is null is not
 * stored.
 */
package com.welvotia.database.sql.merging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.welvotia.database.containers.merging.MergingExecutionCandidate;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBMergingExecutionCandidateTest extends DBTest {

	/**
	 * Builds a candidate whose values depend on resultId. The expected rows show resultId + 100 as
	 * the ri_metadata id, even ids as matches, 4 as the override id and 0.123456 as the total
	 * score.
	 */
	private static MergingExecutionCandidate candidate(int resultId, Double title) {
		MergingExecutionCandidate c = new MergingExecutionCandidate(1, resultId, resultId + 100, resultId % 2 == 0, 0.123456, 4);
		// The map keys are the metric column names they fill.
		c.getDimensionMetricsToPersist().put("title_dimension_metric", title);
		c.getDimensionMetricsToPersist().put("address_dimension_metric", 0.5);
		return c;
	}

	@Test
	public void persistsScoredCandidatesOneByOneAndInABatch() throws Exception {
		Integer id = DBMergingExecutionCandidate.insertNewDBMergingExecutionCandidate(candidate(1, 0.25));
		// A null title metric makes the single insert return null, and no row for result 2 appears
		// below.
		assertNull(DBMergingExecutionCandidate.insertNewDBMergingExecutionCandidate(candidate(2, null)));
		DBMergingExecutionCandidate.batchInsertNewDBMergingExecutionCandidates(List.of(candidate(3, 0.75), candidate(4, 1.0)));
		// A null batch is accepted and writes nothing.
		DBMergingExecutionCandidate.batchInsertNewDBMergingExecutionCandidates(null);

		List<String> rows = new ArrayList<String>();
		CachedRowSet crs = DBAccess.select("SELECT concat_ws('|', merging_execution_id, candidate_result_id, candidate_ri_metadata_id, is_match, "
				+ "merging_acceptance_criteria_override_id, title_dimension_metric, address_dimension_metric, total_normalized_weighted_score) "
				+ "FROM merging_execution_candidate ORDER BY candidate_result_id");
		while (crs.next()) {
			rows.add(crs.getString(1));
		}
		// The total score reads back rounded, 0.123456 to 0.12346. Booleans print as t and f, and
		// the metric 1.0 prints as 1.
		assertEquals(List.of("1|1|101|f|4|0.25|0.5|0.12346", "1|3|103|f|4|0.75|0.5|0.12346", "1|4|104|t|4|1|0.5|0.12346"), rows);
		// The single insert returns the generated id, here 1 for the first row.
		assertEquals(Integer.valueOf(1), id);
	}
}
