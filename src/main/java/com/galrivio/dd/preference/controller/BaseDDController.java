/*
 * Gives controller subclasses a way to localize a response message. The response's current message
 * is treated as a message key and looked up through the injected message converter.
 */
package com.galrivio.dd.preference.controller;

import com.galrivio.ap.services.loginmodule.controller.service.ILocalizedMessageConverter;
import com.galrivio.ap.services.loginmodule.dto.ApLoginResponseDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

public abstract class BaseDDController {

	@Autowired
	private ILocalizedMessageConverter messageConvertor;

	void localizeResponse(ApLoginResponseDTO response, String locale, Object... messageArgs) {
		String localizedMessage = getLocalizedMessage(locale, response.getMessage(), messageArgs);
		// An empty or null lookup result leaves the original message in place, so the key itself
		// stays as the message when no translation comes back.
		if (!StringUtils.isEmpty(localizedMessage)) {
			response.setMessage(localizedMessage);
		}
	}

	String getLocalizedMessage(String locale, String messageKey, Object... messageArgs) {
		return messageConvertor.getLocalizedMessage(locale, messageKey, messageArgs);
	}

}
