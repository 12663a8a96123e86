/*
 * Covers DBVendorMeta on ds.RELEASE. It tests vendor settings keyed by vendor and region, and
 * vendor feed schemas that are registered once and later marked as ingested. Feeds start out not
 * ingested, and updateVendorFeedMetaStatus flips one by vendor, region and schema. selectFeedMeta
 * lists only ingested feeds, and with both filters null it lists all of them.
 */
package com.fenvovel.database.sql.publishmeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import com.fenvovel.content.dns.GlobalNaming.SpaceKey;
import com.fenvovel.content.dns.GlobalNaming.VendorKey;
import com.fenvovel.database.containers.publishmeta.VendorFeedMeta;
import com.fenvovel.database.containers.publishmeta.VendorMeta;
import com.welvotia.testutil.DBTest;

public class DBVendorMetaTest extends DBTest {

	private static final String DS = "ds.RELEASE";

	@Test
	public void keepsVendorConfigurationPerRegion() {
		// Each new vendor setting gets a positive id from create.
		assertTrue(DBVendorMeta.createVendorMeta(vendor(VendorKey.NOCO, SpaceKey.NA, true, 3), DS) > 0);
		assertTrue(DBVendorMeta.createVendorMeta(vendor(VendorKey.AB, SpaceKey.EU, false, 2), DS) > 0);

		// Keys join vendor and region, as in NOCO_NA. Sorting makes the check independent of row
		// order.
		assertEquals(List.of("AB_EU", "NOCO_NA"), DBVendorMeta.selectAllVendorMetaByRegion(DS).stream()
				.map(VendorMeta::getKey).sorted().collect(Collectors.toList()));
		VendorMeta noco = DBVendorMeta.selectVendorMeta(VendorKey.NOCO, SpaceKey.NA, DS);
		assertTrue(noco.isFull());
		assertEquals(3, noco.getGenerationWindow());
		// A vendor stored only for NA is not found under EU, so the lookup gives null.
		assertNull(DBVendorMeta.selectVendorMeta(VendorKey.NOCO, SpaceKey.EU, DS));
	}

	@Test
	public void registersFeedSchemasOnceAndListsTheIngested() {
		int first = DBVendorMeta.createVendorFeedMeta(feed(VendorKey.NOCO, SpaceKey.NA, "noco_na_17q1"), DS);
		int second = DBVendorMeta.createVendorFeedMeta(feed(VendorKey.NOCO, SpaceKey.NA, "noco_na_17q2"), DS);
		DBVendorMeta.createVendorFeedMeta(feed(VendorKey.NOEL, SpaceKey.EU, "noel_eu_17q2"), DS);
		assertTrue(first > 0 && second > first);
		// Registering a schema already stored for the same vendor and region is refused with -1.
		assertEquals(-1, DBVendorMeta.createVendorFeedMeta(feed(VendorKey.NOCO, SpaceKey.NA, "noco_na_17q1"), DS));
		// No feed has been marked ingested yet, so the unfiltered list is empty.
		assertEquals(List.of(), DBVendorMeta.selectFeedMeta(null, null, DS));

		assertEquals(1, DBVendorMeta.updateVendorFeedMetaStatus(VendorKey.NOCO, SpaceKey.NA, "noco_na_17q2", true, DS));
		assertEquals(1, DBVendorMeta.updateVendorFeedMetaStatus(VendorKey.NOEL, SpaceKey.EU, "noel_eu_17q2", true, DS));
		// The update matches vendor, region and schema together. An NA schema asked for under EU
		// changes 0 rows.
		assertEquals(0, DBVendorMeta.updateVendorFeedMetaStatus(VendorKey.NOCO, SpaceKey.EU, "noco_na_17q1", true, DS));

		List<VendorFeedMeta> noco = DBVendorMeta.selectFeedMeta(SpaceKey.NA, VendorKey.NOCO, DS);
		assertEquals(1, noco.size());
		assertEquals("noco_na_17q2", noco.get(0).getSchema());
		assertEquals("NOCO_NA", noco.get(0).getKey());
		// Two feeds were marked ingested, one for NOCO in NA and one for NOEL in EU.
		assertEquals(2, DBVendorMeta.selectFeedMeta(null, null, DS).size());
		// Looking up by schema also finds feeds that are still pending, which the ingested list
		// leaves out.
		VendorFeedMeta pending = DBVendorMeta.selectFeedMetaByVendorSchema("noco_na_17q1", SpaceKey.NA, DS);
		assertFalse(pending.isIngestSucceed());
		assertEquals("v17q1", pending.getVendorVersion());
	}

	private static VendorMeta vendor(VendorKey key, SpaceKey region, boolean full, int window) {
		VendorMeta meta = new VendorMeta();
		meta.setVendorKey(key);
		meta.setRegionKey(region);
		meta.setFull(full);
		meta.setGenerationWindow(window);
		return meta;
	}

	private static VendorFeedMeta feed(VendorKey key, SpaceKey region, String schema) {
		VendorFeedMeta meta = new VendorFeedMeta();
		meta.setVendorKey(key);
		meta.setRegionKey(region);
		meta.setSchema(schema);
		// The version is v plus the last four characters of the schema, so noco_na_17q1 gives
		// v17q1.
		meta.setVendorVersion("v" + schema.substring(schema.length() - 4));
		meta.setTag("weekly");
		meta.setFull(true);
		return meta;
	}
}
