package com.melrilin.lib.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text to Base64 and back: AES/CBC/PKCS5Padding under the MD5 of the key bytes, with a
 * random 16-byte IV stored in front of the ciphertext. The text is taken as UTF-8.
 */
public class StringEncryption {

	// ////////////////////////////////////////////////////////
	// CONSTANTS DECLARATION
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	// ////////////////////////////////////////////////////////
	// VARIABLES DECLARATION
	private final SecretKeySpec keySpec;

	private final SecureRandom random = new SecureRandom();

	// ////////////////////////////////////////////////////////
	// CONSTRUCTOR
	public StringEncryption(byte[] key) {

		try {
			keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key), "AES");
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Uses the UTF-8 bytes of the string as the key.
	 */
	public StringEncryption(String key) {

		this(key.getBytes(StandardCharsets.UTF_8));
	}

	// ////////////////////////////////////////////////////////
	// INTERFACE METHODS
	/**
	 * Returns null for null input.
	 */
	public String encrypt(String text) {

		if (text == null) return null;
		try {
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
			byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[IV_LENGTH + data.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(data, 0, out, IV_LENGTH, data.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Returns null for null input and for text that is not Base64 of data made by encrypt under
	 * the same key.
	 */
	public String decrypt(String text) {

		if (text == null) return null;
		try {
			byte[] in = Base64.getDecoder().decode(text);
			if (in.length <= IV_LENGTH) return null;
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(in, 0, IV_LENGTH));
			return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			return null;
		}
	}
}
