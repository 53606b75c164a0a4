package com.melrilin.lib.security;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA keys from Base64 DER text, RSA/ECB/PKCS1Padding over UTF-8 text and SHA256withRSA
 * signatures, all as Base64 without line breaks. Each call returns null on bad input.
 */
public class RSAUtils {
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/** A Base64 PKCS#8 DER private key. */
	public static PrivateKey loadPrivateKey(String base64) {
		try {
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decodeBase64(base64)));
		} catch (Exception e) {
			return null;
		}
	}

	/** A Base64 X.509 DER public key. */
	public static PublicKey loadPublicKey(String base64) {
		try {
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodeBase64(base64)));
		} catch (Exception e) {
			return null;
		}
	}

	public static String encrypt(PublicKey key, String text) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return null;
		}
	}

	public static String decrypt(PrivateKey key, String base64) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(decodeBase64(base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	public static String createSignature(PrivateKey key, String data) {
		try {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(key);
			signature.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(signature.sign());
		} catch (Exception e) {
			return null;
		}
	}

	// tolerates line breaks and spaces, as keys kept in resources may wrap
	private static byte[] decodeBase64(String base64) {
		return Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
	}
}
