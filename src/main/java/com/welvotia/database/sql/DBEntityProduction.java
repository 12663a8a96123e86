package com.welvotia.database.sql;

import com.welvotia.util.containers.Pair;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBEntityProduction {

	// Removes the rows of the old cube and marks the rows
	// of the current cube as old.
	public static void truncateEntityProduction() {

		// Delete the rows of the old cube.
		String update = "DELETE FROM entity_production WHERE current_cube=false";
		// Order matters. Deleting before demoting removes only the previous old cube. Swapping the
		// two statements would also delete the cube just marked old.
		DBAccess.update(update, null, "dbmasterwrite");

		// Mark the current cube's rows as old.
		update = "UPDATE entity_production SET current_cube=false WHERE current_cube=true";
		DBAccess.update(update, null, "dbmasterwrite");
	}

	// Adds entity ids to the current cube.
	// Takes a list of Pair<EntityId, Shard> objects.
	public static void insertEntityId(List<Pair<Long, Integer>> entityShardList) {
		// Return early because "VALUES " followed by no tuples is not valid SQL.
		if (entityShardList.size() == 0)
			return;

		String insert = "INSERT INTO entity_production (entity_id, current_cube, shard) VALUES ";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();

		for (Pair<Long, Integer> entityShardPair : entityShardList) {
			insert += "(?,?,?),";

			Long entityId = entityShardPair.getFirst();
			Integer shard = entityShardPair.getSecond();

			tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
			tv.add(new TypeValue(java.sql.Types.BOOLEAN, true));
			tv.add(new TypeValue(java.sql.Types.INTEGER, shard));
		}
		// Drops the trailing comma. For two pairs the text ends "(?,?,?),(?,?,?)" and tv holds six
		// values in the same order.
		insert = insert.substring(0, insert.length() - 1);

		DBAccess.update(insert, tv, null, "dbmasterwrite");
	}

	// returns false if the new cube pass has fewer than 90% of the old cube's entities in any shard
	public static boolean varianceBetweenShardPasses() {
		
		Map<Integer, Integer> oldCube = getShardEntityCount(false);  //false = old cube
		Map<Integer, Integer> newCube = getShardEntityCount(true);   //true = new cube

		for(Integer shard : oldCube.keySet()) {
			int countOld = oldCube.get(shard);
			// a shard missing from the new cube has no entities
			int countNew = newCube.containsKey(shard) ? newCube.get(shard) : 0;
			// The comparison is done in double. With 100 old entities, 90 new pass and 89 fail;
			// with 95 old, the bar is 85.5, so 86 is needed. Shards present only in the new cube
			// are never checked.
			boolean fails = countNew < (countOld * 0.90);
			if(fails) {
				return false;
			}
		}
		return true;
	}
	
	private static Map<Integer, Integer> getShardEntityCount(boolean currentCube) {
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		// currentCube is a boolean, so the concatenated text can only be "true" or "false".
		String qry = "SELECT shard,count(entity_id) FROM entity_production WHERE current_cube="+currentCube+" GROUP BY shard";
		CachedRowSet crs = DBAccess.select(qry, "masterdb");		
		try {
			while (crs.next()) {
				map.put(crs.getInt(1), crs.getInt(2));
			}
		} catch (SQLException e) {
			// On a read failure the counts gathered so far are returned, which can make shards
			// look missing and fail the variance check.
			LOGGER.error("Error while reading from row set.", e);
		}	
		return map;		
	}
	
	private static final Logger LOGGER = LogManager.getLogger(DBEntityProduction.class);
}
