/*
 * Encrypts strings with AES under one fixed key and Base64-encodes the result, and reverses that
 * in decryptString; in both directions, any exception returns the input unchanged.
 */
package com.ralrinia.epic411.utilities;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/***************************************
 * Name: encryption
 * Purpose: AES with the app key for text kept on the server; plain values pass decryptString unchanged.
 ***************************************
*/

public class encryption {
	private static final SecretKeySpec KEY = new SecretKeySpec("Epic411.AppKey.1".getBytes(), "AES");

	private static byte[] run(int mode, byte[] input) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, KEY);
		return cipher.doFinal(input);
	}

	public static String encryptString(String value) {
		try {
			return android.util.Base64.encodeToString(run(Cipher.ENCRYPT_MODE, value.getBytes("UTF-8")), android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			return value;
		}
	}

	public static String decryptString(String value) {
		try {
			String plain = new String(run(Cipher.DECRYPT_MODE, android.util.Base64.decode(value, android.util.Base64.NO_WRAP)), "UTF-8");
			// Re-encrypting the decrypted text must give back the exact input, so a plain value
			// that happens to decode and decrypt without error is still returned as given.
			return encryptString(plain).equals(value) ? plain : value;
		} catch (Exception e) {
			return value;
		}
	}
}
