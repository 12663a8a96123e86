/*
 * Checks the two lookups that DBAuthoritativeSources builds from authoritative_sources: site
 * review ids grouped by brand code, and the set of site review ids whose authoritative_all is
 * true.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.Set;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBAuthoritativeSourcesTest extends DBTest {

	@Test
	public void brandMapAndTruthSet() {
		DBAccess.update("INSERT INTO authoritative_sources (site_review_id, brand_code, category_id, is_fga, authoritative_all) VALUES "
				+ "(1, 'SBUX', NULL, true, true), (2, 'SBUX', 5, false, false), (2, 'MCD', NULL, false, NULL), "
				+ "(3, '', NULL, false, true), (4, NULL, 7, true, NULL)");
		// empty and null brand codes are no brand; a null authoritative_all is not authoritative
		assertEquals(Map.of("SBUX", Set.of(1, 2), "MCD", Set.of(2)), DBAuthoritativeSources.getAuthoritativeSourcesBrandMap());
		// Site 3 is in the set despite its empty brand code, because the truth set depends only on
		// authoritative_all.
		assertEquals(Set.of(1, 3), DBAuthoritativeSources.getAuthoritativeSourcesTruthSet());
	}
}
