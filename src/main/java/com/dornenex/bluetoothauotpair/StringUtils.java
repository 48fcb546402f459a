package com.dornenex.bluetoothauotpair;

public class StringUtils {

	/** "fe01" → {0xfe, 0x01} */
	public static byte[] hexStringToByteArray(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
