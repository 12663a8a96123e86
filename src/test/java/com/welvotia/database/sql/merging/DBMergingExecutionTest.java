/*
 * Checks that merging executions are inserted with their job key, ids and starting entity, and
 * that an update writes one execution's outcome fields by id. Updating an id that has no row adds
 * nothing.
 */
package com.welvotia.database.sql.merging;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.welvotia.database.containers.merging.MergingExecution;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBMergingExecutionTest extends DBTest {

	@Test
	public void insertsRunsAndWritesTheOutcomeOfOne() throws Exception {
		// The constructor values land in job_key, result_id, ri_metadata_id and
		// starting_entity_id, as the expected rows show.
		MergingExecution a = new MergingExecution("job-a", 1, 10, 500L), b = new MergingExecution("job-b", 2, 20, 600L);
		// insert returns the generated id, and it is set on the object because the update below
		// addresses the row by it.
		a.setId(DBMergingExecution.insertNewDBMergingExecution(a));
		b.setId(DBMergingExecution.insertNewDBMergingExecution(b));
		a.setSelectedEntityId(700L);
		a.setBestMergingExecutionCandidateId(9);
		a.setCandidateCount(3);
		a.setCandidateMatchingTimeInMS(15);
		DBMergingExecution.updateDBMergingExecution(a);
		MergingExecution never = new MergingExecution("job-c", 3, 30, 800L);
		// b's id plus one has no row, so this update changes nothing and adds no third row.
		never.setId(b.getId() + 1);
		DBMergingExecution.updateDBMergingExecution(never);

		List<String> rows = new ArrayList<String>();
		// concat_ws skips NULLs, so b's four unset outcome fields vanish from its string. For b,
		// updated IS NOT NULL is false while machine_name is set: the insert fills machine_name
		// and only the update fills updated.
		CachedRowSet crs = DBAccess.select("SELECT concat_ws('|', id, job_key, result_id, ri_metadata_id, starting_entity_id, selected_entity_id, "
				+ "best_merging_execution_candidate_id, candidate_count, candidate_matching_time_in_ms, updated IS NOT NULL, machine_name IS NOT NULL) "
				+ "FROM merging_execution ORDER BY id");
		while (crs.next()) {
			rows.add(crs.getString(1));
		}
		assertEquals(List.of(a.getId() + "|job-a|1|10|500|700|9|3|15|t|t", b.getId() + "|job-b|2|20|600|f|t"), rows);
	}
}
