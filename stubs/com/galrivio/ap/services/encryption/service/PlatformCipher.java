// Replacement for the maker's encryption library: the AES work shared by encryption and decryption.
package com.galrivio.ap.services.encryption.service;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Platform-key texts are AES-256/GCM with a random nonce, written as
 * {@code ENC(base64(nonce + ciphertext))}; the key is the SHA-256 of the configured secret. Text
 * without that form was never encrypted and is handed on as it is. Texts encrypted with a given
 * key and initial vector are AES/CBC/PKCS5Padding in Base64.
 */
public final class PlatformCipher {

	static final String PREFIX = "ENC(";
	static final String SUFFIX = ")";
	private static final int NONCE_LENGTH = 12;
	private static final int TAG_BITS = 128;

	private final SecretKeySpec platformKey;
	private final SecureRandom random = new SecureRandom();

	public PlatformCipher(String secret) {
		if (secret == null || secret.isEmpty()) {
			throw new IllegalArgumentException("The platform encryption key (dd.encryption.key) is not set");
		}
		try {
			byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
			this.platformKey = new SecretKeySpec(key, "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("SHA-256 is not available", e);
		}
	}

	public String encrypt(String plainText) {
		if (plainText == null) {
			return null;
		}
		try {
			byte[] nonce = randomBytes(NONCE_LENGTH);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, platformKey, new GCMParameterSpec(TAG_BITS, nonce));
			byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
			byte[] out = ByteBuffer.allocate(nonce.length + sealed.length).put(nonce).put(sealed).array();
			return PREFIX + Base64.getEncoder().encodeToString(out) + SUFFIX;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Encryption failed", e);
		}
	}

	/**
	 * @throws IllegalArgumentException when the text is encrypted but not with this key
	 */
	public String decrypt(String text) {
		if (!isEncrypted(text)) {
			return text;
		}
		try {
			byte[] in = Base64.getDecoder().decode(text.substring(PREFIX.length(), text.length() - SUFFIX.length()));
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, platformKey, new GCMParameterSpec(TAG_BITS, in, 0, NONCE_LENGTH));
			return new String(cipher.doFinal(in, NONCE_LENGTH, in.length - NONCE_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IllegalArgumentException("The text cannot be decrypted with the platform key", e);
		}
	}

	public static boolean isEncrypted(String text) {
		return text != null && text.startsWith(PREFIX) && text.endsWith(SUFFIX)
				&& text.length() > PREFIX.length() + SUFFIX.length();
	}

	/**
	 * @return a new random AES-256 key, Base64
	 */
	public String newSecretKey() {
		return Base64.getEncoder().encodeToString(randomBytes(32));
	}

	/**
	 * @return a new random initial vector, Base64
	 */
	public String newInitialVector() {
		return Base64.getEncoder().encodeToString(randomBytes(16));
	}

	public static String encryptCbc(String plainText, String secretKey, String initialVector)
			throws GeneralSecurityException {
		Cipher cipher = cbc(Cipher.ENCRYPT_MODE, secretKey, initialVector);
		return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decryptCbc(String cipherText, String secretKey, String initialVector)
			throws GeneralSecurityException {
		Cipher cipher = cbc(Cipher.DECRYPT_MODE, secretKey, initialVector);
		return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.trim())), StandardCharsets.UTF_8);
	}

	private static Cipher cbc(int mode, String secretKey, String initialVector) throws GeneralSecurityException {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(Base64.getDecoder().decode(secretKey), "AES"),
					new IvParameterSpec(Base64.getDecoder().decode(initialVector)));
			return cipher;
		} catch (IllegalArgumentException | NullPointerException e) {
			throw new GeneralSecurityException("Invalid AES key or initial vector", e);
		}
	}

	private byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return bytes;
	}
}
