/*
 * Tests the routines that fill and read shard_entity_id, which lists the entities eligible for
 * each shard. Before each test, the entity tables are emptied and categories 100 and 101 are
 * seeded as the only valid ones. Each test inserts entities through cube, then runs DBShard
 * methods. It reads the table back through shards, as a sorted map from shard to entity ids.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.sql.rowset.CachedRowSet;

import org.junit.Before;
import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBShardTest extends DBTest {

	@Before
	public void clearShards() {
		DBAccess.update("DELETE FROM shard_entity_id");
		DBAccess.update("DELETE FROM entity_cube");
		DBAccess.update("DELETE FROM entity_category");
		DBAccess.update("DELETE FROM entity_datetime");
		DBAccess.update("DELETE FROM undeleted_rp_res_valid_cat");
		// Only categories 100 and 101 count as valid, so entity 6 with category 300 ends up in no
		// shard.
		DBAccess.update("INSERT INTO undeleted_rp_res_valid_cat (category_id) VALUES (100), (101)");
	}

	@Test
	public void buildShardOfEligibleEntities() throws Exception {
		cube(1, 40, -80, false, "a", 100, 101); // two valid categories, one shard row
		cube(2, 30, -95, false, "a", 100);      // outside shard 1
		cube(3, 40, -80, true, "a", 100);       // event that has ended
		cube(4, 40, -80, true, "a", 100);
		cube(5, 40, -80, false, "c", 100);      // closed
		cube(6, 40, -80, false, "a", 300);      // category not valid
		// Entities 3 and 4 are time-sensitive. Entity 3 ended a day ago and entity 4 ends
		// tomorrow, so only entity 4 stays eligible.
		DBAccess.update("INSERT INTO entity_datetime (entity_id, end_time) VALUES (3, now() - interval '1 day'), (4, now() + interval '1 day')");

		DBShard.populateShardEntity(1);
		// shard 0 has no geographic filter
		DBShard.populateShardEntity(0);
		// Truncating shard 1 must leave the rows of shard 0 in place, since the expected string
		// still lists shard 0 after the refill.
		DBShard.truncateShardEntity(1);
		DBShard.populateShardEntity(1);
		// Entity 1 appears once per shard even though it has two valid categories. Entity 2 is
		// only in shard 0 because its point lies outside shard 1, and entities 3, 5 and 6 are in
		// no shard.
		assertEquals("{0=[1, 2, 4], 1=[1, 4]}", shards().toString());
	}

	@Test
	public void readShardIdsCountsAndPointShards() throws Exception {
		cube(1, 40, -80, false, "a", 100);
		cube(2, 40, -80, false, "a", 100);
		cube(3, 40, -80, false, "a", 100);
		DBShard.populateShardEntity(1);
		// Three entities give three consecutive ids in shard 1, so the max is the min plus 2.
		int min = DBShard.selectAggregateOnShardEntity("min", "shard_entity_id", 1);
		assertEquals(Integer.valueOf(min + 2), DBShard.selectAggregateOnShardEntity("max", "shard_entity_id", 1));
		assertEquals(Integer.valueOf(3), DBShard.selectAggregateOnShardEntity("count", "entity_id", 1));
		// Over the range min to min + 2, two of the three rows come back, so the range does not
		// include both of its ends.
		assertEquals(2, DBShard.selectEligibleEntityIds(min, min + 2).size());
		// an empty shard has no max: SQL NULL reads as 0; a bad aggregate is logged and gives null
		assertEquals(Integer.valueOf(0), DBShard.selectAggregateOnShardEntity("max", "shard_entity_id", 2));
		assertNull(DBShard.selectAggregateOnShardEntity("nosuch", "shard_entity_id", 1));
		// The point 37, -85 lies in four shards, returned in order 1 to 4.
		assertEquals(List.of(1, 2, 3, 4), DBShard.getEligibleShards(37.0, -85.0));
	}

	@Test
	public void pointShardsMatchBuiltShardsAtTheBorders() throws Exception {
		// Offsets of 2.1739 degrees around 38, -86 put two points on opposite corners of a square
		// and two more one degree beyond those corners.
		double south = 38.0 - 2.1739, north = 38.0 + 2.1739, west = -86.0 - 2.1739, east = -86.0 + 2.1739;
		double[][] points = { { south, east }, { north, west }, { south - 1, west - 1 }, { north + 1, east + 1 } };
		TreeMap<Integer, List<Integer>> expected = new TreeMap<>();
		for (int i = 0; i < points.length; i++) {
			cube(i + 1, points[i][0], points[i][1], false, "a", 100);
			// The expected map is built from the point lookup, so the test checks that
			// getEligibleShards and the SQL fill agree, even for points on the edges.
			for (int shard : DBShard.getEligibleShards(points[i][0], points[i][1])) {
				expected.computeIfAbsent(shard, k -> new ArrayList<>()).add(i + 1);
			}
		}
		for (int shard = 1; shard <= 4; shard++) {
			DBShard.populateShardEntity(shard);
		}
		assertEquals(expected.toString(), shards().toString());
		// Each of shards 1 to 4 must get at least one point, so that every border is actually
		// exercised.
		assertEquals(Set.of(1, 2, 3, 4), expected.keySet());
	}

	/**
	 * Inserts one entity_cube row with a fixed title, city and location, plus one entity_category
	 * row per category given. The values are concatenated into the SQL, so status must not contain
	 * a quote.
	 */
	private static void cube(long id, double lat, double lon, boolean timeSensitive, String status, int... categories) {
		DBAccess.update("INSERT INTO entity_cube (entity_id, title, city, location_id, latitude, longitude, time_sensitive, status) VALUES ("
				+ id + ", 'Place " + id + "', 'Springfield', 9, " + lat + ", " + lon + ", " + timeSensitive + ", '" + status + "')");
		for (int c : categories) {
			DBAccess.update("INSERT INTO entity_category (entity_id, category_id) VALUES (" + id + ", " + c + ")");
		}
	}

	/**
	 * Rows are read sorted by shard and entity, so the map prints as a stable string such as
	 * {0=[1, 2, 4], 1=[1, 4]}.
	 */
	private static TreeMap<Integer, List<Long>> shards() throws Exception {
		CachedRowSet crs = DBAccess.select("SELECT shard, entity_id FROM shard_entity_id ORDER BY shard, entity_id");
		TreeMap<Integer, List<Long>> map = new TreeMap<>();
		while (crs.next()) {
			map.computeIfAbsent(crs.getInt(1), k -> new ArrayList<>()).add(crs.getLong(2));
		}
		return map;
	}
}
