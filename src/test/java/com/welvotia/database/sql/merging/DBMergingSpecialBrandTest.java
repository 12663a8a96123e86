/*
 * Checks that special brands join their brand codes to tag regexes, keeping only enabled rows of
 * the requested type. The high-containment set here equals the enabled rows of type 1.
 */
package com.welvotia.database.sql.merging;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBMergingSpecialBrandTest extends DBTest {

	@Test
	public void loadsEnabledHighContainmentBrandsWithTheirRegexes() {
		DBAccess.update("INSERT INTO tnav_brand (brand_id, brand_code) VALUES (1, 'SBUX'), (2, 'MCD'), (3, 'SHELL'), (4, 'KFC')");
		// In SQL the doubled quote stands for one apostrophe, so the stored regex is mc
		// ?donald'?s.
		DBAccess.update("INSERT INTO tnav_brand_tag (brand_id, regex) VALUES (1, 'starbucks.*'), (2, 'mc ?donald''?s'), (3, 'shell'), (4, 'kfc')");
		// KFC is type 1 but disabled, and SHELL is the only row of type 2.
		DBAccess.update("INSERT INTO merging_special_brand (brand_code, merging_special_brand_type_id, is_enabled) VALUES "
				+ "('SBUX', 1, true), ('MCD', 1, true), ('SHELL', 2, true), ('KFC', 1, false)");

		Map<String, String> brands = DBMergingSpecialBrand.loadHighContainmentBrandsAndRegexes();
		assertEquals(Map.of("SBUX", "starbucks.*", "MCD", "mc ?donald'?s"), brands);
		// The general loader takes the type id directly.
		assertEquals(Map.of("SHELL", "shell"), DBMergingSpecialBrand.loadAllSpecialBrandsAndRegexes(2));
	}
}
