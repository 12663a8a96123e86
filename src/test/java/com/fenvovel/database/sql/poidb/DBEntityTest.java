/*
 * Tests the entity logic of DBEntity, which groups results into entities, on the longlive schema
 * of space SA and the feed schema noco_sa_17q2. Before each test both schemas are made from their
 * table scripts. The tests then read ids and groupings, give entity ids to result groups, and
 * clean, roll back or revert a feed. twoFeeds supplies a second feed that shares result 2, to show
 * shared results survive. Most checks read sa_longlive.entity_result through links.
 */
package com.fenvovel.database.sql.poidb;

import static com.fenvovel.database.sql.poidb.PoiTestDb.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;

import com.fenvovel.content.dns.GlobalNaming.SpaceKey;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBEntityTest extends DBTest {

	private static final String V = "noco_sa_17q2";
	private static final SpaceKey SA = SpaceKey.SA;

	@Before
	public void longliveAndFeed() throws Exception {
		PoiTestDb.create("sa_longlive", "longlive_tables.sql");
		PoiTestDb.create(V, "vendor_schema_tables.sql");
	}


	private static List<String> links() throws Exception {
		// concat_ws drops a NULL origin_entity_id, so "4 1" means result 4 belongs to entity 1 and
		// has no origin.
		return rows("SELECT concat_ws(' ', result_id, entity_id, origin_entity_id) FROM sa_longlive.entity_result ORDER BY result_id");
	}

	/** results 1-4 of the feed and of noft_sa_17q2 (2 and 3), grouped into entities 100 (1, 2), 200 (3) and 300 (4) */
	private static void twoFeeds() {
		DBAccess.update("INSERT INTO sa_longlive.result (sig) VALUES ('a'), ('b'), ('c'), ('d');"
				+ "INSERT INTO sa_longlive.result_vendor_schema VALUES (1, 'noco_sa_17q2'), (2, 'noco_sa_17q2'), (2, 'noft_sa_17q2'), "
				+ "(3, 'noft_sa_17q2'), (4, 'noco_sa_17q2');"
				+ "INSERT INTO sa_longlive.entity (entity_id) VALUES (100), (200), (300);"
				+ "INSERT INTO sa_longlive.entity_result (result_id, entity_id) VALUES (1, 100), (2, 100), (3, 200), (4, 300);"
				+ "INSERT INTO sa_longlive.result_logbook VALUES (1, 'noco_sa_17q2', true);"
				+ "INSERT INTO " + V + ".result_basic VALUES (4);"
				+ "INSERT INTO " + V + ".entity_result (result_id, entity_id, accepted) VALUES (1, 100, true), (4, 300, true)");
	}

	@Test
	public void readsEntityIdsAndResultGroupings() throws Exception {
		// The entity rows carry a second column: entities 1 and 3 have true, entity 2 has false.
		// The feed holds results 11, 12 and 14.
		DBAccess.update("INSERT INTO sa_longlive.entity VALUES (1, true), (2, false), (3, true);"
				+ "INSERT INTO sa_longlive.entity_result (result_id, entity_id) VALUES (11, 1), (12, 1), (13, 3);"
				+ "INSERT INTO sa_longlive.entity_result_bak (result_id, entity_id) VALUES (11, 5), (13, 6);"
				+ "INSERT INTO " + V + ".result_basic VALUES (11), (12), (14)");
		// Entity 2, marked false, is left out. With limit 10 and offset 0 that gives 1 and 3,
		// offset 1 with limit 1 gives 3, and offset 2 gives none.
		assertArrayEquals(new int[] { 1, 3 }, DBEntity.selectEntityIdsByLimit(SA, null, 10, 0));
		assertArrayEquals(new int[] { 3 }, DBEntity.selectEntityIdsByLimit(SA, null, "entity", 1, 1));
		assertArrayEquals(new int[0], DBEntity.selectEntityIdsByLimit(SA, null, 10, 2));
		// Each feed result linked to an entity yields that entity once: 11 and 12 both give 1, and
		// 14 has no link. Repeats are kept.
		assertArrayEquals(new int[] { 1, 1 }, DBEntity.selectEntityIdsByFeed(SA, null, V, 10, 0));

		Map<Integer, int[]> groups = DBEntity.selectEntityResult(SA, V, null);
		// Only entity 1 has results in the feed. Result 13 of entity 3 isn't in the feed.
		assertEquals(Arrays.asList(1), new ArrayList<>(groups.keySet()));
		int[] results = groups.get(1);
		// The order of the results in a group isn't fixed, so they are sorted first.
		Arrays.sort(results);
		assertArrayEquals(new int[] { 11, 12 }, results);

		BitSet all = DBEntity.getAllEntityIds(SA, null);
		// Unlike the limited selects, this set includes entity 2.
		assertEquals("{1, 2, 3}", all.toString());
		// The original result-to-entity map comes from entity_result_bak.
		assertEquals(new TreeMap<>(Map.of(11, 5, 13, 6)), new TreeMap<>(DBEntity.getOriginalResultEntityMap(SA, null)));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void assignsEntityIdsToResultGroups() throws Exception {
		DBAccess.update("INSERT INTO " + V + ".result_basic VALUES (14), (15), (16)");
		Map<Integer, List<Integer>> links = new TreeMap<>();
		links.put(1, Arrays.asList(11, 12));
		links.put(3, Arrays.asList(13));
		DBEntity.insertEntityResults(SA, null, links);

		// a group with an entity keeps it, a group without gets a new one, an empty group is skipped
		DBEntity.assignEntityIdForOneGroup(new Integer[] { 3, -1, -1 }, new List[] { Arrays.asList(14), Arrays.asList(15, 16),
				new ArrayList<Integer>() }, SA, V, null);
		// Result 14 joins entity 3. The new entity for 15 and 16 is 1, because sa_longlive.entity
		// was empty: insertEntityResults wrote links but no entity rows.
		assertEquals(Arrays.asList("11 1", "12 1", "13 3", "14 3", "15 1", "16 1"), links());
		assertEquals(Arrays.asList("1"), rows("SELECT entity_id FROM sa_longlive.entity"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void regroupKeepsOriginalEntitiesAndGivesNewOnesToResultsWithoutOne() throws Exception {
		// Originally results 1 and 2 were entity 10, 3 was 20, and 7 was 30. The feed holds
		// results 1 to 7.
		DBAccess.update("INSERT INTO sa_longlive.entity_result_bak (result_id, entity_id) VALUES (1, 10), (2, 10), (3, 20), (7, 30);"
				+ "INSERT INTO " + V + ".result_basic SELECT generate_series(1, 7)");
		Map<Integer, Set<Integer>> originalGroups = new HashMap<>();
		originalGroups.put(10, new HashSet<>(Arrays.asList(1, 2)));
		originalGroups.put(20, new HashSet<>(Arrays.asList(3)));
		Map<String, Integer> counts = new TreeMap<>();
		BitSet assigned = new BitSet();

		DBEntity.assignEntityIdForOneGroupForRegroup(new Integer[] { -1, -1, -1, 40 }, new List[] { Arrays.asList(1, 2),
				Arrays.asList(4, 5), Arrays.asList(3, 6), Arrays.asList(7) }, SA, V, null, counts,
				DBEntity.getOriginalResultEntityMap(SA, null), originalGroups, assigned);

		// {1, 2} equals original group 10, so it keeps 10 and counts as same. {4, 5} had no entity
		// and gets the new entity 1. {3, 6} holds all of group 20 plus 6, so it keeps 20 and
		// counts as merge_more. Group 7 keeps the given 40 and records its origin 30.
		assertEquals(Arrays.asList("1 10 10", "2 10 10", "3 20 20", "4 1", "5 1", "6 20", "7 40 30"), links());
		// Only newly made or reused original entities get rows here: 40 and 30 don't appear.
		assertEquals(Arrays.asList("1", "10", "20"), rows("SELECT entity_id FROM sa_longlive.entity ORDER BY 1"));
		assertEquals("{merge_more=1, same=1}", counts.toString());
		// The reused original entities are marked in the bit set, 10 and 20 here.
		assertEquals("{10, 20}", assigned.toString());
	}

	@Test
	public void cleaningAFeedKeepsWhatItStillUsesAndWhatOtherFeedsShare() throws Exception {
		twoFeeds();
		DBEntity.cleanSchema(SA, V, null, true);
		// Result 1 was only in the cleaned feed, so it loses its link. Result 2 keeps its link
		// because noft_sa_17q2 shares it, and result 4 keeps its link because it is still in the
		// feed's result_basic.
		assertEquals(Arrays.asList("2 100", "3 200", "4 300"), links());
		assertEquals(Arrays.asList("noco_sa_17q2 4", "noft_sa_17q2 2", "noft_sa_17q2 3"),
				rows("SELECT schema || ' ' || result_id FROM sa_longlive.result_vendor_schema ORDER BY 1"));
		// The logbook row of the cleaned feed is marked not live.
		assertEquals(Arrays.asList("false"), rows("SELECT islive FROM sa_longlive.result_logbook"));
		assertEquals(Arrays.asList("4"), rows("SELECT result_id FROM " + V + ".result_basic"));
	}

	@Test
	public void rollbackPutsTheFeedBeforeInPlaceAndDropsWhatOnlyTheRolledBackFeedUsed() throws Exception {
		twoFeeds();
		PoiTestDb.create("noco_sa_17q2_before", "vendor_schema_tables.sql");
		DBAccess.update("INSERT INTO noco_sa_17q2_before.result_basic VALUES (1)");
		// The feed before holds only result 1, so results 4 and entity 300, used only by the
		// current feed, are dropped.
		DBEntity.rollbackSchema(SA, V, "noco_sa_17q2_before", null);

		assertEquals(Arrays.asList("1 100", "2 100", "3 200"), links());
		assertEquals(Arrays.asList("100", "200"), rows("SELECT entity_id FROM sa_longlive.entity ORDER BY 1"));
		// The feed schema now holds the rows of the schema before, and the replaced schema is kept
		// under a name ending in _rollbacked_.
		assertEquals(Arrays.asList("1"), rows("SELECT result_id FROM " + V + ".result_basic"));
		assertEquals(1, rows("SELECT 1 FROM pg_namespace WHERE nspname LIKE 'noco_sa_17q2_rollbacked_%'").size());
		// the result sequence is compacted, so the next result takes the freed id
		assertEquals(4, DBLongLive.insertResult(V, "e", SA, null));
	}

	@Test
	public void revertUnassignsResultsOnlyTheGivenFeedsUseAndEmptiesTheirGroupings() throws Exception {
		twoFeeds();
		// Feed names are trimmed, so the padded name still matches.
		DBEntity.revertGroupingAndEntityAssignment(SA, new String[] { " noco_sa_17q2 " }, null);
		// Results 1 and 4 were used only by this feed and lose their entity. Result 2 is shared
		// with noft_sa_17q2 and keeps entity 100, so only 300 is left without results and is
		// removed.
		assertEquals(Arrays.asList("2 100", "3 200"), links());
		assertEquals(Arrays.asList("100", "200"), rows("SELECT entity_id FROM sa_longlive.entity ORDER BY 1"));
		assertEquals(0, rows("SELECT id FROM " + V + ".entity_result").size());
		// The feed's entity_result rows go into a table whose name ends with the current date as
		// yyyyMMdd.
		assertEquals(Arrays.asList("1", "4"), rows("SELECT result_id FROM " + V + ".entity_result_reverted_"
				+ org.apache.http.client.utils.DateUtils.formatDate(new java.util.Date(), "yyyyMMdd") + " ORDER BY 1"));
	}

	@Test
	public void programCleansNocoSa17q2OutOfSaLonglive() throws Exception {
		twoFeeds();
		// main takes no arguments and works on noco_sa_17q2 in SA.
		DBEntity.main(new String[0]);
		assertEquals(Arrays.asList("2 100", "3 200"), links());
		// Unlike cleanSchema, results 1 and 4 are removed from sa_longlive.result, and the feed
		// schema is kept under a name ending in _cleaned_.
		assertEquals(Arrays.asList("2", "3"), rows("SELECT id FROM sa_longlive.result ORDER BY 1"));
		assertEquals(1, rows("SELECT 1 FROM pg_namespace WHERE nspname LIKE 'noco_sa_17q2_cleaned_%'").size());
	}
}
