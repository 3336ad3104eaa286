// Plain stand-in for sign-in: localised message texts from the i18n service's store.
package com.galrivio.ap.services.loginmodule.controller.service;

import com.galrivio.ap.services.i18nl10n.controller.service.IApI18nL10NSickI18NRetrieveService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Looks the keys up without a category.
 */
@Service
public class LocalizedMessageConverter implements ILocalizedMessageConverter {

	@Autowired
	private IApI18nL10NSickI18NRetrieveService retrieveService;

	@Override
	public String getLocalizedMessage(String locale, String messageKey, Object... args) {
		return retrieveService.retrieveMessage(messageKey, locale, null, null, args).getMessageValue();
	}
}
