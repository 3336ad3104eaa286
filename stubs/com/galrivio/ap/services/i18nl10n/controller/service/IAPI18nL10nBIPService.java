// Replacement for the maker's i18n service: the locales the program offers.
package com.galrivio.ap.services.i18nl10n.controller.service;

import java.util.List;
import java.util.Map;

/**
 * The supported locales, e.g. en_US (English) and de_DE (Deutsch).
 */
public interface IAPI18nL10nBIPService {

	/**
	 * @return the locale codes, e.g. "en_US"
	 */
	List<String> retrieveLocales();

	/**
	 * @return locale code to the locale's own name, in the configured order
	 */
	Map<String, String> retrieveLocaleMap();
}
