package com.tormerix.utils;

/**
 * BER-TLV helpers for the EMV parameter files.
 */
public class AppUtil {

	/**
	 * Parses the TLV header at offset: a tag of 1 to 3 bytes (97, 9F06, DF8119) and a length of 1 to
	 * 3 bytes (xx, 81 xx, 82 xx xx). Returns {tag, value offset, value length}, or null when the
	 * header is malformed or runs past the data.
	 */
	public static int[] TLVParse_new(byte[] src, int offset) {
		int i = offset;
		if (i >= src.length) {
			return null;
		}
		int tag = src[i++] & 0xFF;
		if ((tag & 0x1F) == 0x1F) {
			do {
				if (i >= src.length || i - offset == 3) {
					return null;
				}
				tag = (tag << 8) | (src[i] & 0xFF);
			} while ((src[i++] & 0x80) != 0);
		}
		if (i >= src.length) {
			return null;
		}
		int len = src[i++] & 0xFF;
		if (len > 0x80) {
			int count = len - 0x80;
			if (count > 2 || i + count > src.length) {
				return null;
			}
			len = 0;
			for (int k = 0; k < count; k++) {
				len = (len << 8) | (src[i++] & 0xFF);
			}
		} else if (len == 0x80) {
			return null;
		}
		return new int[] {tag, i, len};
	}

	/**
	 * TLVParse_new as shorts: a tag such as 9F06 becomes the negative short (short) 0x9F06, and an
	 * offset or length above 32767 turns negative.
	 */
	public static short[] TLVParse(byte[] src, int offset) {
		int[] info = TLVParse_new(src, offset);
		if (info == null) {
			return null;
		}
		return new short[] {(short) info[0], (short) info[1], (short) info[2]};
	}

	/** The two bytes of value, high byte first. */
	public static byte[] shortToByte2(short value) {
		return new byte[] {(byte) (value >> 8), (byte) value};
	}
}
