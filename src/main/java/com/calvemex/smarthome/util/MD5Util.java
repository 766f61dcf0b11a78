/*
 * Turns a string into its MD5 digest as lowercase hex. The string is encoded as UTF-8, the 16-byte
 * digest is computed, and each byte is written as two hex digits.
 */
package com.calvemex.smarthome.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public class MD5Util {

	/**
	 * 字符串的MD5值，32位小写十六进制
	 */
	public static String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null str throws NullPointerException here; it is not caught.
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns a byte such as -1 into 255, which prints as "ff", and %02x pads 10
				// to "0a", so the 16 bytes always give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown unchecked, so callers need no try block.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
