/*
 * Checks that PropUtil.toProps turns name and value pairs into tagged properties, and tests
 * isTNPOIProp on a known name, a lower-case name and null.
 */
package com.welvotia.database.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import com.welvotia.util.containers.NameValue;

public class PropUtilTest {

	@Test
	public void turnsNameValuePairsIntoTaggedProperties() {
		List<NameValue> nvs = List.of(new NameValue("title", "Joe's"), new NameValue("streetAddress1", "1 Main St"), new NameValue("images", "a.png"),
				new NameValue("Pet Policy", "No pets"), new NameValue("unknown", "dropped"), new NameValue("images", "b.png"), new NameValue("dates", "2024-05-01"));

		// The two images pairs merge into one InfoLinkSyntax property and the unknown pair is
		// dropped. A categories property with an empty list appears even though no pair names it,
		// and the output order is not the input order.
		assertEquals(List.of("title|Title|Joe's|TextSyntax|TITLE", "streetAddress1|StreetAddress1|1 Main St|TextSyntax|LOC1.ADDRESS",
				"Pet Policy|Pet Policy|No pets|TextSyntax|PET POLICY", "images|Images|[a.png, b.png]|InfoLinkSyntax|IMAGE1",
				"categories|Categories|[]|TextSyntax|DOMAIN", "dates|Date|[2024-05-01]|TextSyntax|DateTime"),
				PropUtil.toProps(nvs).stream().map(p -> p.getFieldName() + "|" + p.getFriendlyName() + "|" + p.getValue() + "|" + p.getSyntax() + "|" + p.getTagName())
						.collect(Collectors.toList()));
		assertTrue(PropUtil.isTNPOIProp("Hours"));
		assertFalse(PropUtil.isTNPOIProp("pet policy"));
		assertFalse(PropUtil.isTNPOIProp(null));
	}
}
