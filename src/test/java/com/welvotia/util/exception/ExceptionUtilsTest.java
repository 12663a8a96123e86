/*
 * Tests that ExceptionUtils.normalizeStackTrace maps serialized traces of one fault to the same
 * text despite differing message values and shifted line numbers, and keeps different exception
 * types apart. traceOf throws through lookUp, which adds a cause, then serializes the caught
 * exception.
 */
package com.welvotia.util.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ExceptionUtilsTest {

	private static void lookUp(int id, String name, Object owner) {
		// The message holds values that vary between calls: the id, the name, the owner's default
		// toString (which includes a hash code) and a hex address. The cause repeats the name.
		// Normalizing has to strip all of them.
		throw new IllegalStateException("No row " + id + " for '" + name + "' in " + owner + " at 0x7f3a2c",
				new NumberFormatException("For input string: \"" + name + "\""));
	}

	private static String traceOf(int id, String name) {
		try {
			lookUp(id, name, new Object());
			return null;
		} catch (IllegalStateException e) {
			return ExceptionUtils.serializeExceptionToString(e);
		}
	}

	@Test
	public void twoTracesOfTheSameFaultNormalizeAlike() {
		String first = traceOf(42, "Oak St");
		// The same fault after a rebuild that moved the code down three lines.
		String second = traceOf(7, "Elm Rd");
		StringBuilder moved = new StringBuilder();
		// Matches the ":N)" ending of each frame and adds 3, so ":152)" becomes ":155)", imitating
		// the same code sitting three lines lower.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(":(\\d+)\\)").matcher(second);
		while (m.find()) {
			m.appendReplacement(moved, ":" + (Integer.parseInt(m.group(1)) + 3) + ")");
		}
		m.appendTail(moved);

		String normalized = ExceptionUtils.normalizeStackTrace(first);
		assertEquals(normalized, ExceptionUtils.normalizeStackTrace(moved.toString()));
		// Neither the id 42 nor the name may survive normalization.
		assertFalse(normalized.contains("42"));
		assertFalse(normalized.contains("Oak"));
	}

	@Test
	public void anotherFaultNormalizesDifferently() {
		String trace = traceOf(42, "Oak St");
		// replaceFirst renames only the outer exception's type and leaves the cause's text as it
		// was.
		String otherType = trace.replaceFirst("IllegalStateException", "IllegalArgumentException");
		assertNotEquals(ExceptionUtils.normalizeStackTrace(trace), ExceptionUtils.normalizeStackTrace(otherType));
	}
}
