/*
 * Covers DBEntityException, which records override, add and ban rows for an entity's fields and
 * categories, handles their approval or rejection, and moves them when entities merge. Each test
 * writes through DBEntityException, sometimes after seeding related tables with raw SQL, then
 * checks the result through its selectors or through plain SQL. describe flattens an override into
 * "FACET/TYPE=value", and rows collects the first column of a query. The location test starts a
 * local geocoding stub, points the geocodingServiceURL system property at it, and clears both in a
 * finally block.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.welvotia.database.containers.CatalogEntryOverride;
import com.welvotia.database.containers.StringValueFacet;
import com.welvotia.stubs.GeocodingServer;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.Location;
import com.welvotia.util.containers.Pair;
import com.welvotia.util.containers.Triple;
import com.welvotia.util.database.DBAccess;

public class DBEntityExceptionTest extends DBTest {

	@Test
	public void writeAndDeleteOverridesAddsAndBans() throws Exception {
		DBEntityException.writeEntityException(1, "title", "Old Cafe");
		DBEntityException.writeEntityException(1, "title", "New Cafe");
		DBEntityException.writeEntityException(1, "phone", "555-0100");
		DBEntityException.writeEntityException(2, "title", "Other");
		// The second title write replaces the first instead of adding a row, so entity 1 ends with
		// one title and one phone, in write order.
		assertEquals(List.of("TITLE/OVERRIDE=New Cafe", "PHONE/OVERRIDE=555-0100"), describe(DBEntityException.selectCatalogEntryOverrides(1L)));

		// Deleting both overridden fields leaves entity 1 with no exception rows at all, while
		// entity 2's title row is untouched.
		DBEntityException.deleteOverrideEntityException(1, List.of("title", "phone"));
		assertFalse(DBEntityException.hasException(1));
		assertTrue(DBEntityException.hasException(2));
	}

	@Test
	public void categoryBanReplacesAddsAndMarksThePlanStepResults() throws Exception {
		// Plan step 1 is category 42 and step 2 is category 43; result 100 belongs to both steps
		// and is linked to entity 3, while result 200 belongs only to step 1 and to no entity.
		DBAccess.update("INSERT INTO plan_step (plan_step_id, category_id) VALUES (1, 42), (2, 43)");
		DBAccess.update("INSERT INTO plan_step_result (plan_step_id, result_id, status) VALUES (1, 100, 'p'), (2, 100, 'p'), (1, 200, 'p')");
		DBAccess.update("INSERT INTO entity_result (entity_id, result_id) VALUES (3, 100)");
		DBEntityException.addCategoryOverride(3, 42);
		DBEntityException.addCategoryOverride(3, 43);

		// Banning category 42 turns its existing add row into a ban instead of writing a second
		// row; the add for 43 stays.
		DBEntityException.addCategoryBan(3L, 42);
		assertEquals(List.of("42 ban", "43 add"), rows("SELECT category_id || CASE WHEN ban THEN ' ban' ELSE ' add' END "
				+ "FROM entity_exception WHERE entity_id = 3 ORDER BY category_id"));
		// Only step 1 (category 42) paired with result 100 (entity 3's) is marked 'x'. Step 2's
		// row for the same result and step 1's row for result 200 keep status 'p'.
		assertEquals(List.of("1/100 x", "1/200 p", "2/100 p"), rows("SELECT plan_step_id || '/' || result_id || ' ' || status "
				+ "FROM plan_step_result ORDER BY plan_step_id, result_id"));
	}

	@Test
	public void locationOverrideGeocodesWhatTheCallerLeftOut() throws Exception {
		DBAccess.update("INSERT INTO locations (name, type, city, state, latitude, longitude) VALUES "
				+ "('78701', 'zipcode', 'Austin', 'TX', 30.2713, -97.7426), ('Round Rock', 'city/town', 'Round Rock', 'TX', 30.51, -97.68)");
		// Port 0 lets the stub take any free port, which getPort then reports for the URL.
		GeocodingServer server = new GeocodingServer(0);
		System.setProperty("geocodingServiceURL", "http://localhost:" + server.getPort() + "/maps/api/geocode/json");
		try {
			// Entity 4 gives an address and zip but no coordinates; its row comes back with
			// 30.2713, -97.7426, the same values as the seeded 78701 location.
			DBEntityException.addLocationOverride(new Location(), 4, "100 Congress Ave", "78701", null, null, null, null);
			// Coordinates of 0.0 are treated as not given: entity 5's row gets 30.51, -97.68, as
			// in the seeded Round Rock row.
			DBEntityException.addLocationOverride(new Location(), 5, null, null, "Round Rock", "TX", 0.0, 0.0);
			// Coordinates that are given (1.5, 2.5) are stored as they are, next to the zip.
			DBEntityException.addLocationOverride(new Location(), 6, null, "78701", null, null, 1.5, 2.5);
			// nothing given: no row
			DBEntityException.addLocationOverride(new Location(), 7, null, null, null, null, null, null);
		} finally {
			// The property and the stub are cleared even when a call throws, so later tests never
			// reach a stopped server.
			System.clearProperty("geocodingServiceURL");
			server.stop();
		}
		// concat_ws skips nulls, so entity 6's line has no address, city or state. All three rows
		// are overrides still awaiting approval, and entity 7, which gave nothing, has none.
		assertEquals(List.of("4 100 Congress Ave 78701 30.2713 -97.7426", "5 Round Rock TX 30.51 -97.68", "6 78701 1.5 2.5"),
				rows("SELECT concat_ws(' ', entity_id, address, city, state, zip, latitude, longitude) FROM entity_exception "
						+ "WHERE override AND approved IS NULL ORDER BY entity_id"));
	}

	@Test
	public void approveOrRejectPendingOverrides() throws Exception {
		// Entity 10 gets a pending description, image and review, and entity 11 a pending
		// description.
		DBEntityException.addDescriptionOverride(10L, "Nice place", "http://src", null);
		DBEntityException.addImageOverride(10L, "http://img/1.jpg", "http://src", null);
		DBEntityException.addDescriptionOverride(11L, "Other place", null, null);
		DBEntityException.addReviewOverride(10L, "Great", 5, 7, null, null, null);

		List<Triple<Long, Integer, CatalogEntryOverride>> pending = DBEntityException.selectUnapprovedCatalogEntryOverrides(10);
		List<String> queue = new ArrayList<String>();
		for (Triple<Long, Integer, CatalogEntryOverride> t : pending) {
			queue.add(t.getFirst() + " " + describe(t.getThird()));
		}
		// newest first; the review is not in this queue
		assertEquals(List.of("11 DESCRIPTION/ADD=Other place", "10 IMAGE/ADD=http://img/1.jpg", "10 DESCRIPTION/ADD=Nice place"), queue);
		// The argument caps the number of pending overrides returned: 2 here, against the 3
		// returned with 10 above.
		assertEquals(2, DBEntityException.selectUnapprovedCatalogEntryOverrides(2).size());

		// Approves every pending override of entity 10, the review included.
		DBEntityException.approveRejectAllEntityOverrides(10, true);
		// Entity 11's only pending override is rejected by its row id, the first member of the
		// triple.
		DBEntityException.approveRejectEntityOverride(DBEntityException.selectUnapprovedCatalogEntryOverridesForId(11L).get(0).getFirst(), false);
		assertTrue(DBEntityException.selectUnapprovedCatalogEntryOverrides(10).isEmpty());
		// All three of entity 10's overrides now read back as approved, the review included,
		// though the review never appeared in the pending queue; entity 11's rejected one is not
		// returned.
		assertEquals(3, DBEntityException.selectCatalogEntryOverrides(10L).size());
		assertTrue(DBEntityException.selectCatalogEntryOverrides(11L).isEmpty());

		// Marks entity 10's approved overrides as processed, which the loop sees as status 1 on
		// each one.
		DBEntityException.update2Processed(null, 10);
		for (CatalogEntryOverride ceo : DBEntityException.selectCatalogEntryOverrides(10L)) {
			assertEquals(1, ceo.getStatus());
		}
	}

	@Test
	public void readApprovedOverrides() throws Exception {
		DBEntityException.writeEntityException(20, "website", "http://cafe");
		// A ban is stored alongside the override and read back as type BAN.
		DBEntityException.writeEntityExceptionBan(20, "email", "spam@example.com");
		// This description is still pending, so the approved selector below does not return it.
		DBEntityException.addDescriptionOverride(20L, "pending", null, null);

		List<Pair<Integer, CatalogEntryOverride>> approved = DBEntityException.selectCatalogEntryOverridesWithIds(20L);
		assertEquals(2, approved.size());
		assertEquals("WEBSITE/OVERRIDE=http://cafe", describe(approved.get(0).getSecond()));
		assertEquals("EMAIL/BAN=spam@example.com", describe(approved.get(1).getSecond()));
		// The first member is the row id, and ids rise in write order, so the website override
		// comes before the email ban.
		assertTrue(approved.get(0).getFirst() < approved.get(1).getFirst());
		// Given a field name, hasException checks only that field: email matches, title does not.
		assertTrue(DBEntityException.hasException(20, "email"));
		assertFalse(DBEntityException.hasException(20, "title"));
		assertFalse(DBEntityException.hasException(21));
		assertTrue(DBEntityException.selectCatalogEntryOverridesWithIds(21L).isEmpty());
	}

	@Test
	public void overridesFollowTheMergedEntity() throws Exception {
		DBEntityException.writeEntityException(30, "title", "A");
		DBEntityException.writeEntityException(31, "phone", "1");
		DBEntityException.writeEntityException(32, "title", "C");

		// Entities 30 and 31 merge into 39: both rows move to 39, and entity 32's row is
		// untouched.
		DBEntityException.updateEntityIdReference(List.of(30L, 31L), 39);
		assertFalse(DBEntityException.hasException(30));
		assertFalse(DBEntityException.hasException(31));
		assertEquals(2, DBEntityException.selectCatalogEntryOverrides(39L).size());
		assertEquals(1, DBEntityException.selectCatalogEntryOverrides(32L).size());
	}

	private static List<String> describe(List<CatalogEntryOverride> overrides) {
		List<String> out = new ArrayList<String>();
		for (CatalogEntryOverride ceo : overrides) {
			out.add(describe(ceo));
		}
		return out;
	}

	/**
	 * describe casts the facet to StringValueFacet and reads only its first value, so it fits the
	 * single-string overrides these tests write.
	 */
	private static String describe(CatalogEntryOverride ceo) {
		return ceo.getOverrideFacetType() + "/" + ceo.getOverrideType() + "=" + ((StringValueFacet) ceo.getFacet()).getValue().get(0);
	}

	/**
	 * rows reads the first column of each row as a string, in the query's own order.
	 */
	private static List<String> rows(String sql) throws Exception {
		CachedRowSet crs = DBAccess.select(sql);
		List<String> out = new ArrayList<String>();
		while (crs.next()) {
			out.add(crs.getString(1));
		}
		return out;
	}
}
