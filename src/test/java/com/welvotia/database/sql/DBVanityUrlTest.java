/*
 * Checks vanity URL storage: paths match without regard to case and are kept per client id, the
 * vanity type reads back as a lowercase string, and deleting one client's entry leaves the other
 * in place.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.welvotia.database.containers.VanityURL;
import com.welvotia.database.containers.VanityURL.ClientId;
import com.welvotia.database.containers.VanityURL.VanityType;
import com.welvotia.testutil.DBTest;

public class DBVanityUrlTest extends DBTest {

	@Test
	public void addsFindsPerClientAndDeletes() {
		// The same path, in two casings, is stored for two clients; the later count of two shows
		// both rows are kept.
		DBVanityUrl.addVanityUrl("/Jazz", ClientId.DESKTOP, VanityType.REDIRECT, "/search?q=jazz");
		DBVanityUrl.addVanityUrl("/jazz", ClientId.MOBILE, VanityType.MASK, "/m/search?q=jazz");

		// The lookup takes the client id as a string; passing "1" below finds the mobile row, and
		// passing "0" after the delete finds nothing.
		VanityURL desktop = DBVanityUrl.getVanityUrl("/JAZZ", ClientId.DESKTOP.toString());
		assertEquals("/search?q=jazz", desktop.getDestination());
		assertEquals("redirect", desktop.getVanityType());
		assertEquals("mask", DBVanityUrl.getVanityUrl("/jazz", "1").getVanityType());
		assertNull(DBVanityUrl.getVanityUrl("/blues", "0"));
		assertEquals(2, DBVanityUrl.getAllVanityUrls().size());

		// Deleting by id removes only the desktop row, so the mobile row still counts.
		DBVanityUrl.deleteVanityUrl(desktop.getVanityUrlId());
		assertNull(DBVanityUrl.getVanityUrl("/jazz", "0"));
		assertEquals(1, DBVanityUrl.getAllVanityUrls().size());
	}
}
