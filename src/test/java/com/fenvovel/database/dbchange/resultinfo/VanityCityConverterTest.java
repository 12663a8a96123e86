/*
 * Checks the converter on JSON result info. A richAttributes.vanityCity string becomes a
 * one-element vanityCities array, other attributes stay, and convert returns true. Info already in
 * array form, or without richAttributes, makes convert return false and is left as it was.
 */
package com.fenvovel.database.dbchange.resultinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class VanityCityConverterTest {

	private final ResultInfoConverter converter = new VanityCityConverter();

	@Test
	public void vanityCityBecomesAOneElementList() {
		JSONObject info = new JSONObject("{\"name\":\"Cafe\",\"richAttributes\":{\"vanityCity\":\"Hollywood\",\"price\":2}}");
		assertTrue(converter.convert(info));
		JSONObject rich = info.getJSONObject("richAttributes");
		assertEquals(Arrays.asList("Hollywood"), rich.getJSONArray("vanityCities").toList());
		assertFalse(rich.has("vanityCity"));
		assertEquals(2, rich.getInt("price"));
	}

	@Test
	public void infoWithoutVanityCityOrRichAttributesIsLeftAlone() {
		JSONObject converted = new JSONObject("{\"richAttributes\":{\"vanityCities\":[\"Hollywood\"]}}");
		assertFalse(converter.convert(converted));
		// The whole serialized text is compared, so any key the converter added would fail the
		// check. Each object holds only one key, so key order can't change the text.
		assertEquals("{\"richAttributes\":{\"vanityCities\":[\"Hollywood\"]}}", converted.toString());

		JSONObject plain = new JSONObject("{\"name\":\"Cafe\"}");
		assertFalse(converter.convert(plain));
		assertEquals("{\"name\":\"Cafe\"}", plain.toString());
	}
}
