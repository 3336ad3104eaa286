// Replacement for the maker's i18n service: one localised message.
package com.galrivio.ap.services.i18nl10n.dto;

/**
 * A message key, the locale it was looked up for and its text.
 */
public class ApI18nL10NMessageDTO {

	private final String messageKey;
	private final String locale;
	private final String messageValue;

	public ApI18nL10NMessageDTO(String messageKey, String locale, String messageValue) {
		this.messageKey = messageKey;
		this.locale = locale;
		this.messageValue = messageValue;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public String getLocale() {
		return locale;
	}

	public String getMessageValue() {
		return messageValue;
	}
}
