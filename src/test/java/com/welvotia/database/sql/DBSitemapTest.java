/*
 * Tests how DBSitemap fills sitemap_url with event URLs and weekend URLs and serves it back in
 * pages per site host. Event URLs come from crawlable ri_metadata groups, and weekend URLs come
 * from visible domain nodes. deleteFromSitemapUrl removes the generated rows but keeps the static
 * one. getSitemap and getSitemapCount read the pages of a given host.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;

import java.util.TreeSet;

import org.junit.Test;

import com.welvotia.database.containers.SiteMapURL;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBSitemapTest extends DBTest {

	/**
	 * The host picks which site a page or count is built for. The nearby site shows the static
	 * /about row under its own host.
	 */
	private static final String EVENTS = "www.events-portal.example", NEARBY = "www.nearby-portal.example";

	@Test
	public void regenerateAndServeSitemaps() {
		DBAccess.update("INSERT INTO node_types (node_type_id, node_type_code) VALUES (1, 'domain')");
		DBAccess.update("INSERT INTO nodes (node_id, node_value, node_type_id, visible) VALUES (5, 'Live Music', 1, true), (6, 'Art', 1, false)");
		// Nine results with status 'p' back the ri_metadata rows that follow.
		DBAccess.update("INSERT INTO result (status) SELECT 'p' FROM generate_series(1, 9)");
		DBAccess.update("INSERT INTO entity_cube (entity_id, is_crawlable) VALUES (10, true), (11, true), (12, false)");
		// group 10 has six upcoming rows, group 11 two, group 12 is not crawlable
		DBAccess.update("INSERT INTO ri_metadata (result_id, group_id, category_id, title, city, state, time_sensitive, end_time) "
				+ "SELECT r, CASE WHEN r < 8 THEN 10 ELSE 11 END, 5, 'Jazz Night', 'New York', 'NY', true, now() + interval '1 day' FROM generate_series(2, 9) r "
				+ "UNION ALL SELECT 9, 12, 5, 'Hidden', 'Boston', 'MA', true, now() + interval '1 day'");
		DBAccess.update("INSERT INTO sitemap_url (loc, type, priority, change_freq) VALUES ('http://www.events-portal.example/about', 'static', 0.5, 'monthly')");
		DBSitemap.insertWeekendEvents();
		DBSitemap.insertNewEvents();
		// Each crawlable group gets one e-<group id> URL, slugged from title, city and state,
		// however many rows the group has. Node 6 is not visible, so only Live Music gets a
		// weekend URL.
		assertEquals("[http://www.events-portal.example/about, http://www.events-portal.example/jazz-night--near--new-york-ny/e-10, "
				+ "http://www.events-portal.example/jazz-night--near--new-york-ny/e-11, "
				+ "http://www.events-portal.example/live-music--near--new-york-ny/date-this-weekend]", locs(1, EVENTS));
		// All four URLs fit on page 1, so the count is one page and page 2 is empty.
		assertEquals(Integer.valueOf(1), DBSitemap.getSitemapCount(EVENTS));
		assertEquals("[]", locs(2, EVENTS));

		DBSitemap.deleteFromSitemapUrl();
		// Only the static row survives the delete.
		assertEquals("[http://www.events-portal.example/about]", locs(1, EVENTS));
		// the nearby site gets its own host and one URL per visible node
		assertEquals("[http://www.nearby-portal.example/about, http://www.nearby-portal.example/live-music--near--me]", locs(1, NEARBY));
		DBAccess.update("DELETE FROM sitemap_url");
		// With sitemap_url empty, the events site counts 0 pages while the nearby site still
		// counts 1, so the nearby count does not rest on sitemap_url alone.
		assertEquals(Integer.valueOf(0), DBSitemap.getSitemapCount(EVENTS));
		assertEquals(Integer.valueOf(1), DBSitemap.getSitemapCount(NEARBY));
	}

	/**
	 * Collects the locations of one page into a sorted set, so the assertions do not depend on row
	 * order.
	 */
	private static String locs(int page, String site) {
		TreeSet<String> locs = new TreeSet<>();
		for (SiteMapURL u : DBSitemap.getSitemap(page, site).getUrlset()) {
			locs.add(u.getLoc());
		}
		return locs.toString();
	}
}
