/*
 * Records how one candidate scored in a merging execution: the candidate's ids, whether it
 * matched, its total normalized weighted score, the acceptance override used, and a map of named
 * dimension metrics. The id is set only through setId, and the execution id is overwritten when
 * the candidate is passed to MergingExecution.addMergingExecutionCandidate.
 */
package com.welvotia.database.containers.merging;

import java.util.Map;
import java.util.TreeMap;

public class MergingExecutionCandidate {
	
	private Integer _id;
	private Integer _mergingExecutionId;
	private Integer _candidateResultId;
	private Integer _candidateRiMetadataId;
	private Boolean _isMatch;
	private Double _totalNormalizedWeightedScore;
	private Integer _mergingAcceptanceCriteriaOverrideId;
	/**
	 * A TreeMap, so the metrics iterate sorted by name, for example address before title. The
	 * getter returns this live map and there is no setter, so entries are added through the
	 * getter.
	 */
	private Map<String, Double> _dimensionMetricsToPersist;

	/**
	 * The metrics map starts empty here, each other field takes its matching argument, and _id
	 * stays null.
	 */
	public MergingExecutionCandidate(
			Integer mergingExecutionId,
			Integer candidateResultId,
			Integer candidateRiMetadataId,
			Boolean isMatch,
			Double totalNormalizedWeightedScore,
			Integer mergingAcceptanceCriteriaOverrideId
			) {

		_mergingExecutionId = mergingExecutionId;
		_candidateResultId = candidateResultId;
		_candidateRiMetadataId = candidateRiMetadataId;
		_isMatch = isMatch;
		_totalNormalizedWeightedScore = totalNormalizedWeightedScore;
		_dimensionMetricsToPersist = new TreeMap<>();
		_mergingAcceptanceCriteriaOverrideId = mergingAcceptanceCriteriaOverrideId;
	}

	// A bunch of getters/setters
	public Integer getId() { return _id; }
	public Integer getMergingExecutionId() { return _mergingExecutionId; }
	public Integer getCandidateResultId() { return _candidateResultId; }
	public Integer getCandidateRiMetadataId() { return _candidateRiMetadataId; }
	public Boolean getIsMatch() { return _isMatch; }
	public Double getTotalNormalizedWeightedScore() { return _totalNormalizedWeightedScore; }
	public Map<String, Double> getDimensionMetricsToPersist() { return _dimensionMetricsToPersist; }
	public Integer getMergingAcceptanceCriteriaOverrideId() { return _mergingAcceptanceCriteriaOverrideId; }

	public void setId(Integer id) { _id = id; }
	public void setMergingExecutionId(Integer mergingExecutionId) { _mergingExecutionId = mergingExecutionId; }
	public void setCandidateResultId(Integer candidateResultId) { _candidateResultId = candidateResultId; }
	/**
	 * MergingExecution uses this value as the map key when the candidate is added, so changing it
	 * afterwards does not move the entry to a new key.
	 */
	public void setCandidateRiMetadataId(Integer candidateRiMetadataId) { _candidateRiMetadataId = candidateRiMetadataId; }
	public void setIsMatch(Boolean isMatch) { _isMatch = isMatch; }
	public void setTotalNormalizedWeightedScore(Double totalNormalizedWeightedScore) { _totalNormalizedWeightedScore = totalNormalizedWeightedScore; }
	public void setMergingAcceptanceCriteriaOverrideId(Integer mergingAcceptanceCriteriaOverrideId) { _mergingAcceptanceCriteriaOverrideId = mergingAcceptanceCriteriaOverrideId; }
}
