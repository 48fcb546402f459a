/*
 * STAND-IN for the P2P SDK's byte utility com.utility.Convert (not served by any registry): the
 * little-endian conversions that the com.p2p message structs call.
 */
package com.utility;

public class Convert {

	/** The little-endian int in the first (up to) four bytes; a shorter array gives its bytes unsigned. */
	public static int byteArrayToInt_Little(byte[] bytes) {
		int value = 0;
		for (int i = Math.min(4, bytes.length) - 1; i >= 0; i--) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	/** The int as four little-endian bytes. */
	public static byte[] intToByteArray_Little(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}
}
