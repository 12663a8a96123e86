/*
 * Checks publish-event storage through DBPublishMeta. Two rows are created for the same product
 * and region, the delta naming the rollup schema as its base, and the delta is given a new tempo
 * path. Both rows are then read back and compared field by field, and an id just past the delta
 * must read as null.
 */
package com.fenvovel.database.sql.publishmeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovel.content.dns.GlobalNaming.ProductKey;
import com.fenvovel.content.dns.GlobalNaming.SpaceKey;
import com.fenvovel.database.containers.publishmeta.IndexType;
import com.fenvovel.database.containers.publishmeta.PublishMeta;
import com.welvotia.testutil.DBTest;

public class DBPublishMetaTest extends DBTest {

	@Test
	public void recordsPublishEventsAndTheirTempoPath() {
		// The rollup has no base schema, so its base is stored as null. Ids are asserted to grow
		// in creation order, and the lookup of delta + 1 at the end builds on that.
		int rollup = DBPublishMeta.createPublishMeta(meta(IndexType.rollup, "denali_na_17q2", null), ProductKey.DENALI, SpaceKey.NA);
		int delta = DBPublishMeta.createPublishMeta(meta(IndexType.delta, "denali_na_17q2_1", "denali_na_17q2"), ProductKey.DENALI, SpaceKey.NA);
		assertTrue(rollup > 0 && delta > rollup);
		// The update returns the number of changed rows. A result of 1 means only the delta row
		// moved, and the rollup keeps the path it was created with.
		assertEquals(1, DBPublishMeta.updateTempoPath(delta, "/tempo/delta_1", ProductKey.DENALI, SpaceKey.NA));

		PublishMeta read = DBPublishMeta.selectPublishMeta(delta, ProductKey.DENALI, SpaceKey.NA);
		assertEquals(IndexType.delta, read.getIndex_type());
		assertEquals(7, read.getProduct_id());
		assertEquals("denali_na_17q2_1", read.getCurrent_db_schema());
		assertEquals("denali_na_17q2", read.getBase_db_schema());
		assertEquals("/tempo/delta_1", read.getIndex_tempo_path());
		// The helper sets no publish time, so the stored value comes from the create call. It is
		// only checked to fall within 86400000 ms, one day, of the current clock.
		assertTrue(Math.abs(read.getPublish_time().getTime() - System.currentTimeMillis()) < 86400000L);
		assertEquals("/tempo/start", DBPublishMeta.selectPublishMeta(rollup, ProductKey.DENALI, SpaceKey.NA).getIndex_tempo_path());
		assertNull(DBPublishMeta.selectPublishMeta(delta + 1, ProductKey.DENALI, SpaceKey.NA));
	}

	/**
	 * Builds a row for product id 7, app search and tempo path /tempo/start. Only the index type
	 * and the two schema names vary between calls.
	 */
	private static PublishMeta meta(IndexType type, String current, String base) {
		PublishMeta meta = new PublishMeta();
		meta.setProduct_id(7);
		meta.setIndex_type(type);
		meta.setCurrent_db_schema(current);
		meta.setBase_db_schema(base);
		meta.setApp_id("search");
		meta.setIndex_tempo_path("/tempo/start");
		return meta;
	}
}
