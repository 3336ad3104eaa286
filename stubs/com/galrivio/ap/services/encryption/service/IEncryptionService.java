// Replacement for the maker's encryption service.
package com.galrivio.ap.services.encryption.service;

import org.bouncycastle.openssl.EncryptionException;

/**
 * Encrypts texts with the platform key, or with an AES key and initial vector of the caller.
 */
public interface IEncryptionService {

	/**
	 * @return the text encrypted with the platform key; IDecryptionService decrypts it
	 */
	String encryptTextUsingPlatformKey(String plainText);

	/**
	 * @return the text encrypted with the platform key (the same key as above)
	 */
	String encryptTextUsingPlatformPEMKey(String plainText);

	/**
	 * @return JSON text {"secretKey": ..., "initialVector": ...} with a new random AES key and IV
	 */
	String generateAESEncryptionDetails();

	/**
	 * @return the text encrypted with the given AES key and initial vector (both Base64), Base64
	 * @throws EncryptionException when the key or initial vector is invalid
	 */
	String encryptDataUsingAESAlgorithm(String plainText, String secretKey, String initialVector)
			throws EncryptionException;
}
