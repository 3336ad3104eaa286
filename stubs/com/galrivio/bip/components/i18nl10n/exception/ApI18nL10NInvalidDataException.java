// Replacement for the maker's i18n library: raised for invalid localisation data.
package com.galrivio.bip.components.i18nl10n.exception;

/**
 * Localisation data (a locale or a message key) is invalid.
 */
public class ApI18nL10NInvalidDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApI18nL10NInvalidDataException(String message) {
		super(message);
	}
}
