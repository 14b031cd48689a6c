package com.tormerix.utils;

public class StringUtil {

	/** Upper-case hex, two characters a byte. */
	public static String toHexString(byte[] data) {
		return toHexString(data, false);
	}

	/** Upper-case hex, two characters a byte, with a space between bytes when spaced is true. */
	public static String toHexString(byte[] data, boolean spaced) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			if (spaced && sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
		}
		return sb.toString();
	}
}
