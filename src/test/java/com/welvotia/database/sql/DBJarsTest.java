/*
 * Checks DBJars lookups over jars, the wrappers linked to them through jar_wrappers, and wrapper
 * friendly names in v_wrappers. searchJars matches a word against wrapper URLs and friendly names
 * and returns, per site_review_id, a jar id with that id. The other calls read one jar's wrappers
 * or one jar row by its id.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;

import com.welvotia.database.containers.Jar;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.Pair;
import com.welvotia.util.database.DBAccess;

public class DBJarsTest extends DBTest {

	@Test
	public void looksUpJarsByWrapperUrlOrName() {
		// site_review_id 1 has jars 1 and 3, and only jar 1 links the wrapper whose URL holds
		// "pizza"; the jar of site_review_id 2 links the wrapper named "Pizza Place";
		// site_review_id 3 matches nothing.
		DBAccess.update("INSERT INTO jars (jar_id, site_review_id, jar_file_name, status_code) VALUES "
				+ "(1, 1, 'a1.jar', 'old'), (3, 1, 'a3.jar', 'live'), (2, 2, 'b2.jar', 'live'), (4, 3, 'c4.jar', 'live');"
				+ "INSERT INTO wrappers (wrapper_id, url) VALUES (10, 'http://pizza.example'), (11, 'http://x.example'), (12, 'http://y.example'), (13, 'http://z.example');"
				+ "INSERT INTO v_wrappers (v_wrapper_id, wrapper_id, friendly_name) VALUES (5, 12, 'Pizza Place');"
				+ "INSERT INTO jar_wrappers (jar_id, wrapper_id) VALUES (1, 10), (3, 11), (2, 12), (4, 13), (3, 13)");

		// the newest jar of each site review with a jar that holds a matching wrapper
		TreeMap<Integer, Integer> siteReviewJar = new TreeMap<Integer, Integer>();
		// Each pair is jar id first and site_review_id second, so the map is keyed by
		// site_review_id.
		for (Pair<Integer, Integer> p : DBJars.searchJars("PIZZA")) {
			siteReviewJar.put(p.getSecond(), p.getFirst());
		}
		// Upper-case "PIZZA" still matches lower-case text, and site_review_id 1 reports jar 3
		// though the match came through jar 1.
		assertEquals("{1=3, 2=2}", siteReviewJar.toString());
		assertEquals(0, DBJars.searchJars("none").size());

		List<Integer> wrappers = DBJars.getWrappersByJarId(3);
		// Sorted because the query gives no order.
		wrappers.sort(null);
		assertEquals(Arrays.asList(11, 13), wrappers);
		Jar jar = DBJars.getJarById(2);
		// Jar 2's four columns read back as inserted.
		assertEquals("2|2|b2.jar|live", jar.getJarId() + "|" + jar.getSiteReviewId() + "|" + jar.getJarFileName() + "|" + jar.getStatusCode());
		assertNull(DBJars.getJarById(99));
	}
}
