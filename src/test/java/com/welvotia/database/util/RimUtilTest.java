/*
 * Checks RimUtil's result filtering, its landmark lookup and its authority tests against
 * authoritative sources stored in the database. loadSources and beans are shared with
 * AuthTypeTest.
 */
package com.welvotia.database.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welvotia.database.containers.Result;
import com.welvotia.database.containers.RiMetadataBean;
import com.welvotia.database.sql.DBAuthoritativeSources;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class RimUtilTest extends DBTest {

	/** Stores the authoritative sources and (re)loads RimUtil's copy of them, whichever test class loaded it first. */
	@BeforeClass
	public static void loadSources() {
		// Sources 500 and 501 carry brand SHELL; 600 and 601 are authoritative for all, with a
		// null brand and an empty brand.
		DBAccess.update("INSERT INTO authoritative_sources (site_review_id, brand_code, authoritative_all) VALUES "
				+ "(500, 'SHELL', false), (501, 'SHELL', false), (600, NULL, true), (601, '', true)");
		RimUtil.BRAND_AUTH_SOURCES = DBAuthoritativeSources.getAuthoritativeSourcesBrandMap();
		RimUtil.GENERAL_AUTH_SOURCES = DBAuthoritativeSources.getAuthoritativeSourcesTruthSet();
	}

	/** Beans from rows "(ri_metadata_id, result_id, site_review_id, brand_code, vendor_code)". */
	static List<RiMetadataBean> beans(String rows) throws SQLException {
		// A VALUES list named with the bean's column names lets beans be built without a table.
		CachedRowSet crs = DBAccess.select("SELECT * FROM (VALUES " + rows + ") v(ri_metadata_id, result_id, site_review_id, brand_code, vendor_code)");
		List<RiMetadataBean> list = new ArrayList<RiMetadataBean>();
		while (crs.next()) {
			list.add(new RiMetadataBean(crs));
		}
		return list;
	}

	private static Result result(int id, int siteReviewId, String day, String status) {
		Result r = new Result(id);
		r.setSiteReviewId(siteReviewId);
		r.setDateCreated(java.sql.Date.valueOf(day));
		r.setStatus(status);
		return r;
	}

	@Test
	public void keepsTheNewestActiveResultPerSiteReview() throws Exception {
		List<RiMetadataBean> rims = beans("(1,1,7,NULL,'V'),(2,2,7,NULL,'V'),(3,3,7,NULL,'V'),(4,4,8,NULL,'V'),(5,5,8,NULL,'V'),(9,9,8,NULL,'V')");
		List<Result> results = List.of(result(1, 7, "2024-01-01", "a"), result(2, 7, "2024-03-01", "a"), result(3, 7, "2024-02-01", "a"),
				result(4, 8, "2024-01-01", "a"), result(5, 8, "2024-05-01", "x"));

		// One result is kept per site review. For site 7 that is 2, the newest. For site 8 it is
		// 4, because the newer 5 has status x rather than a. Bean 9 has no Result and is kept.
		assertEquals(List.of(2, 4, 9), RimUtil.getResultIds(RimUtil.removeInvalidResults(rims, results)));
		// Only 5, whose status is not a, is dropped; 9 is kept.
		assertEquals(List.of(1, 2, 3, 4, 9), RimUtil.getResultIds(RimUtil.removeInactiveResults(rims, results)));
		// With no results, the same list instance comes back.
		assertSame(rims, RimUtil.removeInactiveResults(rims, List.of()));
		// A null bean maps to a null id.
		assertEquals(Arrays.asList(1, null), RimUtil.getResultIds(Arrays.asList(rims.get(0), null)));
	}

	@Test
	public void findsTheLandmarkByVendorCodeOrSiteReview() throws Exception {
		List<RiMetadataBean> rims = beans("(1,1,7,NULL,'V'),(2,2,7,NULL,'editorial_landmark'),(3,3,14884,NULL,'V')");
		// The lower-case vendor code matches here, just as EDITORIAL_LANDMARK does in
		// AuthTypeTest.
		assertSame(rims.get(1), RimUtil.findLandmark(rims));
		// Site review 14884 alone marks a landmark, and a plain bean gives null.
		assertSame(rims.get(2), RimUtil.findLandmark(rims.subList(2, 3)));
		assertNull(RimUtil.findLandmark(rims.subList(0, 1)));
	}

	@Test
	public void classifiesResultsAndSiteReviewsByAuthority() throws Exception {
		List<RiMetadataBean> rims = beans("(1,1,500,'SHELL','V'),(2,2,600,'SHELL','V'),(3,3,501,'',NULL)");
		// A bean is brand-authoritative only if its site review and brand match a source row. 500
		// with SHELL matches. 600 is not a SHELL source. 501 is a SHELL source, but this bean's
		// brand is empty.
		assertEquals(List.of(true, false, false), List.of(RimUtil.isBrandAuthResult(rims.get(0)), RimUtil.isBrandAuthResult(rims.get(1)), RimUtil.isBrandAuthResult(rims.get(2))));
		assertFalse(RimUtil.isLandmarkResult(rims.get(2)));
		assertTrue(RimUtil.isATTIPaidSiteReview(14878));
		assertFalse(RimUtil.isATTIPaidSiteReview(14879));
		// 600 and 601 have authoritative_all true; 500 has it false.
		assertEquals(List.of(true, true, false), List.of(RimUtil.isGeneralAuthSiteReview(600), RimUtil.isGeneralAuthSiteReview(601), RimUtil.isGeneralAuthSiteReview(500)));
	}
}
