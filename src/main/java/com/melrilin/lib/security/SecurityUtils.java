package com.melrilin.lib.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Hashing helpers.
 */
public class SecurityUtils {

	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits; null for a null input.
	 */
	public static String md5(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
