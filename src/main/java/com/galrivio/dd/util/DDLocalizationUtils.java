/*
 * Thin wrapper around the platform's i18n retrieve service. Each method hands the call straight
 * through and returns the message value or the message map. The overloads differ only in whether
 * they pass format arguments or a category and sub-category.
 */
package com.galrivio.dd.util;

import com.galrivio.ap.services.i18nl10n.controller.service.IApI18nL10NSickI18NRetrieveService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Localised texts of the Dynamic Dashboard's answers, read from the platform's message store. An
 * unknown key gives the key itself.
 */
@Component
public class DDLocalizationUtils {

	@Autowired
	private IApI18nL10NSickI18NRetrieveService i18nRetrieveService;

	public String getLocalizedMessage(String messageKey, String locale) {
		// The casts select the category overload rather than the varargs one, so the key is looked
		// up with no category and no sub-category.
		return getLocalizedMessage(messageKey, locale, (String) null, (String) null);
	}

	/**
	 * The arguments fill the placeholders {0}, {1} ... of the text.
	 */
	public String getLocalizedMessage(String messageKey, String locale, Object... args) {
		// Category and sub-category are passed as null, so only the global lookup applies. The
		// args fill in the placeholders.
		return i18nRetrieveService.retrieveMessage(messageKey, locale, null, null, args).getMessageValue();
	}

	/**
	 * Looks the key up in the category and sub-category first, then without them.
	 */
	public String getLocalizedMessage(String messageKey, String locale, String category, String subCategory) {
		return i18nRetrieveService.retrieveMessage(messageKey, locale, category, subCategory).getMessageValue();
	}

	/**
	 * @return every text of the sub-category, key to text
	 */
	public Map<String, String> getLocalisedMessagesForSubcategory(String locale, String category,
			String subCategory) {
		return i18nRetrieveService.retrieveMessages(locale, category, subCategory);
	}
}
