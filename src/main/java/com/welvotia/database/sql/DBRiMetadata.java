package com.welvotia.database.sql;

import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps ri_metadata, the per-result metadata rows, in step when entities are merged or split and
 * when venues move: group_id is the entity of the result, venue_id and venue_entity_id its venue.
 */
public class DBRiMetadata {

	/**
	 * Moves the listed results of fromEntityId to toEntityId. Runs on the caller's connection
	 * (or the pool when it is null).
	 */
	public static int updateRiMetadataForMergeByResultId(Connection conn, String dbPool, List<Integer> resultIds,
			Long fromEntityId, Long toEntityId) {
		String qry = "UPDATE ri_metadata SET group_id = ? WHERE group_id = ? AND result_id IN "
				+ SQLStringUtil.CollectionToSQLInParameters(resultIds);
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BIGINT, toEntityId));
		tv.add(new TypeValue(Types.BIGINT, fromEntityId));
		for (Integer resultId : resultIds) {
			tv.add(new TypeValue(Types.INTEGER, resultId));
		}
		return DBAccess.update(qry, tv, conn, dbPool);
	}

	/**
	 * Points the rows whose venue is fromEntityId at the venue toEntityId.
	 */
	public static int updateRiMetadataVenueEntityId(Connection conn, String dbPool, Long fromEntityId, Long toEntityId) {
		String qry = "UPDATE ri_metadata SET venue_entity_id = ? WHERE venue_entity_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BIGINT, toEntityId));
		tv.add(new TypeValue(Types.BIGINT, fromEntityId));
		return DBAccess.update(qry, tv, conn, dbPool);
	}

	/**
	 * Detaches the rows from the venue entity: venue_id and venue_entity_id become NULL.
	 */
	public static int updateRiMetadataSetVenueNull(Long venueEntityId) {
		String qry = "UPDATE ri_metadata SET venue_id = NULL, venue_entity_id = NULL WHERE venue_entity_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.BIGINT, venueEntityId));
		return DBAccess.update(qry, tv);
	}

	/**
	 * Sets group_id of every listed result to the entity it is mapped under, one batch on the
	 * caller's connection.
	 */
	public static void updateEntityResultRelationships(Connection conn, String dbPool,
			Map<Long, List<Integer>> entityResultGroups) {
		String qry = "UPDATE ri_metadata SET group_id = ? WHERE result_id = ?";
		ArrayList<List<TypeValue>> batch = new ArrayList<List<TypeValue>>();
		for (Map.Entry<Long, List<Integer>> group : entityResultGroups.entrySet()) {
			for (Integer resultId : group.getValue()) {
				ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
				tv.add(new TypeValue(Types.BIGINT, group.getKey()));
				tv.add(new TypeValue(Types.INTEGER, resultId));
				batch.add(tv);
			}
		}
		DBAccess.batchUpdate(qry, batch, conn, dbPool, true);
	}
}
