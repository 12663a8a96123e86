/*
 * Checks how MergingExecution stores a merging run. The test calls persistInitial, which inserts
 * the run and assigns an id, then adds candidates, then calls persistFinal, which updates the run
 * and writes one merging_execution_candidate row per kept candidate with its dimension metrics. A
 * run built with a trailing false writes nothing and keeps a null id.
 */
package com.welvotia.database.containers.merging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class MergingExecutionTest extends DBTest {

	/**
	 * The metric keys match merging_execution_candidate column names, where the values end up.
	 */
	private static MergingExecutionCandidate candidate(int resultId, int riMetadataId, boolean match, double title, double score) {
		MergingExecutionCandidate candidate = new MergingExecutionCandidate(null, resultId, riMetadataId, match, score, null);
		candidate.getDimensionMetricsToPersist().put("title_dimension_metric", title);
		candidate.getDimensionMetricsToPersist().put("latlon_dimension_metric", 0.5);
		return candidate;
	}

	/**
	 * Collects the first column of every row, in the order the query returns them.
	 */
	private static List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		CachedRowSet crs = DBAccess.select(sql);
		while (crs.next()) {
			rows.add(crs.getString(1));
		}
		return rows;
	}

	@Test
	public void persistsARunWithItsCandidates() throws Exception {
		MergingExecution run = new MergingExecution("job-1", 100, 10, 5000L);
		run.persistInitial();
		assertNotNull(run.getId());
		// The clock brackets the candidate additions. Its elapsed milliseconds are read back
		// through getCandidateSelectionTimeInMS and must equal the stored column.
		run.startSelectionTimeClock();
		run.addMergingExecutionCandidate(candidate(101, 11, false, 0.123456, 0.25));
		run.addMergingExecutionCandidate(candidate(102, 12, false, 0.5, 0.5));
		// a second candidate for the same ri_metadata row replaces the first
		run.addMergingExecutionCandidate(candidate(102, 12, true, 0.9, 0.95));
		run.stopSelectionTimeClock();
		run.setSelectedEntityId(6000L);
		run.persistFinal();

		// candidate_count is 2 although three candidates were added, and the query finds the row
		// only because updated and process_id are not null.
		assertEquals(List.of(run.getId() + "|job-1|100|5000|6000|2|" + run.getCandidateSelectionTimeInMS()),
				rows("SELECT concat_ws('|', id, job_key, result_id, starting_entity_id, selected_entity_id, candidate_count, "
						+ "candidate_selection_time_in_ms) FROM merging_execution WHERE updated IS NOT NULL AND process_id IS NOT NULL"));
		// Metrics are kept to five decimals, so 0.123456 becomes 0.12346, and is_match comes back
		// from the database as f or t. Result 102 shows the values of its replacing candidate.
		assertEquals(List.of(run.getId() + "|101|f|0.12346|0.5|0.25", run.getId() + "|102|t|0.9|0.5|0.95"),
				rows("SELECT concat_ws('|', merging_execution_id, candidate_result_id, is_match, title_dimension_metric, "
						+ "latlon_dimension_metric, total_normalized_weighted_score) FROM merging_execution_candidate ORDER BY candidate_result_id"));

		// Built with false, the run is never stored: the id is still null after persistFinal and
		// there is no row for job-2.
		MergingExecution notKept = new MergingExecution("job-2", 200, 20, 7000L, false);
		notKept.persistInitial();
		notKept.addMergingExecutionCandidate(candidate(201, 21, true, 1.0, 1.0));
		notKept.persistFinal();
		assertNull(notKept.getId());
		assertTrue(rows("SELECT job_key FROM merging_execution WHERE job_key = 'job-2'").isEmpty());
	}
}
