package com.welnomex.tool;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES（DESede/ECB/PKCS5Padding）加解密，密钥为登录时服务器下发的 key，密文以 Base64 传输
 */
public class ThreeDesTools {

	private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

	private static SecretKeySpec keySpec(String key) throws Exception {
		return new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 24), "DESede");
	}

	public static String encryptMode(String key, String plain) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")),
					Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decryptMode(String key, String cipherText) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
			return new String(cipher.doFinal(Base64.decode(cipherText,
					Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
