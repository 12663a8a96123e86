/*
 * Checks DBRiMetadata's rewrites of ri_metadata when entities merge, split or change venue. Four
 * fixture rows are reset before each test. Rows are read back as "result:group" or
 * "result:venue:venue entity" strings.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.junit.Before;
import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBRiMetadataTest extends DBTest {

	@Before
	public void rows() {
		DBAccess.update("DELETE FROM ri_metadata");
		// results 1-3 of entity 100, result 4 of entity 200; results 1 and 4 at venue entity 500
		DBAccess.update("INSERT INTO ri_metadata (result_id, group_id, venue_id, venue_entity_id) VALUES "
				+ "(1, 100, 7, 500), (2, 100, NULL, NULL), (3, 100, NULL, NULL), (4, 200, 7, 500)");
	}

	@Test
	public void mergeMovesOnlyTheListedResultsOfTheSourceEntity() throws Exception {
		Connection conn = DBAccess.getConnection(null);
		// Only listed results that belong to entity 100 move to 300. Result 4 is listed but
		// belongs to 200, and result 3 is in 100 but not listed.
		DBRiMetadata.updateRiMetadataForMergeByResultId(conn, null, Arrays.asList(1, 2, 4), 100L, 300L);
		// The changes are committed and the connection closed by the test itself.
		DBAccess.commit(conn);
		DBAccess.close(conn);
		assertEquals("1:300 2:300 3:100 4:200", groups());
	}

	@Test
	public void splitAssignsEachGroupOfResultsToItsEntity() throws Exception {
		// A LinkedHashMap keeps the entities in insertion order. Entity 100 keeps result 1,
		// results 2 and 3 go to 301, and result 4 is not named, so it keeps 200.
		Map<Long, List<Integer>> groups = new LinkedHashMap<Long, List<Integer>>();
		groups.put(100L, Arrays.asList(1));
		groups.put(301L, Arrays.asList(2, 3));
		Connection conn = DBAccess.getConnection(null);
		DBRiMetadata.updateEntityResultRelationships(conn, null, groups);
		DBAccess.commit(conn);
		DBAccess.close(conn);
		assertEquals("1:100 2:301 3:301 4:200", groups());
	}

	@Test
	public void venueReferencesMoveAndClear() throws Exception {
		Connection conn = DBAccess.getConnection(null);
		// Moving venue entity 500 to 600 changes venue_entity_id on rows 1 and 4 and keeps their
		// venue_id 7.
		DBRiMetadata.updateRiMetadataVenueEntityId(conn, null, 500L, 600L);
		DBAccess.commit(conn);
		DBAccess.close(conn);
		assertEquals("1:7:600 2:0:0 3:0:0 4:7:600", venues());

		// No row points at 500 any more, so clearing it changes nothing.
		DBRiMetadata.updateRiMetadataSetVenueNull(500L);
		assertEquals("1:7:600 2:0:0 3:0:0 4:7:600", venues());
		// Clearing 600 nulls both venue_id and venue_entity_id on its rows.
		DBRiMetadata.updateRiMetadataSetVenueNull(600L);
		assertEquals("1:0:0 2:0:0 3:0:0 4:0:0", venues());
	}

	private static String groups() throws Exception {
		return rows("SELECT result_id || ':' || group_id FROM ri_metadata ORDER BY result_id");
	}

	private static String venues() throws Exception {
		// coalesce shows NULL as 0, so a cleared venue reads 0:0.
		return rows("SELECT result_id || ':' || coalesce(venue_id, 0) || ':' || coalesce(venue_entity_id, 0) FROM ri_metadata ORDER BY result_id");
	}

	private static String rows(String qry) throws Exception {
		CachedRowSet crs = DBAccess.select(qry);
		StringBuilder sb = new StringBuilder();
		while (crs.next()) {
			sb.append(sb.length() > 0 ? " " : "").append(crs.getString(1));
		}
		return sb.toString();
	}
}
