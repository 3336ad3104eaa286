// Plain stand-in for sign-in: localised message texts for the login module's answers.
package com.galrivio.ap.services.loginmodule.controller.service;

/**
 * Turns message keys into texts of a locale.
 */
public interface ILocalizedMessageConverter {

	/**
	 * @return the text of the key in the locale with the placeholders filled; the key when no text
	 *         is known
	 */
	String getLocalizedMessage(String locale, String messageKey, Object... args);
}
