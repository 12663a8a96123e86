package com.welvotia.database.sql;

import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

/**
 * Static helpers for the entity_result table, which pairs result ids with entity ids. One entity
 * can hold many results.
 */
public class DBEntityResult {

	private static Logger log = Logger.getLogger(DBEntityResult.class.getName());
	
	/**
	 * Updates the entity_result table for the given result ids.
	 *
	 * @param connection
	 * @param dbPool
	 * @param resultIds
	 * @param toEntityId
	 * @return
	 */
	public static int updateEntityResultForResultId(Connection connection, String dbPool, List<Integer> resultIds, Long toEntityId) {
		// Both ids are joined into the SQL text, so a null toEntityId becomes the literal text
		// null in the statement. Runs on the caller's connection and pool.
		String qryUpdate = "UPDATE entity_result SET entity_id = " + toEntityId +
				" WHERE result_id in " + SQLStringUtil.CollectionToSQLInValues(resultIds);

		int cnt = DBAccess.update(qryUpdate, connection, dbPool);
		return cnt;
	}

	/**
	 * Updates the entity_result table for the given entity ids.
	 *
	 * @param fromEntityId
	 * @param toEntityId
	 * @param dbPool
	 * @return
	 */
	public static int updateEntityResultForEntityId(Long fromEntityId, Long toEntityId, String dbPool) {
		String qryUpdate = "UPDATE entity_result SET entity_id = " + toEntityId +
				" WHERE entity_id =" + fromEntityId;

		// No connection is passed here, unlike updateEntityResultForResultId; every row of
		// fromEntityId moves to toEntityId.
		int cnt = DBAccess.update(qryUpdate, null, dbPool);
		return cnt;
	}

	/**
	 * Retrieve the entityId for a given result.
	 *
	 * @param resultId
	 * @return one if one is found, o/w null
	 */
	public static Long selectEntityIdByResultId(Integer resultId) {
		String qry = "SELECT entity_id FROM entity_result WHERE result_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.INTEGER, resultId));
		// Always reads the masterdb pool. Only the first row is used, so if a result maps to
		// several entities, database row order decides which one is returned.
		CachedRowSet crs = DBAccess.select(qry, tv, "masterdb");
		try {
			if (crs.next()) {
				// getLong gives 0 for SQL NULL, so a null return means no row or a logged
				// SQLException, never a NULL column.
				return crs.getLong("entity_id");
			}
		} catch (SQLException e) {
			log.warn(e.getMessage(),e);
		}
		return  null;
	}

	/**
	 * Select a distinct set of entity ids from entity_result ordered by entity id
	 * starting with given entity id
	 *
	 * @param fromEntityId from where the query starts and includes the records after it
	 * @return List of entity ids
	 */
	public static List<Long> selectEntityIdsByLimit(long fromEntityId, int limit) {
		List<Long> results = new ArrayList<Long>();
		// The lower bound is inclusive and rows are ordered, so paging passes the last id plus
		// one. Example: ids 5,5,7,9,12 with from 5 and limit 3 give [5,7,9]; the next call starts
		// at 10.
		String qry = "SELECT distinct er.entity_id FROM entity_result er WHERE er.entity_id >= " + fromEntityId +
				" order by er.entity_id limit " + limit;
		CachedRowSet crs = DBAccess.select(qry);
		try {
			while (crs.next()) {
				results.add(crs.getLong("entity_id"));
			}
		} catch (SQLException e) {
			// On error the ids read so far are returned instead of an exception.
			log.error("encountered error while trying to select entityIds from entity_result for entity_id=" + fromEntityId, e);
		}
		return results;
	}

	/**
	 * Select distinct result ids for a given entity id
	 *
	 * @param entityId entity id whose result ids are retrieved
	 * @return List of result ids
	 */
	public static List<Integer> selectResultIdsByEntityId(long entityId, String dbPool) {
		List<Integer> results = new ArrayList<Integer>();
		CachedRowSet crs = DBAccess.select("SELECT distinct result_id from entity_result where entity_id = " + entityId, dbPool);
		try {
			while (crs.next()) {
				results.add(crs.getInt("result_id"));
			}
		} catch (SQLException e) {
			log.error("encountered error while trying to select resultIds from entity_result for entity_id=" + entityId, e);
		}
		return results;
	}

	/**
	 * Select distinct result ids for a given entity id
	 *
	 * @param entityId entity id whose result ids are retrieved
	 * @return List of result ids
	 */
	public static List<Integer> selectResultIdsByEntityId(long entityId) {
		// A null pool leaves the pool choice to DBAccess.
		return selectResultIdsByEntityId(entityId,null);
	}

