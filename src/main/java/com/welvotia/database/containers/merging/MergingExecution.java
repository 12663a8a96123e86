/*
 * Tracks one merge run for a starting entity: which candidates were scored, which entity was
 * selected, how long selection and matching took, and which process, thread and machine did the
 * work. The calls go in this order: construct, persistInitial to insert the row and take its id,
 * addMergingExecutionCandidate for each candidate so each one copies that id, then persistFinal to
 * write the candidates and update the row. Each timer must be started before it is stopped. Writes
 * happen only when the instance flag and the class-wide property flags allow them.
 */
package com.welvotia.database.containers.merging;

import com.welvotia.database.sql.merging.DBMergingExecution;
import com.welvotia.database.sql.merging.DBMergingExecutionCandidate;
import com.welvotia.util.PropertyManager;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class MergingExecution {
	
	/**
	 * Both flags are read from PropertyManager once, when the class loads, and default to true;
	 * later changes to the property do not reach this class.
	 */
	private static final Boolean MERGING_PERSIST_MERGING_EXECUTION_CANDIDATE = PropertyManager.getBoolPropertyOrDefault("mergingPersistMergingExecutionCandidate", true);
	private static final Boolean MERGING_PERSIST_MERGING_EXECUTION = PropertyManager.getBoolPropertyOrDefault("mergingPersistMergingExecution", true);
	
	/**
	 * Null until persistInitial stores the id returned by the insert; no constructor sets it.
	 */
	private Integer _id;
	private Integer _resultId;
	private Integer _riMetadataId;
	private Long _startingEntityId;
	private Long _selectedEntityId;
    private Long _selectedEntityIdOldMethod;
	private Integer _bestMergingExecutionCandidateId;
	private Integer _candidateCount;
	private Integer _candidateSelectionTimeInMS;
	private Integer _candidateSelectionTypeId;
	private Integer _candidateMatchingTimeInMS;
	private Integer _processId;
	private Long _threadId;
	private String _machineName;
	/**
	 * Keyed by each candidate's RiMetadataId, so a second candidate with the same key replaces the
	 * first; the map's size becomes the candidate count in persistFinal.
	 */
	private Map<Integer, MergingExecutionCandidate> _mergingExecutionCandidatesByRiMetadataId;
	private String _jobKey;
	/**
	 * Must be non-null whenever a persist method runs, since both unbox it in their conditions.
	 */
	private Boolean _shouldPersist;
	
	private Long _startSelectionTimeInMS;
	private Long _startMatchingTimeInMS;

	public MergingExecution(
			String jobKey,
			Integer resultId,
			Integer riMetadataId,
			Long startingEntityId
			) {

		this(jobKey, resultId, riMetadataId, startingEntityId, null, null, null, null, null, null, null, true);
	}

	public MergingExecution(
			String jobKey,
			Integer resultId,
			Integer riMetadataId,
			Long startingEntityId,
			Boolean shouldPersist
			) {

		this(jobKey, resultId, riMetadataId, startingEntityId, null, null, null, null, null, null, null, shouldPersist);
	}


	public MergingExecution(
			String jobKey,
			Integer resultId,
			Integer riMetadataId,
			Long startingEntityId,
			Long selectedEntityId,
            Long selectedEntityIdOldMethod,
			Integer bestMergingExecutionCandidateId,
			Integer candidateCount,
			Integer candidateSelectionTimeInMS,
			Integer candidateSelectionTypeId,
			Integer candidateMatchingTimeInMS,
			Boolean shouldPersist
			) {

		_resultId = resultId;
		_riMetadataId = riMetadataId;
		_startingEntityId = startingEntityId;
		_selectedEntityId = selectedEntityId;
        _selectedEntityIdOldMethod = selectedEntityIdOldMethod;
		_bestMergingExecutionCandidateId = bestMergingExecutionCandidateId;
		_candidateCount = candidateCount;
		_candidateSelectionTimeInMS = candidateSelectionTimeInMS;
		_candidateSelectionTypeId = candidateSelectionTypeId;
		_candidateMatchingTimeInMS = candidateMatchingTimeInMS;
		_mergingExecutionCandidatesByRiMetadataId = new HashMap<>();
		_jobKey = jobKey;
		_shouldPersist = shouldPersist;

		try {
			RuntimeMXBean rmx = ManagementFactory.getRuntimeMXBean();
			String longName = rmx.getName();		// String containing: pid@MachineName
			// A name of 12345@worker01 splits into [12345, worker01], giving machine name worker01
			// and process id 12345. With no @, index 1 throws; if the part before @ is not a
			// number, parseInt throws after the machine name is already set. Either way the
			// exception is only logged, the fields not yet set stay null, and the object is still
			// built.
			String[] longNames = longName.split("@");
			_machineName = longNames[1];
			_processId = Integer.parseInt(longNames[0]);
			_threadId = Thread.currentThread().getId();

		} catch (Exception ex) {
			LOGGER.error("Error initializing new merging execution.", ex);
		}		
	}

	// A bunch of getters/setters
	public Integer getId() { return _id; }
	public Integer getResultId() { return _resultId; }
	public Integer getRiMetadataId() { return _riMetadataId; }
	public Long getStartingEntityId() { return _startingEntityId; }
	public Long getSelectedEntityId() { return _selectedEntityId; }
    public Long getSelectedEntityIdOldMethod() { return _selectedEntityIdOldMethod; }
	public Integer getBestMergingExecutionCandidateId() { return _bestMergingExecutionCandidateId; }
	public Integer getCandidateCount() { return _candidateCount; }
	public Integer getCandidateSelectionTimeInMS() { return _candidateSelectionTimeInMS; }
	public Integer getCandidateSelectionTypeId() { return _candidateSelectionTypeId; }
	public Integer getCandidateMatchingTimeInMS() { return _candidateMatchingTimeInMS; }
	public Integer getProcessId() { return _processId; }
	public Long getThreadId() { return _threadId; }
	public String getMachineName() { return _machineName; }
	public Map<Integer, MergingExecutionCandidate> getMergingExecutionCandidatesByRiMetadataId() { return _mergingExecutionCandidatesByRiMetadataId; }
	public String getJobKey() { return _jobKey; }

	public void setId(Integer id) { _id = id; }
	public void setResultId(Integer resultId) { _resultId = resultId; }
	public void setRiMetadataId(Integer riMetadataId) { _riMetadataId = riMetadataId; }
	public void setStartingEntityId(Long startingEntityId) { _startingEntityId = startingEntityId; }
	public void setSelectedEntityId(Long selectedEntityId) { _selectedEntityId = selectedEntityId; }
    public void setSelectedEntityIdOldMethod(Long selectedEntityIdOldMethod) { _selectedEntityIdOldMethod = selectedEntityIdOldMethod; }
	public void setBestMergingExecutionCandidateId(Integer bestMergingExecutionCandidateId) { _bestMergingExecutionCandidateId = bestMergingExecutionCandidateId; }
	public void setCandidateCount(Integer candidateCount) { _candidateCount = candidateCount; }
	public void setCandidateSelectionTimeInMS(Integer candidateSelectionTimeInMS) { _candidateSelectionTimeInMS = candidateSelectionTimeInMS; }
	public void setCandidateSelectionTypeId(Integer candidateSelectionTypeId) { _candidateSelectionTypeId = candidateSelectionTypeId; }
	public void setCandidateMatchingTimeInMS(Integer candidateMatchingTimeInMS) { _candidateMatchingTimeInMS = candidateMatchingTimeInMS; }
	public void setProcessId(Integer processId) { _processId = processId; }
	public void setThreadId(Long threadId) { _threadId = threadId; }
	public void setMachineName(String machineName) { _machineName = machineName; }
	public void setJobKey(String jobKey) { _jobKey = jobKey; }
	
	// Updates mergingExecutionCandidate before adding it
	public void addMergingExecutionCandidate(MergingExecutionCandidate mergingExecutionCandidate) {
		// Copies whatever id this execution holds at call time, so a candidate added before
		// persistInitial gets null and is not updated later.
		mergingExecutionCandidate.setMergingExecutionId(this.getId());
		_mergingExecutionCandidatesByRiMetadataId.put(mergingExecutionCandidate.getCandidateRiMetadataId(), mergingExecutionCandidate);
	}

	public void startSelectionTimeClock() { _startSelectionTimeInMS = System.currentTimeMillis(); }
	/**
	 * Elapsed milliseconds, cast to int; calling stop before start unboxes a null start and
	 * throws. For example, a start at 1000 and a stop at 1250 store 250.
	 */
	public void stopSelectionTimeClock() { _candidateSelectionTimeInMS = (int) (System.currentTimeMillis() - _startSelectionTimeInMS); }
	public void startMatchingTimeClock() { _startMatchingTimeInMS = System.currentTimeMillis(); }
	public void stopMatchingTimeClock() { _candidateMatchingTimeInMS = (int) (System.currentTimeMillis() - _startMatchingTimeInMS); }

	// Inserts this execution and stores the returned ID in the _id field
	public void persistInitial() {
		// When either flag is false, no insert happens and the id stays null.
		if (_shouldPersist && MERGING_PERSIST_MERGING_EXECUTION) {
			setId(DBMergingExecution.insertNewDBMergingExecution(this));
		}
	}

	// Inserts the candidates and updates the stored execution
	public void persistFinal() {
		if (_shouldPersist && MERGING_PERSIST_MERGING_EXECUTION) {

			// Ensure that candidate count is correct
			setCandidateCount(_mergingExecutionCandidatesByRiMetadataId.size());		

			// Candidates are written only when _shouldPersist and both property flags are true;
			// because this block sits inside the outer check, turning off the execution flag skips
			// the candidates too.
			if (_shouldPersist && MERGING_PERSIST_MERGING_EXECUTION_CANDIDATE) {
				// Passes a new list built from the map's values, which is in HashMap iteration
				// order, not in the order candidates were added.
				DBMergingExecutionCandidate.batchInsertNewDBMergingExecutionCandidates(new ArrayList<MergingExecutionCandidate>(_mergingExecutionCandidatesByRiMetadataId.values()));
			}

			// Runs after the candidate insert, so the updated row carries the count just
			// recomputed from the map.
			DBMergingExecution.updateDBMergingExecution(this);
		}
	}

	/**
	 * Static, so it is ready when the class loads, before any constructor can reach its catch
	 * block.
	 */
	private static final Logger LOGGER = LogManager.getLogger(MergingExecution.class);
}
