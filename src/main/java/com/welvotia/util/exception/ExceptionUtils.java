package com.welvotia.util.exception;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Pattern;

public class ExceptionUtils {

	private static final Pattern LINE_NUMBER = Pattern.compile(":\\d+\\)");
	private static final Pattern GENERATED = Pattern.compile("(Lambda\\$|Accessor|Proxy)\\d+");
	private static final Pattern HEX = Pattern.compile("0x[0-9a-fA-F]+");
	private static final Pattern HASH_CODE = Pattern.compile("@[0-9a-fA-F]+\\b");
	private static final Pattern QUOTED = Pattern.compile("\"[^\"]*\"|(?<!\\w)'[^']*'");
	private static final Pattern NUMBER = Pattern.compile("\\b\\d+(?:[.,:]\\d+)*\\b");

	/** The exception's stack trace as printed, causes included. */
	public static String serializeExceptionToString(Exception e) {
		StringWriter out = new StringWriter();
		e.printStackTrace(new PrintWriter(out));
		return out.toString();
	}

	/**
	 * The trace without what differs between two traces of the same fault: line numbers, numbered
	 * generated classes (lambdas, accessors, proxies), addresses and hash codes in frames, and the
	 * quoted strings, numbers, addresses and hash codes in messages (also "... n more").
	 * Lines are joined with \n and trailing blanks dropped.
	 */
	public static String normalizeStackTrace(String stackTrace) {
		if (stackTrace == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String line : stackTrace.split("\\R")) {
			if (line.trim().startsWith("at ")) {
				line = LINE_NUMBER.matcher(line).replaceAll(")");
				line = GENERATED.matcher(line).replaceAll("$1");
				line = HEX.matcher(line).replaceAll("0x");
				line = HASH_CODE.matcher(line).replaceAll("@");
			} else {
				line = QUOTED.matcher(line).replaceAll("?");
				line = HEX.matcher(line).replaceAll("?");
				line = HASH_CODE.matcher(line).replaceAll("@");
				line = NUMBER.matcher(line).replaceAll("#");
			}
			sb.append(line.replaceAll("\\s+$", "")).append('\n');
		}
		return sb.toString().trim();
	}
}