	/**
	 * Inserts a new tuple for a result and its entity
	 * @param resultId
	 * @param entityId
	 */
	public static void insertEntityResult(Integer resultId, Long entityId) {
		String qry = "INSERT INTO entity_result (entity_id, result_id) VALUES ( ?,? )";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT,entityId));
		tv.add(new TypeValue(java.sql.Types.INTEGER,resultId));
		DBAccess.insert(qry, tv);
	}

	/**
	 * Inserts multiple tuples for multiple results and a single entity
	 * @param entityId
	 * @param resultIdList
	 */
	public static void insertEntityResults(Long entityId, List<Integer> resultIdList) {
		// One batch row per result id, all with the same entityId; an empty list gives an empty
		// batch.
		String qry = "INSERT INTO entity_result (entity_id, result_id) VALUES ( ?,? )";
		ArrayList<List<TypeValue>> tvBatch = new ArrayList<List<TypeValue>>();
		for (Integer resultId : resultIdList) {
			ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
			tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
			tv.add(new TypeValue(java.sql.Types.INTEGER, resultId));
			tvBatch.add(tv);
		}
		DBAccess.batchInsert(qry, tvBatch, true);
	}

	/**
	 * Inserts multiple tuples for multiple entities and their results
	 *
	 * @param entityIdResultIdMappings
	 * @param connection
	 * @param dbPool
	 */
	public static void insertEntityResults(Connection connection, String dbPool, Map<Long, List<Integer>> entityIdResultIdMappings) {
		String qry = "INSERT INTO entity_result (entity_id, result_id) VALUES ( ?,? )";
		ArrayList<List<TypeValue>> tvBatch = new ArrayList<List<TypeValue>>();
		for (Long entityId : entityIdResultIdMappings.keySet()) {
			// A key mapped to a null list throws NullPointerException here before anything is
			// inserted.
			for (Integer resultId : entityIdResultIdMappings.get(entityId)) {
				ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
				tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
				tv.add(new TypeValue(java.sql.Types.INTEGER, resultId));
				tvBatch.add(tv);
			}
		}
		DBAccess.batchInsert(qry, tvBatch, connection, dbPool, true);
	}

	/**
	 * Check if there is only one result for a given entity id
	 * @param entityId
	 * @return
	 */
	public static boolean isLastResultForTheEntity(Long entityId) {
		String qry = "SELECT count(DISTINCT result_id) FROM entity_result WHERE entity_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT,entityId));
		int countOfResults = 0;
		CachedRowSet crs = DBAccess.select(qry,tv);
		try {
			if (crs.next()) {
				countOfResults=crs.getInt(1);
			}
		} catch (SQLException e) {
			log.error(e.getMessage(),e);
		}
		// Also true when the entity has no results or the count query failed, because
		// countOfResults stays 0.
		return (countOfResults <= 1);
	}

	@Deprecated
	public static Set<Integer> getResultIdSet(long entityId, final String dbpool) {
		Set<Integer> set = new HashSet<Integer>();
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT,entityId));
		String qry = "SELECT result_id FROM entity_result WHERE entity_id = ?";
		CachedRowSet crs = DBAccess.select(qry, tv, null, dbpool);
		try {
			while (crs.next()) {
				set.add(crs.getInt("result_id"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage(),e);
		}
		return set;
	}

	public static void deleteByEntityId(final Connection connection, final String dbPool, final long entityId) {
		String qry = "delete from entity_result WHERE entity_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
		DBAccess.update(qry, tv, connection, dbPool);
	}

	public static long pickPreferredEntityIdForBookmarks(List<Long> entityIds, final String dbPool) {
		long preferredEntityId=0L;
		// Picks the id with the most entity_result rows. Ties fall to database order, and 0 is
		// returned when no row matches or the query fails.
		String qry = "SELECT entity_id, count(*) FROM entity_result WHERE entity_id IN (";
		for (Long eid: entityIds) {
			qry+=eid+",";
		}
		// Drops the trailing comma: [3,8] builds IN (3,8, and ends as IN (3,8).
		qry = qry.substring(0,qry.length()-1)+") group by entity_id order by count(*) desc LIMIT 1";
		CachedRowSet crs = DBAccess.select(qry, dbPool);
		try {
			if (crs.next()) {
				preferredEntityId=crs.getLong("entity_id");
			}
		} catch (SQLException e) {
			log.error(e.getMessage(),e);
		}
		return preferredEntityId;
	}

	public static void deleteEntityResultRow(long entityId, int resultId) {
		String qry = "DELETE FROM entity_result WHERE entity_id = ? AND result_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<>();
		tv.add(new TypeValue(java.sql.Types.BIGINT,entityId));
		tv.add(new TypeValue(java.sql.Types.INTEGER,resultId));
		DBAccess.update(qry, tv);
	}

	public static boolean entityResultExists(long entityId, int resultId) {
		String qry = "SELECT 1 FROM entity_result WHERE entity_id = ? AND result_id = ?";
		boolean result = false;
		ArrayList<TypeValue> tv = new ArrayList<>();
		tv.add(new TypeValue(java.sql.Types.BIGINT,entityId));
		tv.add(new TypeValue(java.sql.Types.INTEGER,resultId));
		CachedRowSet crs = DBAccess.select(qry, tv);
		try {
			if (crs.next()) {
				result = true;
			}
		} catch (SQLException e) {
			// Unlike the other selects here, a SQL error is rethrown as DBRTException, not logged.
			throw new DBRTException(e);
		}
		return result;
	}

}
