// Replacement for the maker's decryption service.
package com.galrivio.ap.services.decryption.service;

/**
 * Decrypts what IEncryptionService encrypted. Text that was never encrypted is handed on as it
 * is.
 */
public interface IDecryptionService {

	String decryptTextUsingProductKeys(String text);

	String decryptTextUsingPlatformKeys(String text);

	String decryptTextUsingPlatformPEMKey(String text);

	/**
	 * @param secretKey the AES key, Base64
	 * @param initialVector the initial vector, Base64
	 */
	String decryptTextUsingAES(String text, String secretKey, String initialVector);
}
