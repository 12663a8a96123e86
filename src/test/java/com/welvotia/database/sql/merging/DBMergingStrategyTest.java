/*
 * Checks merge strategy settings: all rows load, settings filter by site review id, and the
 * default setting is found by its flag.
 */
package com.welvotia.database.sql.merging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.welvotia.database.containers.merging.MergingStrategySetting;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBMergingStrategyTest extends DBTest {

	@Test
	public void looksUpStrategiesPerSiteReviewAndTheDefault() {
		// With no rows yet, the default lookup returns null.
		assertNull(DBMergingStrategy.getDefaultSetting());
		// Two settings belong to site review 5; the default row has no site review id.
		DBAccess.update("INSERT INTO merge_strategy (site_review_id, is_default, strategy_class) VALUES "
				+ "(5, false, 'a.FirstStrategy'), (5, false, 'a.SecondStrategy'), (NULL, true, 'a.DefaultStrategy')");

		assertEquals(3, DBMergingStrategy.loadAllFromDB().size());
		List<MergingStrategySetting> forFive = DBMergingStrategy.getSettingsBySiteReviewId(5);
		assertEquals(2, forFive.size());
		assertEquals(Integer.valueOf(5), forFive.get(0).getSiteReviewId());
		// A site review id with no settings gives an empty list.
		assertTrue(DBMergingStrategy.getSettingsBySiteReviewId(6).isEmpty());
		// The default row is found even though its site_review_id is NULL.
		MergingStrategySetting def = DBMergingStrategy.getDefaultSetting();
		assertEquals("a.DefaultStrategy", def.getStrategyClass());
		assertTrue(def.isDefault());
	}
}
