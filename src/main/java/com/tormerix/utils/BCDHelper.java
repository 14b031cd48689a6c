package com.tormerix.utils;

import java.util.Arrays;

/**
 * BCD and hex conversions.
 */
public class BCDHelper {

	/** The first len bytes as spaced hex, for the log. Example: "9F 06 05". */
	public static String hex2DebugHexString(byte[] src, int len) {
		return StringUtil.toHexString(Arrays.copyOf(src, len), true);
	}

	/** BCD digits as a string. Example: 00 00 00 01 00 00 gives "000000010000". */
	public static String bcdToString(byte[] src, int offset, int len) {
		return StringUtil.toHexString(Arrays.copyOfRange(src, offset, offset + len));
	}

	/** Packs the first len hex characters of str, two a byte. Example: "A000000333" gives 5 bytes. */
	public static byte[] stringToBcd(String str, int len) {
		byte[] ascii = str.substring(0, len).getBytes();
		return BCDASCII.fromASCIIToBCD(ascii, 0, ascii.length, false);
	}
}
