/*
 * Converts raw byte arrays into 16-bit values through one shared instance from getInstance(); the
 * class has no field besides that instance, so each call depends only on its arguments.
 */
package com.norretia.device;

/**
 * Turns the byte payloads of the speaker's custom commands into numbers.
 */
public class BytesTransUtil {

	private static final BytesTransUtil INSTANCE = new BytesTransUtil();

	private BytesTransUtil() {
	}

	public static BytesTransUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads consecutive two-byte shorts, high byte first when bigEndian is true, low byte first
	 * otherwise; an odd last byte is dropped.
	 */
	public short[] getShortArray(byte[] bytes, boolean bigEndian) {
		// Integer division drops an odd last byte: five bytes give two shorts, and fewer than two
		// bytes give an empty array.
		short[] result = new short[bytes.length / 2];
		for (int i = 0; i < result.length; i++) {
			// Masking with 0xFF keeps a negative byte such as 0x80 at 128; without it, sign
			// extension would fill the upper bits and spoil the OR.
			int first = bytes[2 * i] & 0xFF;
			int second = bytes[2 * i + 1] & 0xFF;
			// Example: bytes 0x01, 0x02 give 0x0102 = 258 when bigEndian and 0x0201 = 513
			// otherwise; a pair 0xFF, 0xFF casts to -1.
			result[i] = (short) (bigEndian ? (first << 8) | second : (second << 8) | first);
		}
		return result;
	}
}
