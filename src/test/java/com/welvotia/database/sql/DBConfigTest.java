/*
 * Checks that service URLs are listed per version. Of three seeded rows, two share version 2.0. A
 * version with no rows gives an empty list rather than null.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.welvotia.database.containers.TNServiceURL;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBConfigTest extends DBTest {

	@Test
	public void listServiceUrlsOfAVersion() {
		DBAccess.update("INSERT INTO tn_service_url VALUES ('search', '2.0', '/v2/search'), "
				+ "('route', '2.0', '/v2/route'), ('search', '1.0', '/v1/search')");
		List<String> urls = new ArrayList<>();
		for (TNServiceURL u : DBConfig.getTNServiceURLs("2.0")) {
			urls.add(u.getServiceName() + "=" + u.getPath());
		}
		// Sorting the name=path strings makes the check independent of the order in which rows
		// come back.
		urls.sort(null);
		assertEquals(Arrays.asList("route=/v2/route", "search=/v2/search"), urls);
		assertTrue(DBConfig.getTNServiceURLs("9.9").isEmpty());
	}
}
