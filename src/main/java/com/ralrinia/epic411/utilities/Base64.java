package com.ralrinia.epic411.utilities;

/***************************************
 * Name: Base64
 * Purpose: Base64 text of bytes, one line, for the server.
 ***************************************
*/

public class Base64 {
	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
