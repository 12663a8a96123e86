/*
 * Tests DBRiEntity's flattened ri_entity rows. It covers writing an entity with its lists through
 * populateRiEntity and update, deleting by id, and status updates guarded by the entity table. It
 * also covers reads by shard, by row id, by aggregate and by row-id lookup. Tables are truncated
 * with their sequences reset before each test, so row ids count from 1 in insertion order.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.Before;
import org.junit.Test;

import com.welvotia.database.containers.EntityCategory;
import com.welvotia.database.containers.EntityDescription;
import com.welvotia.database.containers.EntityUrl;
import com.welvotia.database.containers.OverallRating;
import com.welvotia.database.containers.RiEntity;
import com.welvotia.database.containers.Venue;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.TimePoint;
import com.welvotia.util.containers.TimeRange;
import com.welvotia.util.database.DBAccess;

public class DBRiEntityTest extends DBTest {

	@Before
	public void empty() {
		DBAccess.update("TRUNCATE ri_entity, shard_entity_id, entity RESTART IDENTITY");
	}

	@Test
	public void writeFlattensListsAndDeleteRemovesTheRow() throws Exception {
		RiEntity e = entity(1L, "Jazz Bar");
		// EntityCategory is built from a row with category_id and category_count, so a VALUES
		// query supplies both.
		CachedRowSet cats = DBAccess.select("SELECT * FROM (VALUES (12, 3), (40, 1)) c (category_id, category_count)");
		List<EntityCategory> categories = new ArrayList<>();
		while (cats.next()) {
			categories.add(new EntityCategory(cats));
		}
		e.setEntityCategories(categories);
		e.setCallToActionUrls(List.of(new EntityUrl(1L, 7, 1, "tix", "http://a"), new EntityUrl(1L, 8, 1, "tix", "http://b")));
		e.setImages(List.of(new EntityUrl(1L, 7, 2, "img", "http://i1"), new EntityUrl(1L, 7, 2, "img", "http://i2")));
		e.setEntityDescriptions(List.of(new EntityDescription(1L, 7, 5, "Cozy")));
		e.setTimeRanges(List.of(new TimeRange(TimePoint.valueOf(Timestamp.valueOf("2024-05-01 20:00:00"), "America/New_York", true),
				TimePoint.valueOf(Timestamp.valueOf("2024-05-01 23:00:00"), "America/New_York", true))));
		e.setOverallRating(new OverallRating(10, 4.5));
		e.setVenue(new Venue(9L, "Blue Hall", null, null, null));
		// Entity 1 is written with a null connection. Entity 2 is written on an explicit masterdb
		// connection, committed here before the connection closes.
		DBRiEntity.populateRiEntity(null, e);
		try (Connection conn = DBAccess.getConnection("masterdb")) {
			DBRiEntity.populateRiEntity(conn, entity(2L, "Park"));
			conn.commit();
		}
		// Changing the title and calling update checks that the stored row follows the object.
		e.setTitle("Jazz Bar & Grill");
		DBRiEntity.update(null, e);
		// List values are joined with "~#~". URLs and descriptions carry their second constructor
		// argument in braces, and categories are stored as id-count. Time ranges appear as "start
		// flag-end flag", with the timezone held once.
		assertEquals("Jazz Bar & Grill|10|4.5|9|Blue Hall|http://i1~#~http://i2|http://a {7}~#~http://b {8}|12-3~#~40-1|America/New_York|"
				+ "2024-05-01 20:00 true-2024-05-01 23:00 true|Cozy {7}|a", row(DBRiEntity.selectRiEntityRS(1L)));
		// Entity 2 has only a title and a status, so row() skips its null columns.
		assertEquals("Park|a", row(DBRiEntity.selectRiEntityRS(2L)));

		// Deleting entity 2 leaves entity 1's row in place.
		DBRiEntity.deleteFromRiEntity(null, 2L);
		assertEquals(0, DBRiEntity.selectRiEntityRS(2L).size());
		assertEquals(1, DBRiEntity.selectRiEntityRS(1L).size());
	}

	@Test
	public void statusIsNotChangedForClosedOrDeletedEntities() throws Exception {
		// In the entity table entity 1 is 'a' and entity 2 is 'c'. Both ri_entity rows start as
		// 'a'.
		DBAccess.update("INSERT INTO entity (entity_id, status) VALUES (1, 'a'), (2, 'c')");
		DBRiEntity.populateRiEntity(null, entity(1L, "Open"));
		DBRiEntity.populateRiEntity(null, entity(2L, "Closed"));
		// The method returns the number of rows changed: 1 for entity 1 and 0 for entity 2, whose
		// ri_entity row keeps 'a'.
		assertEquals(1, DBRiEntity.updateEntityStatus(1L, "x", null));
		assertEquals(0, DBRiEntity.updateEntityStatus(2L, "x", null));
		assertEquals("Open|x", row(DBRiEntity.selectRiEntityRS(1L)));
		assertEquals("Closed|a", row(DBRiEntity.selectRiEntityRS(2L)));
	}

	@Test
	public void readsByIdRangeShardAndDistinctId() throws Exception {
		// Entity 20 is written twice and gets two rows, so row ids 1 to 4 hold 10, 20, 20, 30.
		for (long id : new long[] { 10, 20, 20, 30 }) {
			DBRiEntity.populateRiEntity(null, entity(id, "E" + id));
		}
		DBAccess.update("INSERT INTO shard_entity_id (shard, entity_id) VALUES (1, 10), (1, 30), (2, 20)");
		// Shard 1 maps to entities 10 and 30, and only those come back.
		assertEquals("[E10, E30]", titles(DBRiEntity.selectRiEntityByPKRange(1, 2)));
		// The New variant reads by row id, 2 to 4 inclusive: both rows of 20 and the row of 30.
		assertEquals("[E20, E20, E30]", titles(DBRiEntity.selectRiEntityByPKRangeNew(2, 4)));
		assertEquals(Integer.valueOf(30), DBRiEntity.selectAggregateOnRiEntity("max", "entity_id"));
		// An unknown aggregate name gives null instead of an exception.
		assertNull(DBRiEntity.selectAggregateOnRiEntity("nosuch", "entity_id"));
		try (Connection conn = DBAccess.getConnection()) {
			assertEquals(Long.valueOf(20), DBRiEntity.selectEntityIdById(2, conn));
			// Row 3 is the second row of entity 20, and the lookup answers -1 for it.
			assertEquals(Long.valueOf(-1), DBRiEntity.selectEntityIdById(3, conn));
		}
	}

	private static RiEntity entity(long id, String title) {
		RiEntity e = new RiEntity();
		e.setEntityId(id);
		e.setTitle(title);
		e.setStatus("a");
		return e;
	}

	/**
	 * Reads only the first row and joins its non-null columns with "|", in this fixed order.
	 */
	private static String row(CachedRowSet crs) throws Exception {
		crs.next();
		StringBuilder sb = new StringBuilder();
		for (String c : new String[] { "title", "total_no_of_ratings", "avg_rating", "venue_entity_id", "venue_name", "image1s",
				"call_to_action_urls", "category_ids", "timezone_str", "time_ranges", "descriptions", "status" }) {
			if (crs.getString(c) != null) {
				sb.append(sb.length() == 0 ? "" : "|").append(crs.getString(c));
			}
		}
		return sb.toString();
	}

	/**
	 * Titles are sorted so the check does not depend on query order.
	 */
	private static String titles(CachedRowSet crs) throws Exception {
		List<String> t = new ArrayList<>();
		while (crs.next()) {
			t.add(crs.getString("title"));
		}
		t.sort(null);
		return t.toString();
	}
}
