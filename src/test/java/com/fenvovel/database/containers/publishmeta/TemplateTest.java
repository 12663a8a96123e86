/*
 * Tests Template's digest and validity check. Templates are built from JSON with a name, source
 * PRODUCT, layer POI and any number of indicator objects.
 */
package com.fenvovel.database.containers.publishmeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovel.REST.JsonOutputUtil;

public class TemplateTest {

	private static final String POI_COUNT = "{\"name\":\"poi_count\",\"value\":\"1200\",\"type\":\"int\",\"command\":\"select count(*) from place_main\"}";
	private static final String CHAIN_COUNT = "{\"name\":\"chain_count\",\"value\":\"35\",\"type\":\"int\",\"command\":\"select count(*) from chain\"}";

	private static Template template(String name, String... indicators) {
		return JsonOutputUtil.fromJson("{\"name\":\"" + name + "\",\"source\":\"PRODUCT\",\"layer\":\"POI\",\"indicators\":["
				+ String.join(",", indicators) + "]}", Template.class);
	}

	@Test
	public void md5IgnoresIndicatorOrderButNotIndicatorValues() {
		// The digest is 32 characters long and ignores both the template name (a versus b) and the
		// order of indicators, yet it changes when one indicator value moves from 1200 to 1201.
		String md5 = template("a", POI_COUNT, CHAIN_COUNT).toMd5();
		assertEquals(md5, template("b", CHAIN_COUNT, POI_COUNT).toMd5());
		assertEquals(32, md5.length());
		assertNotEquals(md5, template("a", POI_COUNT.replace("1200", "1201"), CHAIN_COUNT).toMd5());
	}

	@Test
	public void validNeedsSourceLayerAndIndicatorsButNoProductOrRegion() {
		// A template with the same indicators but none at all fails; neither a product nor a
		// region is set in any of these cases.
		assertTrue(template("a", POI_COUNT, CHAIN_COUNT).isValid());
		assertFalse(template("a").isValid());
		// These two keep an indicator but lack the layer and then the source, and each fails on
		// its own.
		assertFalse(JsonOutputUtil.fromJson("{\"source\":\"PRODUCT\",\"indicators\":[" + POI_COUNT + "]}", Template.class).isValid());
		assertFalse(JsonOutputUtil.fromJson("{\"layer\":\"POI\",\"indicators\":[" + POI_COUNT + "]}", Template.class).isValid());
	}
}
