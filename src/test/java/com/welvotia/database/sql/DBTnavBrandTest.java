/*
 * Checks how DBTnavBrand looks up brand codes and loads brands with their tag regexes, either all
 * tags or only the active ones.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

import com.welvotia.database.containers.TnavBrand;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBTnavBrandTest extends DBTest {

	/**
	 * Flattens the brands to "code:regex" strings in iteration order, so the assertions check
	 * order as well as content.
	 */
	private static List<String> regexes(Collection<TnavBrand> brands) {
		List<String> regexes = new ArrayList<String>();
		for (TnavBrand brand : brands) {
			regexes.add(brand.getBrandCode() + ":" + brand.getRegex());
		}
		return regexes;
	}

	@Test
	public void loadsBrandCodesAndOrderedRules() {
		DBAccess.update("INSERT INTO tnav_brand (brand_id, brand_code, normalized_name, logo_id, is_active, is_dead) VALUES "
				+ "(1, 'SBUX', 'Starbucks', 7, true, false), (2, 'MCD', 'McDonald''s', null, true, false), (3, 'NOTAG', 'No Tag', null, false, true)");
		DBAccess.update("INSERT INTO tnav_brand_tag (brand_id, regex, rule_order, active) VALUES "
				+ "(1, 'starbucks', 3, true), (2, 'mc ?donald', 1, true), (1, 'sbux', 2, false)");

		assertEquals("MCD", DBTnavBrand.getBrandCodeById(2));
		assertNull(DBTnavBrand.getBrandCodeById(99));
		// All three brand rows count here, the inactive and dead one included.
		assertEquals(3, DBTnavBrand.getAllBrandCodes().size());

		// The tags come back sorted by rule_order: mc ?donald is 1, sbux is 2, starbucks is 3.
		// Brand NOTAG has no tag and does not appear.
		assertEquals(List.of("MCD:mc ?donald", "SBUX:sbux", "SBUX:starbucks"), regexes(DBTnavBrand.getAllTnavBrands()));
		Collection<TnavBrand> active = DBTnavBrand.getAllActiveTnavBrands();
		// Without the inactive sbux tag, two brands remain, and the second one is SBUX, whose logo
		// id is 7.
		assertEquals(List.of("MCD:mc ?donald", "SBUX:starbucks"), regexes(active));
		assertEquals(Integer.valueOf(7), active.toArray(new TnavBrand[0])[1].getLogoId());
	}
}
