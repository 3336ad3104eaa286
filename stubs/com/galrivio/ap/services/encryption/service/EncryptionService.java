// Replacement for the maker's encryption service: AES with the platform key from the configuration.
package com.galrivio.ap.services.encryption.service;

import java.security.GeneralSecurityException;

import org.bouncycastle.openssl.EncryptionException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * The platform key is dd.encryption.key; see {@link PlatformCipher} for the formats.
 */
@Service
public class EncryptionService implements IEncryptionService {

	private final PlatformCipher cipher;

	public EncryptionService(@Value("${dd.encryption.key}") String platformKey) {
		this.cipher = new PlatformCipher(platformKey);
	}

	@Override
	public String encryptTextUsingPlatformKey(String plainText) {
		return cipher.encrypt(plainText);
	}

	@Override
	public String encryptTextUsingPlatformPEMKey(String plainText) {
		return cipher.encrypt(plainText);
	}

	@Override
	public String generateAESEncryptionDetails() {
		return new JSONObject().put("secretKey", cipher.newSecretKey())
				.put("initialVector", cipher.newInitialVector()).toString();
	}

	@Override
	public String encryptDataUsingAESAlgorithm(String plainText, String secretKey, String initialVector)
			throws EncryptionException {
		try {
			return PlatformCipher.encryptCbc(plainText, secretKey, initialVector);
		} catch (GeneralSecurityException e) {
			throw new EncryptionException("AES encryption failed: " + e.getMessage(), e);
		}
	}
}
