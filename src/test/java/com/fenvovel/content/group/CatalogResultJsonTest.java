/*
 * Builds a fully populated CatalogResult and checks that it round-trips through JsonOutputUtil,
 * both whole and as its extender map alone. The whole copy is compared by re-serializing it and by
 * CatalogResultMD5, so any field lost or altered on the way back fails the test.
 */
package com.fenvovel.content.group;

import static org.junit.Assert.assertEquals;

import com.fenvovel.REST.JsonOutputUtil;
import com.fenvovel.content.group.CatalogResult.ExtendedAttributeKey;
import com.fenvovel.content.product.model.TitleTriple;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class CatalogResultJsonTest {

	private static CatalogResult result() {
		CatalogResult r = new CatalogResult();
		r.setResultId(17);
		r.setPPID("9q8yyk1");
		r.setTitle("Cafe Uno");
		// Titles are parsed from JSON, one per language, and one holds an accented character, so
		// non-ASCII text must also survive the round trip.
		r.setTitles(JsonOutputUtil.fromJson("[{\"value\":\"Cafe Uno\",\"lang\":\"ENG\"},{\"value\":\"Café Uno\",\"lang\":\"SPA\"}]",
				TitleTriple[].class));
		r.setCategoryIds(Arrays.asList(9535, 7001));
		r.setPhone("+1 555 0100");
		r.setActualStreetAddress("Main St");
		r.setActualStreetAddressDN("12");
		r.setCity("San Francisco");
		r.setState("CA");
		r.setLatitude(37.77);
		r.setLongitude(-122.41);
		r.setVendorCode("NOCO");
		r.setVendorPoiId("ab-42");
		r.setVendorSchema("noco_na_17q1");
		// Extender entries are keyed by the ExtendedAttributeKey enum; the second entry is looked
		// up again later from a plain map.
		r.putAttributeToExtender(ExtendedAttributeKey.MAP_LINK, "991");
		r.putAttributeToExtender(ExtendedAttributeKey.CONTAINING_POI_ID, "ab-7");
		return r;
	}

	@Test
	public void catalogResultSurvivesJson() {
		CatalogResult r = result();
		String json = JsonOutputUtil.toString(r, CatalogResult.class);
		CatalogResult back = JsonOutputUtil.fromJson(json, CatalogResult.class);

		assertEquals(json, JsonOutputUtil.toString(back, CatalogResult.class));
		assertEquals(CatalogResultMD5.getMD5(r), CatalogResultMD5.getMD5(back));
		assertEquals(Arrays.asList(9535, 7001), back.getCategoryIds());
		assertEquals(-122.41, back.getLongitude(), 0);
		assertEquals("991", back.getExtender().get(ExtendedAttributeKey.MAP_LINK));

		// result_basic.extender holds the extender alone, read back by key name
		String column = JsonOutputUtil.toString(r.getExtender(), HashMap.class);
		// Read as a raw HashMap, the keys come back as their names rather than enum constants; a
		// size of 2 confirms no entry was dropped.
		HashMap<?, ?> read = JsonOutputUtil.fromJson(column, HashMap.class);
		assertEquals(2, read.size());
		assertEquals("ab-7", read.get(ExtendedAttributeKey.CONTAINING_POI_ID.name()));
	}
}
