/*
 * Checks that DBTnavLogo reads a logo by its text id, giving its id and media server key, or null
 * when no row matches.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBTnavLogoTest extends DBTest {

	@Test
	public void fetchesMediaServerKeyById() {
		// The ids are stored as text, so the lookups pass strings.
		DBAccess.update("INSERT INTO tnav_logo (id, media_server_key) VALUES ('7', 'logos/sbux.png'), ('8', 'logos/mcd.png')");

		assertEquals("logos/mcd.png", DBTnavLogo.getTnavLogoById("8").getMediaServerKey());
		assertEquals("7", DBTnavLogo.getTnavLogoById("7").getId());
		assertNull(DBTnavLogo.getTnavLogoById("9"));
	}
}
