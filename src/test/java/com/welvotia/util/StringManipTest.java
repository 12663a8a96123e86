package com.welvotia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringManipTest {

	@Test
	public void properCasesEachWord() {
		assertEquals("123 Main Street", StringManip.toCamelCase("123 MAIN street"));
		assertEquals("New York", StringManip.toCamelCase("new YORK"));
		assertNull(StringManip.toCamelCase(null));
	}

	@Test
	public void markupIsStrippedEncodedAndDecoded() {
		assertEquals("Bold and plain", StringManip.stripHTML("<b class=\"x\">Bold</b> and <br/>plain"));
		String text = "Fish & Chips <\"Joe's\">";
		String encoded = StringManip.HTMLEncode(text);
		assertEquals("Fish &amp; Chips &lt;&quot;Joe&#39;s&quot;&gt;", encoded);
		assertEquals(text, StringManip.HTMLDecode(encoded));
		assertEquals("caf\u00e9 \u2013 it's", StringManip.replaceHTMLEntityCodes("caf&eacute; &#8211; it&#39;s"));
	}

	@Test
	public void onlyCharactersXmlAllowsAreKept() {
		String emoji = new String(Character.toChars(0x1F600));
		assertEquals("a\tb\nc" + emoji, StringManip.stripNonValidXMLCharacters("a\u0000\tb\u0001\n\uFFFEc\uD800" + emoji));
		assertEquals("ab", StringManip.scrubNullCharactersForPostGres("a\u0000b"));
	}

	@Test
	public void tagNamesHostsAndLists() {
		assertEquals("IMAGE", StringManip.getRootTagName("IMAGE12"));
		assertEquals("CATEGORY", StringManip.getRootTagName("CATEGORY"));
		assertEquals("www.site.example", StringManip.getHostFromUrl("http://www.site.example/a/b?c=1"));
		assertNull(StringManip.getHostFromUrl("not a url"));
		assertEquals("a,b", StringManip.collectionToString(new java.util.TreeSet<>(java.util.Arrays.asList("b", "a")), ","));
	}
}
