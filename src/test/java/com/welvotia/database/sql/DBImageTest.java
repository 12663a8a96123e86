/*
 * Checks how DBImage turns a raw image URL, a missing image or a stored image path into a link for
 * a given environment name. processImage either rewrites a given URL into a thumbnail path or,
 * when the URL is null, builds a search path from name, place and category. processImageLink
 * decides which host, if any, goes in front of a path. Chain titles come from entity_chain, so
 * they are inserted before the first call.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBImageTest extends DBTest {

	@Test
	public void buildsImageServiceUrls() {
		// the rows DBEntityChainTest uses too: the chain set is loaded once per JVM
		DBAccess.update("INSERT INTO entity_chain (title) VALUES ('Starbucks'), ('Joe''s Diner')");
		// For "staging" the scheme is dropped, the space, question mark, equals sign and ampersand
		// are spelled out as underscore-wrapped words, and the result sits under getThumbnail_
		// plus the size on the local image service host.
		assertEquals("http://localhost:8090/getThumbnail_106x106=ex.com/a_SPACE_b.jpg_QUEST_w_EQUALS_1_AND_h_EQUALS_2",
				DBImage.processImage("https://ex.com/a b.jpg?w=1&h=2", "106x106", false, "Taco Hut", null, "TX", null, 300, null, null, null, "staging"));
		// With no image URL and a name that is not a chain title, the query joins name, category,
		// city and state with '+', and the count 300 becomes the last path segment.
		String search = DBImage.processImage(null, "106x106", false, "Taco Hut", "Austin", "TX", "Tacos", 300, null, null, null, "staging");
		assertEquals("http://localhost:8090/getGoogleImage_106x106/Taco+Hut+Tacos+Austin+TX/300", search);
		// extractImageAPIQuery strips the host and swaps the getGoogleImage_ size prefix for
		// googleImageAPI, keeping the query and the count.
		assertEquals("/googleImageAPI/Taco+Hut+Tacos+Austin+TX/300", DBImage.extractImageAPIQuery(search, "staging"));
		// A name equal to a chain title inserted above becomes a logo query under
		// getGoogleGraphic_, with state and category left out; a null environment gives a path
		// with no host.
		assertEquals("/getGoogleGraphic_106x106/Starbucks+logo/250",
				DBImage.processImage(null, "106x106", false, "Starbucks", null, "TX", null, 250, null, null, null, null));
		// When the ninth argument holds a name, the query is that name plus "music", and city,
		// state and venue are dropped.
		assertEquals("/getGoogleImage_80x80/Miles+Davis+music/5",
				DBImage.assembleGoogleUrl(true, "80x80", "Austin", "TX", "Gig", 5, null, null, "Miles Davis", "Club", null, true));
		// With that argument null the query falls back to venue and state; the null city is
		// skipped, not written as text.
		assertEquals("/getGoogleImage_80x80/Club+TX/5",
				DBImage.assembleGoogleUrl(true, "80x80", null, "TX", "Gig", 5, null, null, null, "Club", null, true));
		// On "prod" a relative path is prefixed with the image CDN host.
		assertEquals("http://ir3.imagecdn.example/getCategoryImage_1/2/3", DBImage.processImageLink("/getCategoryImage_1/2/3", "1", "prod"));
		// A value that is not a URL, with a null size, comes back unchanged.
		assertEquals("img", DBImage.processImage("img", null, false, "t", null, "TX", null, 300, null, null, null, "staging"));
		// An empty link gives null, not an empty string.
		assertNull(DBImage.processImageLink("", "106x106", "staging"));
	}

	@Test
	public void oldCdnUrlsKeepOnlyTheirPathOffProd() {
		// A link already on the CDN host: outside "prod" only its path is kept and rehosted like
		// any relative path, while "prod" returns it as given.
		String old = "http://ir3.imagecdn.example/getThumbnail_106x106=ex.com/a.jpg";
		assertEquals("http://localhost:8090/getThumbnail_106x106=ex.com/a.jpg", DBImage.processImageLink(old, "106x106", "staging"));
		assertEquals("/getThumbnail_106x106=ex.com/a.jpg", DBImage.processImageLink(old, "106x106", null));
		assertEquals(old, DBImage.processImageLink(old, "106x106", "prod"));
	}
}
