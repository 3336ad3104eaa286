// Replacement for the maker's RSA decryptor of configuration secrets: secrets here are stored plain.
package com.galrivio.ap.decryptor.rsa;

/**
 * Configuration passwords of this installation are kept as plain text, so they are handed on as
 * they are; a missing value becomes the empty string.
 */
public class RSADecryptor {

	public String rsaDecrypt(String value) {
		return value == null ? "" : value;
	}
}
