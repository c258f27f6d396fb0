package com.dravodex.pelbenor.lib.core.helper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string as 32 lower-case hex digits, used for private file names, cache keys
 * and feed entry codes.
 */
public class MD5Helper {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * The text is hashed as UTF-8 so the same string gives the same name on every device.
	 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(text.getBytes("UTF-8"));
			char[] hex = new char[hash.length * 2];
			for (int i = 0; i < hash.length; i++) {
				hex[i * 2] = HEX_DIGITS[(hash[i] >> 4) & 0x0F];
				hex[i * 2 + 1] = HEX_DIGITS[hash[i] & 0x0F];
			}
			return new String(hex);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these cannot happen.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
