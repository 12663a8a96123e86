/*
 * Persists merging_execution rows in two steps. insertNewDBMergingExecution creates the row from
 * the starting fields and returns its generated id. updateDBMergingExecution later fills in the
 * selection results and timings for the row whose id is set on the MergingExecution. The update
 * therefore needs the id from the insert to be on the object first. Both methods log any exception
 * instead of throwing it.
 */
package com.welvotia.database.sql.merging;

import com.welvotia.database.containers.merging.MergingExecution;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.util.ArrayList;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBMergingExecution {

	/** The log4j Logger. */
	private static Logger log = LogManager.getLogger(DBMergingExecution.class);

	public static Integer insertNewDBMergingExecution(MergingExecution mergingExecution) {
		Integer mergingExecutionId = null;

		try {
			// RETURNING id makes the insert give back a one-row result holding the new key, which
			// updateWithReturn exposes as a row set.
			String query = "INSERT INTO merging_execution" + 
			" (result_id, ri_metadata_id, starting_entity_id, process_id, thread_id, machine_name, job_key)" +
			"VALUES (?,?,?,?,?,?,?) RETURNING id";

			// The TypeValue entries bind to the seven placeholders by position, so their order
			// must match the column list.
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(java.sql.Types.INTEGER, mergingExecution.getResultId()));
			tv.add(new TypeValue(java.sql.Types.INTEGER, mergingExecution.getRiMetadataId()));
			tv.add(new TypeValue(java.sql.Types.BIGINT, mergingExecution.getStartingEntityId()));
			tv.add(new TypeValue(java.sql.Types.INTEGER, mergingExecution.getProcessId()));
			tv.add(new TypeValue(java.sql.Types.BIGINT, mergingExecution.getThreadId()));
			tv.add(new TypeValue(java.sql.Types.VARCHAR, mergingExecution.getMachineName()));
			tv.add(new TypeValue(java.sql.Types.VARCHAR, mergingExecution.getJobKey()));

			CachedRowSet crs = DBAccess.updateWithReturn(query, tv, "dbmasterwrite");

			// If no row comes back, or any step throws, the method returns null.
			if (crs.next()) {
				mergingExecutionId = crs.getInt("id");
			}

		} catch (Exception ex) {
			log.error("Failed to insert merging_execution", ex);
		}

		return mergingExecutionId;
	}

	public static void updateDBMergingExecution(MergingExecution mergingExecution) {
		try {
			// The updated column is set by the database's now() and is not bound from Java.
			String query = "UPDATE merging_execution " +
					"SET selected_entity_id = ? ," +
					"selected_entity_id_old_method = ? , " +
					"best_merging_execution_candidate_id = ? , " +
					"candidate_count = ? , " +
					"candidate_selection_time_in_ms = ? , " +
					"candidate_selection_type_id = ? , " +
					"candidate_matching_time_in_ms = ? , " +
					"updated = now() " +
			"WHERE id = ?";

			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(java.sql.Types.BIGINT, mergingExecution.getSelectedEntityId()));
			tv.add(new TypeValue(java.sql.Types.BIGINT, mergingExecution.getSelectedEntityIdOldMethod()));
			tv.add(new TypeValue(java.sql.Types.INTEGER, mergingExecution.getBestMergingExecutionCandidateId()));
			tv.add(new TypeValue(java.sql.Types.INTEGER, mergingExecution.getCandidateCount()));
			tv.add(new TypeValue(java.sql.Types.INTEGER, mergingExecution.getCandidateSelectionTimeInMS()));
			tv.add(new TypeValue(java.sql.Types.INTEGER, mergingExecution.getCandidateSelectionTypeId()));
			tv.add(new TypeValue(java.sql.Types.INTEGER, mergingExecution.getCandidateMatchingTimeInMS()));
			// The eighth bound value fills the WHERE placeholder. The first seven map, in order,
			// to the SET assignments.
			tv.add(new TypeValue(java.sql.Types.INTEGER, mergingExecution.getId()));

			DBAccess.update(query, tv);

		} catch (Exception ex) {
			log.error("Failed to update merging_execution", ex);
		}
	}
}
