/*
 * Exercises DBProductMeta records keyed by product, area, layer and a data source name: creating
 * them, registering quarterly schemas, moving the latest pointer and looking records up. Each test
 * creates its own records and registers quarters through the quarter helper, which always passes
 * DS.
 */
package com.fenvovel.database.sql.publishmeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.fenvovel.content.dns.GlobalNaming.LayerKey;
import com.fenvovel.content.dns.GlobalNaming.ProductKey;
import com.fenvovel.content.dns.GlobalNaming.SpaceKey;
import com.fenvovel.database.containers.publishmeta.ProductMeta;
import com.welvotia.testutil.DBTest;

public class DBProductMetaTest extends DBTest {

	private static final String DS = "ds.RELEASE";

	@Test
	public void registersQuarterlySchemasAndPointsAtTheLatest() {
		// Each created record gets a positive id that is larger than the one before it.
		int na = DBProductMeta.createProductMeta(ProductKey.DENALI, "NA", LayerKey.POI, DS);
		int us = DBProductMeta.createProductMeta(ProductKey.DENALI, "US", LayerKey.POI, DS);
		assertTrue(na > 0 && us > na);
		// Registration returns 1 each time. A second registration of 17Q2 replaces its schema, as
		// the later read of denali_na_17q2_b shows.
		assertEquals(1, quarter(ProductKey.DENALI, "NA", LayerKey.POI, "17Q1", "denali_na_17q1", null, null));
		assertEquals(1, quarter(ProductKey.DENALI, "NA", LayerKey.POI, "17Q2", "denali_na_17q2_a", "17Q1", "denali_na_17q1"));
		// the same quarter again overwrites its schemas
		assertEquals(1, quarter(ProductKey.DENALI, "NA", LayerKey.POI, "17Q2", "denali_na_17q2_b", "17Q1", "denali_na_17q1"));
		assertEquals(1, quarter(ProductKey.DENALI, "US", LayerKey.POI, "17Q2", "denali_us_17q2", null, null));
		try {
			// A lowercase area is expected to be rejected with IllegalArgumentException.
			quarter(ProductKey.DENALI, "na", LayerKey.POI, "17Q2", "x", null, null);
			fail("area keys are enum constants");
		} catch (IllegalArgumentException expected) {
		}
		// Moving the latest pointer to a quarter never registered gives -1; a registered quarter
		// gives 1.
		assertEquals(-1, DBProductMeta.updateLatestSchema(ProductKey.DENALI, "NA", LayerKey.POI, "18Q1", DS));
		assertEquals(1, DBProductMeta.updateLatestSchema(ProductKey.DENALI, "NA", LayerKey.POI, "17Q2", DS));

		// The region is expected as the enum for the area string. US has a registered quarter but
		// its latest pointer was never set, so the lookup gives null.
		ProductMeta latest = DBProductMeta.selectLatestSchema(ProductKey.DENALI, "NA", LayerKey.POI, DS);
		assertEquals(na, latest.getId());
		assertEquals(SpaceKey.NA, latest.getRegion());
		assertEquals("denali_na_17q2_b", latest.getCurSchema());
		assertEquals("17Q1", latest.getPreQuarter());
		assertNull(DBProductMeta.selectLatestSchema(ProductKey.DENALI, "US", LayerKey.POI, DS));
	}

	@Test
	public void looksUpSchemasByQuarterAreaAndLayer() {
		// Two records share the product and area and differ only in layer, and only the ADDR layer
		// gets a 17Q2 quarter that links back to 17Q1.
		int addr = DBProductMeta.createProductMeta(ProductKey.YANGZI, "CN", LayerKey.ADDR, DS);
		DBProductMeta.createProductMeta(ProductKey.YANGZI, "CN", LayerKey.POI, DS);
		quarter(ProductKey.YANGZI, "CN", LayerKey.ADDR, "17Q1", "yangzi_addr_17q1", null, null);
		quarter(ProductKey.YANGZI, "CN", LayerKey.POI, "17Q1", "yangzi_poi_17q1", null, null);
		quarter(ProductKey.YANGZI, "CN", LayerKey.ADDR, "17Q2", "yangzi_addr_17q2", "17Q1", "yangzi_addr_17q1");

		// The POI layer has no 17Q2, and TW was never created, so both lookups give null. The
		// lookup without a quarter finds the ADDR record.
		ProductMeta meta = DBProductMeta.selectProductMetaByVersion(ProductKey.YANGZI, "CN", LayerKey.ADDR, "17Q2", DS);
		assertEquals(addr, meta.getId());
		assertEquals(LayerKey.ADDR, meta.getLayer());
		assertEquals("yangzi_addr_17q2", meta.getCurSchema());
		assertEquals("yangzi_addr_17q1", meta.getPreSchema());
		assertNull(DBProductMeta.selectProductMetaByVersion(ProductKey.YANGZI, "CN", LayerKey.POI, "17Q2", DS));
		assertEquals(addr, DBProductMeta.selectProductMeta(ProductKey.YANGZI, "CN", LayerKey.ADDR, DS).getId());
		assertNull(DBProductMeta.selectProductMeta(ProductKey.YANGZI, "TW", LayerKey.ADDR, DS));
		// Three entries are expected although only two records were created, as many as the
		// quarters registered above. The filter keeps records of other products out of the count.
		assertEquals(3, DBProductMeta.selectAllProductMeta(ProductKey.YANGZI, SpaceKey.CN, DS).stream()
				.filter(m -> m.getProduct() == ProductKey.YANGZI).count());
	}

	/**
	 * For a first quarter the previous quarter and schema are passed as null.
	 */
	private static int quarter(ProductKey product, String area, LayerKey layer, String cur, String curSchema, String pre, String preSchema) {
		return DBProductMeta.UpdateOrInsertProductSchemaByQuarter(product, area, layer, cur, curSchema, pre, preSchema, DS);
	}
}
