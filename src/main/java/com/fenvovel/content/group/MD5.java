/*
 * Hashes text to an MD5 hex string for change fingerprints.
 */
package com.fenvovel.content.group;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * The MD5 of the text's UTF-8 bytes as 32 upper-case hex characters.
	 */
	public static String md5HashToCharacters(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// %02X prints each signed byte as two hex digits, e.g. -1 as FF and 10 as 0A, so
				// the result is always 32 characters.
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
