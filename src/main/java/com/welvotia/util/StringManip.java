package com.welvotia.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;

/**
 * Text conversions for markup, XML and the database. All of them give null for null.
 */
public class StringManip {

	private static final Pattern TAG = Pattern.compile("<[^>]*>");
	private static final Pattern TRAILING_DIGITS = Pattern.compile("\\d+$");

	/** Each space-separated word with a capital first letter and the rest lower case. */
	public static String toCamelCase(String s) {
		return WordUtils.capitalizeFully(s);
	}

	/** The text without its markup tags. */
	public static String stripHTML(String s) {
		return s == null ? null : TAG.matcher(s).replaceAll("");
	}

	/**
	 * Escapes the text for an XML or HTML element: &, <, >, quotes and non-ASCII characters,
	 * the apostrophe as &#39; (HTML knows no &apos;).
	 */
	public static String HTMLEncode(String s) {
		return s == null ? null : StringEscapeUtils.escapeXml(s).replace("&apos;", "&#39;");
	}

	/** Turns named and numeric HTML entities back into their characters. */
	public static String HTMLDecode(String s) {
		return StringEscapeUtils.unescapeHtml(s);
	}

	/** As HTMLDecode: entity codes such as &amp;amp; or &amp;#39; become their characters. */
	public static String replaceHTMLEntityCodes(String s) {
		return HTMLDecode(s);
	}

	/** Drops the characters XML 1.0 does not allow (control characters, lone surrogates, ...). */
	public static String stripNonValidXMLCharacters(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		s.codePoints().filter(c -> c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
				|| (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF)).forEach(sb::appendCodePoint);
		return sb.toString();
	}

	/** PostgreSQL text cannot hold NUL characters: they are removed. */
	public static String scrubNullCharactersForPostGres(String s) {
		return s == null ? null : s.replace("\u0000", "");
	}

	/** The tag name without its trailing number: IMAGE1 gives IMAGE. */
	public static String getRootTagName(String tagName) {
		return tagName == null ? null : TRAILING_DIGITS.matcher(tagName).replaceFirst("");
	}

	/** The host of the URL, or null when it is not a URL. */
	public static String getHostFromUrl(String url) {
		try {
			return new URL(url).getHost();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/** The elements joined by the separator. */
	public static String collectionToString(Collection<?> c, String separator) {
		return StringUtils.join(c, separator);
	}
}
