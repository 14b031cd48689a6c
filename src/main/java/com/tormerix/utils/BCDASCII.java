package com.tormerix.utils;

import java.util.Arrays;

/**
 * Packs ASCII hex characters into BCD bytes, two characters a byte.
 */
public class BCDASCII {

	/**
	 * Packs len characters of ascii from offset into des from desOffset. An odd count takes a 0
	 * nibble: before the first character when rightAlign is true, after the last when false.
	 */
	public static void fromASCIIToBCD(byte[] ascii, int offset, int len, byte[] des, int desOffset, boolean rightAlign) {
		int pad = (len % 2 == 1 && rightAlign) ? 1 : 0;
		for (int k = 0; k < len; k++) {
			int nibble = Character.digit(ascii[offset + k], 16) & 0xF;
			int pos = k + pad;
			if (pos % 2 == 0) {
				des[desOffset + pos / 2] = (byte) (nibble << 4);
			} else {
				des[desOffset + pos / 2] |= (byte) nibble;
			}
		}
	}

	/** As above, into a new array of (len + 1) / 2 bytes. Example: 9 characters give 5 bytes. */
	public static byte[] fromASCIIToBCD(byte[] ascii, int offset, int len, boolean rightAlign) {
		byte[] des = new byte[(len + 1) / 2];
		fromASCIIToBCD(ascii, offset, len, des, 0, rightAlign);
		return des;
	}

	/** The first len bytes as upper-case hex. */
	public static String bytesToHexString(byte[] src, int len) {
		return StringUtil.toHexString(Arrays.copyOf(src, len));
	}
}
