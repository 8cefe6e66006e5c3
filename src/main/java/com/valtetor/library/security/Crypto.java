package com.valtetor.library.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with a key derived from a passphrase. The text form is Base64 of the 12-byte IV followed
 * by the sealed bytes, so decrypting anything that encrypt did not make with the same passphrase
 * throws.
 */
public class Crypto {
	private static final int IV_LENGTH = 12;
	private static final SecureRandom random = new SecureRandom();

	public static String encrypt(String key, String text) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(iv);
		byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));

		byte[] result = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
		System.arraycopy(sealed, 0, result, IV_LENGTH, sealed.length);
		return Base64.getEncoder().encodeToString(result);
	}

	public static String decrypt(String key, String text) throws Exception {
		byte[] data = Base64.getDecoder().decode(text);
		byte[] iv = Arrays.copyOf(data, IV_LENGTH);
		byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		return new String(plain, StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
