/*
 * Covers two DBFrontEnd lookups: top-category overrides for a location and partner, and a partner
 * found by host name. The helper flattens each category and image pair to "id name image", so
 * whole result lists can be compared in order.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.welvotia.database.sql.DBFrontEnd.Partner;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.Pair;
import com.welvotia.util.database.DBAccess;

public class DBFrontEndTest extends DBTest {

	private static List<String> overrides(int locationId, Integer partnerId) throws Exception {
		List<String> out = new ArrayList<String>();
		for (Pair<Category, String> p : DBFrontEnd.selectTopCategoryOverrides(locationId, partnerId)) {
			out.add(p.getFirst().getId() + " " + p.getFirst().getName() + " " + p.getSecond());
		}
		return out;
	}

	@Test
	public void topCategoryOverridesForLocationAndPartner() throws Exception {
		DBAccess.update("INSERT INTO nodes (node_id, node_value) VALUES (31, 'Food'), (32, 'Bars'), (33, 'Shops');"
				+ "INSERT INTO top_category_overrides (node_id, location_id, partner_code, override_img_url) VALUES "
				+ "(32, null, '7', 'b.png'), (31, 5, '7', 'a.png'), (33, 5, '8', 'c.png'), (31, 6, '7', 'd.png')");
		// For location 5 and partner 7, Food's location-specific row comes back along with Bars,
		// whose row has no location. Rows for partner 8 or for location 6 are excluded.
		assertEquals(List.of("31 Food a.png", "32 Bars b.png"), overrides(5, 7));
		// An unknown location still gets the overrides that have no location.
		assertEquals(List.of("32 Bars b.png"), overrides(99, 7));
		// With no partner, all three rows for location 5 or for no location come back, and Bars
		// comes last.
		assertEquals("32 Bars b.png", overrides(5, null).get(2));
		assertEquals(3, overrides(5, null).size());
	}

	@Test
	public void findPartnerByHostName() {
		DBAccess.update("INSERT INTO partner (partner_id, partner_name, hostname) VALUES (1, 'Acme', 'acme.example'), (2, 'Beta', 'beta.example')");
		// Host names match regardless of case. The partner carries the host name as it was passed
		// in, not as it was stored.
		Partner p = DBFrontEnd.selectPartnerByHostName("ACME.example");
		assertEquals("1 Acme ACME.example", p.getId() + " " + p.getName() + " " + p.getHostname());
		assertNull(DBFrontEnd.selectPartnerByHostName("none.example"));
	}
}
