/*
 * Tests DBLongLive, and one DBEntity call, against the sa_longlive schema and the vendor schema
 * noco_sa_17q2. Both are created from SQL scripts before each test. The tests cover result
 * registration and md5s, entity-result links and rejections, regression-tagged tables, sequence
 * compaction, backups and the class's main. Row contents are compared as space-joined strings.
 */
package com.fenvovel.database.sql.poidb;

import static com.fenvovel.database.sql.poidb.PoiTestDb.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;

import com.fenvovel.content.dns.GlobalNaming.SpaceKey;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

public class DBLongLiveTest extends DBTest {

	private static final String V = "noco_sa_17q2";
	private static final SpaceKey SA = SpaceKey.SA;

	@Before
	public void longliveAndFeed() throws Exception {
		// The ids asserted below start at 1, which holds only when each test begins with freshly
		// created tables.
		PoiTestDb.create("sa_longlive", "longlive_tables.sql");
		PoiTestDb.create(V, "vendor_schema_tables.sql");
	}


	@Test
	public void registersResultsSignaturesAndMd5s() throws Exception {
		// insertResult returns the new result id: 1 for sig-a, then 2 for sig-b.
		assertEquals(1, DBLongLive.insertResult(V, "sig-a", SA, null));
		assertEquals(2, DBLongLive.insertResult(V, "sig-b", SA, null));
		// A known signature has its row moved to the new vendor schema, and its id 1 is returned.
		// An unknown signature gives -1.
		assertEquals(1, DBLongLive.updateSchemaOnExistSig("noco_sa_17q3", "sig-a", SA, null));
		assertEquals(-1, DBLongLive.updateSchemaOnExistSig("noco_sa_17q3", "no-such-sig", SA, null));
		DBLongLive.updateMd5(new TreeMap<>(Map.of(1, "m1", 2, "m2")), SA, null);
		assertEquals(Arrays.asList("1 noco_sa_17q3 sig-a m1", "2 noco_sa_17q2 sig-b m2"),
				rows("SELECT concat_ws(' ', id, vendor_schema_name, sig, md5) FROM sa_longlive.result ORDER BY id"));

		// Results 1 to 3 belong to entity 7 and result 4 to entity 8. The results of entity 7 are
		// grouped by the vendor schema each one is registered under.
		DBAccess.update("INSERT INTO sa_longlive.result_vendor_schema VALUES (1, 'noco_sa_17q2'), (2, 'noco_sa_17q2'), (3, 'noft_sa_17q2'), (4, 'noft_sa_17q2');"
				+ "INSERT INTO sa_longlive.entity_result (result_id, entity_id) VALUES (1, 7), (2, 7), (3, 7), (4, 8)");
		Map<String, Integer[]> groups = DBLongLive.selectResultIdGroupBySchema(7, SA, null);
		// The map's keys and the arrays are sorted before comparing, so iteration order does not
		// matter.
		assertEquals(Arrays.asList(V, "noft_sa_17q2"), new ArrayList<>(new TreeMap<>(groups).keySet()));
		Integer[] noco = groups.get(V);
		Arrays.sort(noco);
		assertArrayEquals(new Integer[] { 1, 2 }, noco);
		assertArrayEquals(new Integer[] { 3 }, groups.get("noft_sa_17q2"));
	}

	@Test
	public void maintainsEntityResultLinksAndRejections() throws Exception {
		DBAccess.update("INSERT INTO sa_longlive.entity_result (result_id, entity_id) VALUES (1, 100), (2, 100), (3, 0), (4, 300);"
				+ "INSERT INTO " + V + ".entity_result (result_id, group_result_id, entity_id, accepted, accept_rule) VALUES "
				+ "(11, 5, 900, true, 'r1'), (11, 5, 900, true, 'r1'), (12, 5, 900, true, 'r1'), (13, 6, 901, true, 'r2'), (13, 6, 901, true, 'r2')");
		// Result 3 is linked to entity 0 and is absent from the map, so only 1 and 2 map to 100.
		assertEquals(new TreeMap<>(Map.of(1, 100, 2, 100)), DBLongLive.selectEntityIdbyResultIds(Arrays.asList(1, 2, 3), SA, null));

		try (Connection conn = DBAccess.getConnection(null)) {
			// Results 1 and 2 get entity 200 and origin entity 100. The update runs on the passed
			// connection, and the test commits it itself.
			DBLongLive.batchUpdateEntityResult(Arrays.asList(1, 2), 200, 100, SA, conn);
			conn.commit();
		}
		// Untouched rows have no origin_entity_id, and concat_ws drops it, so they show two
		// fields.
		assertEquals(Arrays.asList("1 200 100", "2 200 100", "3 0", "4 300"),
				rows("SELECT concat_ws(' ', result_id, entity_id, origin_entity_id) FROM sa_longlive.entity_result ORDER BY result_id"));

		// the first rejection creates the table in the feed schema
		DBAccess.update("CREATE SCHEMA noft_sa_17q2");
		// Each call returns the new row id, 1 and then 2. The first score lands in title_score.
		assertEquals(1, DBLongLive.insertEntityResultRejected("s1", 11, V, 0.5, 0.1, 0, 0, 0, 0, 0, 0, 0, "[\"title\"]", "noft_sa_17q2", null));
		assertEquals(2, DBLongLive.insertEntityResultRejected("s2", 12, V, 0.25, 0, 0, 0, 0, 0, 0, 0, 0, "[]", "noft_sa_17q2", null));
		assertEquals(Arrays.asList("s1 11 noco_sa_17q2 0.5 [\"title\"]", "s2 12 noco_sa_17q2 0.25 []"),
				rows("SELECT concat_ws(' ', source_id, result_id, vendor_schema, title_score, reject_rules) FROM noft_sa_17q2.entity_result_rejected ORDER BY id"));

		// Among the rows accepted by rule r1, the duplicated result 11 keeps one accepted row and
		// has the other set to false. Result 12 is unique, and result 13's duplicates belong to
		// rule r2, so both stay accepted.
		DBLongLive.removeRepeatedEntityResult(V, null, "r1");
		assertEquals(Arrays.asList("11 false", "11 true", "12 true", "13 true", "13 true"),
				rows("SELECT result_id || ' ' || accepted FROM " + V + ".entity_result ORDER BY result_id, accepted"));
	}

