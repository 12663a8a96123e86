/*
 * Writes merging_execution_candidate rows, either one at a time with the new id returned, or many
 * in a single batch. The column list is built at run time: four fixed columns, then one column per
 * key of the candidate's dimension-metrics map, then the total score and the candidate metadata
 * id. Values are bound in that same order. Metric doubles are rounded through DECIMAL_FORMAT
 * before binding, and failures are logged rather than thrown.
 */
package com.welvotia.database.sql.merging;

import com.welvotia.database.containers.merging.MergingExecutionCandidate;
import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.StringManip;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBMergingExecutionCandidate {

	/** The log4j Logger. */
	private static Logger log = LogManager.getLogger(DBMergingExecutionCandidate.class);
	
	/**
	 * The pattern keeps at most five fraction digits and drops trailing zeros. Formatting and then
	 * calling parseDouble rounds a value, e.g. 0.1234567 becomes 0.12346.
	 */
	private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.#####");
	
	public static Integer insertNewDBMergingExecutionCandidate(MergingExecutionCandidate mergingExecutionCandidate) {
		
		Integer mergingExecutionCandidateId = null;

		try {
			// The column names come from the map's keySet. The value loop below iterates the same
			// map, so the n-th value lines up with the n-th column name.
			String dimensionMetricsColumnsString = StringManip.collectionToString(mergingExecutionCandidate.getDimensionMetricsToPersist().keySet(), ",");
			
			// The placeholder count is 6 plus the number of metrics: the four fixed columns, the
			// total score and the metadata id. Example: three metrics give nine placeholders.
			String query = "INSERT INTO merging_execution_candidate " +
							"(merging_execution_id, candidate_result_id, is_match, merging_acceptance_criteria_override_id, " + dimensionMetricsColumnsString + ",total_normalized_weighted_score, candidate_ri_metadata_id)" +
							"VALUES " + SQLStringUtil.CollectionToSQLInParameters(6 + mergingExecutionCandidate.getDimensionMetricsToPersist().size()) +
							" RETURNING id";

			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			
			tv.add(new TypeValue(java.sql.Types.INTEGER, mergingExecutionCandidate.getMergingExecutionId()));
			tv.add(new TypeValue(java.sql.Types.INTEGER, mergingExecutionCandidate.getCandidateResultId()));
			tv.add(new TypeValue(java.sql.Types.BOOLEAN, mergingExecutionCandidate.getIsMatch()));
			tv.add(new TypeValue(java.sql.Types.INTEGER, mergingExecutionCandidate.getMergingAcceptanceCriteriaOverrideId()));
			
			for (Double metric : mergingExecutionCandidate.getDimensionMetricsToPersist().values()) {
				tv.add(new TypeValue(java.sql.Types.DOUBLE, Double.parseDouble(DECIMAL_FORMAT.format(metric))));
			}
			
			// The total score is rounded the same way as each metric.
			tv.add(new TypeValue(java.sql.Types.DOUBLE, Double.parseDouble(DECIMAL_FORMAT.format(mergingExecutionCandidate.getTotalNormalizedWeightedScore()))));
			tv.add(new TypeValue(java.sql.Types.INTEGER, mergingExecutionCandidate.getCandidateRiMetadataId()));

			CachedRowSet crs = DBAccess.updateWithReturn(query, tv, "dbmasterwrite");

			// Returns null when no row comes back or an exception was logged.
			if (crs.next()) {
				mergingExecutionCandidateId = crs.getInt("id");
			}

		} catch (Exception ex) {
			log.error("Failed to insert merging_execution_candidate", ex);
		}

		return mergingExecutionCandidateId;
	}
	
	
	public static void batchInsertNewDBMergingExecutionCandidates(List<MergingExecutionCandidate> mergingExecutionCandidates) {
		
		// Null or empty input returns before any SQL is built, because the first element is needed
		// for the column list.
		if (mergingExecutionCandidates == null || mergingExecutionCandidates.size() == 0) {
			return;
		}

		try {
			
			MergingExecutionCandidate firstMergingExecutionCandidate = mergingExecutionCandidates.get(0);
					
			// The column list and placeholder count come from the first candidate only. Every
			// candidate in the batch must therefore have the same metric keys in the same
			// iteration order, or the values fall into the wrong columns.
			String dimensionMetricsColumnsString = StringManip.collectionToString(firstMergingExecutionCandidate.getDimensionMetricsToPersist().keySet(), ",");
			
			// Unlike the single insert, there is no RETURNING clause, so generated ids are not
			// read back.
			String query = "INSERT INTO merging_execution_candidate " +
					"(merging_execution_id, candidate_result_id, is_match, merging_acceptance_criteria_override_id, " + dimensionMetricsColumnsString + ",total_normalized_weighted_score, candidate_ri_metadata_id)" +
					"VALUES " + SQLStringUtil.CollectionToSQLInParameters(6 + firstMergingExecutionCandidate.getDimensionMetricsToPersist().size());
			
			List<List<TypeValue>> batchTypeValues = new ArrayList<List<TypeValue>>();
			
			for (MergingExecutionCandidate mergingExecutionCandidate : mergingExecutionCandidates) {
				
				ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
				
				tv.add(new TypeValue(java.sql.Types.INTEGER, mergingExecutionCandidate.getMergingExecutionId()));
				tv.add(new TypeValue(java.sql.Types.INTEGER, mergingExecutionCandidate.getCandidateResultId()));
				tv.add(new TypeValue(java.sql.Types.BOOLEAN, mergingExecutionCandidate.getIsMatch()));
				tv.add(new TypeValue(java.sql.Types.INTEGER, mergingExecutionCandidate.getMergingAcceptanceCriteriaOverrideId()));
				
				for (Double metric : mergingExecutionCandidate.getDimensionMetricsToPersist().values()) {
					tv.add(new TypeValue(java.sql.Types.DOUBLE, Double.parseDouble(DECIMAL_FORMAT.format(metric))));
				}
				
				tv.add(new TypeValue(java.sql.Types.DOUBLE, Double.parseDouble(DECIMAL_FORMAT.format(mergingExecutionCandidate.getTotalNormalizedWeightedScore()))));
				tv.add(new TypeValue(java.sql.Types.INTEGER, mergingExecutionCandidate.getCandidateRiMetadataId()));

				batchTypeValues.add(tv);
			}
			
			DBAccess.batchUpdate(query, batchTypeValues, null, "dbmasterwrite", true);

		} catch (Exception ex) {
			log.error("Failed to insert merging_execution_candidate", ex);
		}
		
		return;
	}
}
