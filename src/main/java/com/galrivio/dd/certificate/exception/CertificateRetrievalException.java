/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.galrivio.dd.certificate.exception;

public class CertificateRetrievalException extends Exception {

	public CertificateRetrievalException(String message) {
		super(message);
	}

}
