package com.valtetor.library.crypto;

import com.valtetor.library.security.Crypto;

/**
 * Decrypts the question bank's texts, which are sealed with the same scheme as the secure settings.
 */
public class StringCipher {
	public static String decrypt(String key, String text) throws Exception {
		return Crypto.decrypt(key, text);
	}
}