	@Test
	public void tagsTablesCompactsSequencesAndBacksUpTheLonglive() throws Exception {
		// This seeds five entities, links results 1 and 2 to entities 1 and 2, and adds two
		// results.
		DBAccess.update("INSERT INTO sa_longlive.entity (islive) SELECT true FROM generate_series(1, 5);"
				+ "INSERT INTO sa_longlive.entity_result (result_id, entity_id) VALUES (1, 1), (2, 2);"
				+ "INSERT INTO sa_longlive.result (sig) VALUES ('a'), ('b')");
		DBLongLive.createEntityTableForRegression(SA, null, "r17q2");
		try (Connection conn = DBAccess.getConnection(null)) {
			// The tag r17q2 selects the regression copies. The new id 6 is one past the five
			// seeded entities.
			assertEquals(6, DBEntity.assignNewEntityId(SA, conn, "r17q2"));
			DBLongLive.batchUpdateEntityResult(Arrays.asList(2), 6, 2, SA, conn, "r17q2");
			conn.commit();
		}
		// Only the tagged entity_result_r17q2 shows the change for result 2.
		assertEquals(Arrays.asList("1 1", "2 6 2"), rows("SELECT concat_ws(' ', result_id, entity_id, origin_entity_id) FROM sa_longlive.entity_result_r17q2 ORDER BY 1"));
		// The schema name is given in mixed case and still resolves to entity_id.
		assertEquals("entity_id", DBLongLive.getPrimaryKey("entity_r17q2", "SA_longlive", null));

		DBAccess.update("DELETE FROM sa_longlive.entity WHERE entity_id > 3");
		// Entities 4 and 5 were deleted, leaving 3 as the highest id. After compaction, the next
		// insert gets 4.
		DBLongLive.compactSequence("entity_id", "entity", "sa_longlive", null);
		assertEquals(Arrays.asList("4"), rows("INSERT INTO sa_longlive.entity (islive) VALUES (true) RETURNING entity_id"));

		DBLongLive.backupLonglive(null, SA, "17q2");
		String day = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		// The four backups are named with today's yyyyMMdd. They hold 2 results, 2 links, 4
		// entities (ids 1 to 4) and 0 vendor-schema rows.
		assertEquals(Arrays.asList("2 2 4 0"), rows("SELECT concat_ws(' ', (SELECT count(*) FROM longlive_baks.result_bak_for_17q2_" + day + "), "
				+ "(SELECT count(*) FROM longlive_baks.entity_result_bak_for_17q2_" + day + "), (SELECT count(*) FROM longlive_baks.entity_bak_for_17q2_"
				+ day + "), (SELECT count(*) FROM longlive_baks.result_vendor_schema_bak_for_17q2_" + day + "))"));
	}

	@Test(expected = DBRTException.class)
	public void aTableWithoutKeyHasNoPrimaryKeyToGive() {
		// result_vendor_schema has no primary key, so the lookup raises DBRTException.
		DBLongLive.getPrimaryKey("result_vendor_schema", "sa_longlive", null);
	}

	@Test
	public void programCreatesTheRejectedTableInNoftTw17q2() throws Exception {
		// The schema is recreated empty, so main starts without the rejected table.
		DBAccess.update("DROP SCHEMA IF EXISTS noft_tw_17q2 CASCADE; CREATE SCHEMA noft_tw_17q2");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured so the test can check what main prints. The finally block
		// restores it, so later output is not lost.
		System.setOut(new PrintStream(printed, true));
		try {
			DBLongLive.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// main prints false and then true, and leaves an empty rejected table behind. The \r
		// characters are removed so the comparison works with either line ending.
		assertEquals("false\ntrue\n", printed.toString().replace("\r", ""));
		assertEquals(Arrays.asList("0"), rows("SELECT count(*) FROM noft_tw_17q2.entity_result_rejected"));
	}
}
