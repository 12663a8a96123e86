package com.welvotia.util;

import org.apache.commons.lang.StringUtils;

/**
 * Null-safe string tests and trimming.
 */
public class StringUtil {

	public static boolean isEmpty(String s) {
		return StringUtils.isEmpty(s);
	}

	public static boolean isNotBlank(String s) {
		return StringUtils.isNotBlank(s);
	}

	public static String trim(String s) {
		return StringUtils.trim(s);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return StringUtils.equalsIgnoreCase(a, b);
	}

	/**
	 * Cuts text longer than maxLength at the last space that keeps it within maxLength (at
	 * maxLength when there is none), with "..." appended inside the limit when ellipsis is set.
	 */
	public static String trimOnWordBoundary(String text, int maxLength, boolean ellipsis) {
		if (text == null || text.length() <= maxLength) {
			return text;
		}
		String suffix = ellipsis ? "..." : "";
		String cut = text.substring(0, maxLength - suffix.length() + 1);
		int space = cut.lastIndexOf(' ');
		cut = space > 0 ? cut.substring(0, space) : cut.substring(0, cut.length() - 1);
		return cut.trim() + suffix;
	}
}
