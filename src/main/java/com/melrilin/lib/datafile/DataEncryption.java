package com.melrilin.lib.datafile;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts bytes with AES/CBC/PKCS5Padding under the SHA-256 of the key bytes. The output is a
 * random 16-byte IV followed by the ciphertext.
 */
public class DataEncryption {

	// ////////////////////////////////////////////////////////
	// CONSTANTS DECLARATION
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	// ////////////////////////////////////////////////////////
	// VARIABLES DECLARATION
	private final SecretKeySpec keySpec;

	// ////////////////////////////////////////////////////////
	// CONSTRUCTOR
	public DataEncryption(byte[] key) {

		try {
			keySpec = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key), "AES");
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	// ////////////////////////////////////////////////////////
	// INTERFACE METHODS
	/**
	 * Returns null for null input.
	 */
	public byte[] encrypt(byte[] data) {

		if (data == null) return null;
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
			byte[] enc = cipher.doFinal(data);
			byte[] out = new byte[IV_LENGTH + enc.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(enc, 0, out, IV_LENGTH, enc.length);
			return out;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Returns null for null, short or undecryptable input.
	 */
	public byte[] decrypt(byte[] data) {

		if (data == null || data.length <= IV_LENGTH) return null;
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(data, 0, IV_LENGTH));
			return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		} catch (Exception ex) {
			return null;
		}
	}
}
