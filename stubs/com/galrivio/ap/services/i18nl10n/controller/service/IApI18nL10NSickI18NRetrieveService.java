// Replacement for the maker's i18n service: message texts by key and locale.
package com.galrivio.ap.services.i18nl10n.controller.service;

import com.galrivio.ap.services.i18nl10n.dto.ApI18nL10NMessageDTO;

import java.util.Map;

/**
 * Message texts by key, locale, and optionally category and sub-category.
 */
public interface IApI18nL10NSickI18NRetrieveService {

	/**
	 * @param category may be null or blank
	 * @param subCategory may be null or blank
	 * @param args fill the placeholders {0}, {1} ... of the text
	 * @return the message; its text is the key itself when no text is known
	 */
	ApI18nL10NMessageDTO retrieveMessage(String messageKey, String locale, String category, String subCategory,
			Object... args);

	/**
	 * @return every message of the sub-category, key to text
	 */
	Map<String, String> retrieveMessages(String locale, String category, String subCategory);
}
