// Plain stand-in for the licence: raised when a licence does not validate.
package com.galrivio.ap.components.license.exception;

/**
 * A licence failed validation.
 */
public class LicenseValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseValidationException(String message) {
		super(message);
	}
}
