/*
 * Tests DBMerging on entity rows: merging repoints one entity's results, metadata, venues,
 * redirects and exceptions onto another, and splitting moves groups of results into new entities.
 * Each check reads many tables through one concat_ws query, so a single string shows the whole
 * outcome. A split must succeed for every group or change nothing.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBMergingTest extends DBTest {

	/**
	 * Reads the first column of the first row; the queries here are single-row aggregates.
	 */
	private static String one(String sql) throws Exception {
		CachedRowSet crs = DBAccess.select(sql);
		crs.next();
		return crs.getString(1);
	}

	@Test
	public void mergeRepointsResultsVenuesAndRedirects() throws Exception {
		// Entity 602 is merged into 601: it owns results 100 and 101, venue 1, two child venues, a
		// redirect in and one out, and an exception row; 603 and result 102 must stay as they are.
		DBAccess.update("INSERT INTO entity (entity_id, status) VALUES (601, 'a'), (602, 'x'), (603, 'a');"
				+ "INSERT INTO entity_result (entity_id, result_id) VALUES (602, 100), (602, 101), (603, 102);"
				+ "INSERT INTO ri_metadata (result_id, group_id, venue_entity_id) VALUES (100, 602, NULL), (101, 602, 602), (102, 603, NULL);"
				+ "INSERT INTO venue (venue_id, entity_id) VALUES (1, 602);"
				+ "INSERT INTO entity_venue (entity_id, child_entity_id) VALUES (602, 50), (602, 601);"
				+ "INSERT INTO entity_redirect (source_entity_id, target_entity_id) VALUES (5, 602), (602, 9);"
				+ "INSERT INTO entity_exception (entity_id) VALUES (602)");

		// Results 100 and 101 move to 601 in entity_result and in ri_metadata's group, and 101's
		// venue_entity_id 602 becomes 601.
		DBMerging.updateEntityResultReferencesInTransaction(Arrays.asList(100, 101), 602L, 601L);
		// Venue 1 and child venue 50 move to 601; the row naming 601 as a child of 602 stays,
		// since repointing it would give the pair 601:601.
		DBMerging.updateEntityVenueReferencesInTransaction(602L, 601L);
		// The redirect into 602 now targets 601, 602's own redirect now points at 601, an 'm'
		// change row from 602 to 601 is added, 601 takes 602's status 'x', and the exception row
		// moves to 601.
		DBMerging.updateEntityEntityReferencesInTransaction(602L, 601L);
		// merging an entity into itself or one without a venue writes nothing
		DBMerging.updateEntityEntityReferencesInTransaction(601L, 601L);
		DBMerging.updateEntityVenueReferencesInTransaction(603L, 601L);

		// Sections in order: results, result metadata, venues, child venues, redirects, merge
		// changes, the status of 601, exceptions.
		assertEquals("601:100,601:101,603:102 / 100:601:,101:601:601,102:603: / 601 / 601:50,602:601 / 5:601,602:601 / 602:601:m / 601:x / 601",
				one("SELECT concat_ws(' / ', (SELECT string_agg(entity_id || ':' || result_id, ',' ORDER BY result_id) FROM entity_result WHERE result_id >= 100), "
						+ "(SELECT string_agg(concat_ws(':', result_id, group_id, coalesce(venue_entity_id::text, '')), ',' ORDER BY result_id) FROM ri_metadata WHERE result_id >= 100), "
						+ "(SELECT string_agg(entity_id::text, ',') FROM venue), "
						+ "(SELECT string_agg(entity_id || ':' || child_entity_id, ',' ORDER BY child_entity_id) FROM entity_venue), "
						+ "(SELECT string_agg(source_entity_id || ':' || target_entity_id, ',' ORDER BY source_entity_id) FROM entity_redirect), "
						+ "(SELECT string_agg(concat_ws(':', old_entity, new_entity, type_of_change), ',') FROM entity_change WHERE type_of_change = 'm'), "
						+ "(SELECT entity_id || ':' || status FROM entity WHERE entity_id = 601), "
						+ "(SELECT string_agg(entity_id::text, ',') FROM entity_exception))"));
	}

	@Test
	public void splitGivesEachGroupAnEntityOrRollsBackWhole() throws Exception {
		DBAccess.update("INSERT INTO entity (entity_id, status) VALUES (500, 'a');"
				+ "INSERT INTO entity_result (entity_id, result_id) VALUES (500, 1), (500, 2), (500, 3), (500, 4);"
				+ "INSERT INTO ri_metadata (result_id, group_id) VALUES (1, 500), (2, 500), (3, 500), (4, 500)");
		// Results, metadata groups, entities with ids up to 500 and the split changes recorded
		// from 500, read as one string.
		String state = "SELECT concat_ws(' / ', (SELECT string_agg(entity_id || ':' || result_id, ',' ORDER BY result_id) FROM entity_result WHERE result_id < 100), "
				+ "(SELECT string_agg(group_id || ':' || result_id, ',' ORDER BY result_id) FROM ri_metadata WHERE result_id < 100), "
				+ "(SELECT string_agg(entity_id || ':' || status, ',' ORDER BY entity_id) FROM entity WHERE entity_id <= 500), "
				+ "(SELECT string_agg(concat_ws(':', old_entity, new_entity, type_of_change), ',' ORDER BY new_entity) FROM entity_change WHERE old_entity = 500))";
		// Snapshot to compare with after the failed split.
		String before = one(state);
		try {
			// The null second group fails the call, and every table must read as before, the first
			// group's work included.
			DBMerging.splitEntityInTransaction(500L, Arrays.asList(Arrays.asList(1, 2), null));
			fail("a group without results");
		} catch (Exception expected) {
			assertEquals(before, one(state));
		}

		// The first group stays with 500 while each further group gets a new entity, so three ids
		// come back.
		List<Long> ids = DBMerging.splitEntityInTransaction(500L, Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3), Arrays.asList(4)));
		ids.sort(null);
		assertEquals(Arrays.asList(2L, 3L, 500L), ids);
		// Results 3 and 4 and their metadata groups move to the new entities 2 and 3, which get
		// status 'p'; 500 keeps 'a', and an 's' change row is written for each group, 500 to
		// itself included.
		assertEquals("500:1,500:2,2:3,3:4 / 500:1,500:2,2:3,3:4 / 2:p,3:p,500:a / 500:2:s,500:3:s,500:500:s", one(state));
	}
}
