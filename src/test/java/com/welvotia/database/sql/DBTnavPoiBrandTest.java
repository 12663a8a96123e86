/*
 * Checks that DBTnavPoiBrand fetches a POI brand by code, with its name and logo id, and returns
 * null for an unknown code.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.welvotia.database.containers.TnavPoiBrand;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBTnavPoiBrandTest extends DBTest {

	@Test
	public void fetchesBrandByCode() {
		DBAccess.update("INSERT INTO tnav_poi_brand (code, logo_id, name) VALUES ('SBUX', '7', 'Starbucks'), ('MCD', '8', 'McDonalds')");

		TnavPoiBrand brand = DBTnavPoiBrand.getTnavPoiBrand("MCD");
		// Name and logo id are joined into one string, so a single assertion checks both fields of
		// the MCD row.
		assertEquals("McDonalds 8", brand.getName() + " " + brand.getLogoId());
		assertNull(DBTnavPoiBrand.getTnavPoiBrand("NONE"));
	}
}
