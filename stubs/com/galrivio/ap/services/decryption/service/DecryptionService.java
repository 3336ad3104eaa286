// Replacement for the maker's decryption service: AES with the platform key from the configuration.
package com.galrivio.ap.services.decryption.service;

import com.galrivio.ap.services.encryption.service.PlatformCipher;

import java.security.GeneralSecurityException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Product, platform and PEM keys are all the one platform key dd.encryption.key. Text encrypted
 * with another key fails with IllegalArgumentException; text that was never encrypted is handed
 * on.
 */
@Service
public class DecryptionService implements IDecryptionService {

	private static final Logger LOG = LoggerFactory.getLogger(DecryptionService.class);

	private final PlatformCipher cipher;

	public DecryptionService(@Value("${dd.encryption.key}") String platformKey) {
		this.cipher = new PlatformCipher(platformKey);
	}

	@Override
	public String decryptTextUsingProductKeys(String text) {
		return cipher.decrypt(text);
	}

	@Override
	public String decryptTextUsingPlatformKeys(String text) {
		return cipher.decrypt(text);
	}

	@Override
	public String decryptTextUsingPlatformPEMKey(String text) {
		return cipher.decrypt(text);
	}

	/**
	 * Text that is not Base64 AES with this key and vector is handed on as it is.
	 */
	@Override
	public String decryptTextUsingAES(String text, String secretKey, String initialVector) {
		if (text == null) {
			return null;
		}
		try {
			return PlatformCipher.decryptCbc(text, secretKey, initialVector);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			LOG.debug("Text is not AES-encrypted with the given key; handed on as it is: {}", e.getMessage());
			return text;
		}
	}
}
