/*
 * Saves the global locale and display preferences whenever a LocaleChangeEvent arrives. The
 * event's input settings are copied into a PreferenceSettingDTO. That DTO is wrapped in a JSON
 * payload and passed to the login-user preference service. Nothing is saved unless the event
 * carries the global preference flag.
 */
package com.galrivio.dd.listener;

import com.galrivio.ap.components.loginmodule.service.IApLoginUserPreferencesService;
import com.galrivio.ap.services.settings.dto.InputAppSettingDTO;
import com.galrivio.ap.services.settings.dto.LocaleEventDTO;
import com.galrivio.ap.services.settings.dto.PreferenceSettingDTO;
import com.galrivio.ap.services.settings.service.event.LocaleChangeEvent;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
 * Application Listener for load locale change
 */
@Component
public class LocaleChangeListener implements ApplicationListener<LocaleChangeEvent> {

	public static final Logger LOG = LoggerFactory.getLogger(LocaleChangeListener.class);

	/**
	 * Holds the DTO of the most recent event and is overwritten on each call.
	 */
	private LocaleEventDTO localeEventDTO;

	@Autowired
	private IApLoginUserPreferencesService preferenceService;

	
	@Override
	public void onApplicationEvent(LocaleChangeEvent event) {
		// A null event is ignored without logging.
		if(null!=event) {
			try {
			localeEventDTO = event.getLocaleEventDTO();
			if(localeEventDTO.isGlobalPreferenceFlag()) {
				// JSONObject's bean constructor turns the DTO's getters into keys, and the result
				// is nested under "mypreferencesetting" before being sent as a string.
				preferenceService.editGlobalPreference(new JSONObject().put("mypreferencesetting",new JSONObject(propsCacheToPreferenceSettingsDTO(localeEventDTO.getInputAppSettingDTO()))).toString());
			}
			} catch(Exception e) {
				// Any failure, including a missing DTO, is logged as a warning and not rethrown to
				// the event publisher.
				LOG.warn("Exception occurred in LocaleChangeListenet.", e);
			}
		}
	}

	/**
	 * method to map propsCacheDTO to PreferenceSettinsDTO
	 * @param propsCacheDTO
	 * @return PreferenceSettingsDTO
	 */
	private PreferenceSettingDTO propsCacheToPreferenceSettingsDTO(InputAppSettingDTO propsCacheDTO) {
		// Copies seven settings in constructor order, and the last argument is always false.
		return new PreferenceSettingDTO(propsCacheDTO.getDateFormat(),
				propsCacheDTO.getTimeFormat(),
				propsCacheDTO.getUnitSystem(),
				propsCacheDTO.getLocale(),
				propsCacheDTO.getLocaleValue(),
				propsCacheDTO.getIdleTimeout(),
				propsCacheDTO.getIdleTimeoutReminder(),
				false);
	}
}
