/*
 * Checks that AuthType.setAuthNSort tags each metadata bean with an authority type and sorts the
 * list by that type, and that AuthType.get maps site review ids to types.
 */
package com.welvotia.database.util;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welvotia.database.containers.RiMetadataBean;
import com.welvotia.testutil.DBTest;

public class AuthTypeTest extends DBTest {

	@BeforeClass
	public static void loadSources() {
		// Reuses RimUtilTest's setup so that RimUtil's authoritative source maps are loaded from
		// the same rows.
		RimUtilTest.loadSources();
	}

	@Test
	public void ranksBeansByAuthorityThenNewestMetadataFirst() throws Exception {
		List<RiMetadataBean> rims = RimUtilTest.beans("(1,1,600,NULL,'V'),(2,2,7,NULL,'V'),(3,3,14879,NULL,'V'),(4,4,14878,NULL,'V'),"
				+ "(5,5,500,'SHELL','V'),(6,6,7,NULL,'EDITORIAL_LANDMARK'),(7,7,8,NULL,'V'),(8,8,600,'SHELL','V')");
		AuthType.setAuthNSort(rims);

		// The types run LANDMARK, BRAND_AUTH, ATTI_PAID, ATTI_FREE, GENERAL_AUTH, NON_AUTH. Within
		// one type the higher metadata id comes first, so 8 precedes 1 and 7 precedes 2. Bean 8 is
		// SHELL on site review 600, which is no SHELL brand source, so it is only GENERAL_AUTH.
		assertEquals(List.of("6:LANDMARK", "5:BRAND_AUTH", "4:ATTI_PAID", "3:ATTI_FREE", "8:GENERAL_AUTH", "1:GENERAL_AUTH", "7:NON_AUTH", "2:NON_AUTH"),
				rims.stream().map(r -> r.getRiMetadataId() + ":" + r.getAuthType()).collect(Collectors.toList()));
		assertEquals(List.of(AuthType.LANDMARK, AuthType.BRAND_AUTH, AuthType.ATTI_PAID, AuthType.ATTI_FREE, AuthType.GENERAL_AUTH, AuthType.NON_AUTH),
				List.of(AuthType.get(14884), AuthType.get(501), AuthType.get(14878), AuthType.get(14879), AuthType.get(600), AuthType.get(7)));
	}
}
