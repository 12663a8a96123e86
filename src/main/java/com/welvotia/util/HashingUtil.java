package com.welvotia.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class HashingUtil {

	/** The first 8 bytes of the MD5 digest of the UTF-8 text, as a long. */
	public static long encodeMD5(String text) {
		return ByteBuffer.wrap(md5(text)).getLong();
	}

	/** The MD5 digest of the UTF-8 text in hex. */
	public static String encodeMD5String(String text) {
		return HexFormat.of().formatHex(md5(text));
	}

	private static byte[] md5(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
