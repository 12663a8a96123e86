/*
 * Pins the data source and release names that GlobalNaming builds from product, region, layer,
 * role and environment keys, along with the validity checks for country and region codes. Across
 * every case the product key leaves no trace in the result: DENALI, FORD_GEN3 and NONE give the
 * same names.
 */
package com.fenvovel.content.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovel.content.dns.GlobalNaming.DSRoleKey;
import com.fenvovel.content.dns.GlobalNaming.EnvKey;
import com.fenvovel.content.dns.GlobalNaming.LayerKey;
import com.fenvovel.content.dns.GlobalNaming.ProductKey;
import com.fenvovel.content.dns.GlobalNaming.SpaceKey;

public class GlobalNamingTest {

	@Test
	public void builtNamesAreTheOnesTheProgramsWriteByHand() {
		// The SEARCH role adds no suffix, while WORK appends _WORK after the region code.
		assertEquals("ds.POI_NA", GlobalNaming.getDataSourceName(ProductKey.DENALI, SpaceKey.NA, LayerKey.POI, DSRoleKey.SEARCH));
		assertEquals("ds.POI_NA", GlobalNaming.getDataSourceName(ProductKey.FORD_GEN3, SpaceKey.NA, LayerKey.POI, DSRoleKey.SEARCH));
		assertEquals("ds.POI_SA_WORK", GlobalNaming.getDataSourceName(ProductKey.DENALI, SpaceKey.SA, LayerKey.POI, DSRoleKey.WORK));
		assertEquals("ds.POI_" + SpaceKey.TW.name() + "_WORK",
				GlobalNaming.getDataSourceName(ProductKey.NONE, SpaceKey.TW, LayerKey.POI, DSRoleKey.WORK, EnvKey.PROD));
		// Release names ignore both product and region; only a test environment changes them.
		assertEquals("ds.RELEASE", GlobalNaming.getDSReleaseName(ProductKey.DENALI, SpaceKey.EU));
		assertEquals("ds.RELEASE", GlobalNaming.getDSReleaseName(ProductKey.NONE, SpaceKey.CN, EnvKey.PROD));
	}

	@Test
	public void layerAndTestEnvironmentGiveDataSourcesOfTheirOwn() {
		assertEquals("ds.ADDR_EU", GlobalNaming.getDataSourceName(ProductKey.DENALI, SpaceKey.EU, LayerKey.ADDR, DSRoleKey.SEARCH));
		// EnvKey.TEST appends _TEST after the role suffix, whereas PROD adds nothing.
		assertEquals("ds.POI_NA_WORK_TEST",
				GlobalNaming.getDataSourceName(ProductKey.DENALI, SpaceKey.NA, LayerKey.POI, DSRoleKey.WORK, EnvKey.TEST));
		assertEquals("ds.RELEASE_TEST", GlobalNaming.getDSReleaseName(ProductKey.DENALI, SpaceKey.NA, EnvKey.TEST));
	}

	@Test
	public void areaCodesAreCountriesOrRegions() {
		// NA passes as a region but not as a country; region matching is case-sensitive and
		// rejects null without throwing.
		assertTrue(GlobalNaming.Country.isValid("US"));
		assertFalse(GlobalNaming.Country.isValid("NA"));
		assertTrue(GlobalNaming.SpaceKey.isValid("NA"));
		assertFalse(GlobalNaming.SpaceKey.isValid("na"));
		assertFalse(GlobalNaming.SpaceKey.isValid(null));
	}
}
