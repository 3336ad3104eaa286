// Plain stand-in for sign-in: one member of the caller's (or the global) Dynamic Dashboard preferences.
package com.galrivio.ap.services.loginmodule.controller.service;

import com.galrivio.ap.components.loginmodule.model.ApLoginUserProfileEntity;
import com.galrivio.ap.components.loginmodule.repository.IApLoginUserProfileRepository;
import com.galrivio.ap.components.loginmodule.settings.security.IApLoginCustomUserDetailsService;
import com.galrivio.dd.preference.service.IDDUserPreferencesService;
import com.galrivio.dd.preference.service.object.DDUserPreferences;

import javax.management.InvalidAttributeValueException;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The preferences are the Dynamic Dashboard preferences rows; the caller's row is looked up by
 * the signed-in user's id, and the global row (userId -99) answers when that row lacks the member
 * or nobody is signed in.
 */
@Service
public class UserPreferenceService implements IUserPreferenceService {

	private static final Logger LOG = LoggerFactory.getLogger(UserPreferenceService.class);

	@Autowired
	private IDDUserPreferencesService preferencesService;

	@Autowired
	private IApLoginCustomUserDetailsService userDetailsService;

	@Autowired
	private IApLoginUserProfileRepository userProfileRepository;

	@Override
	public String getTableUserPreference(String key) throws InvalidAttributeValueException {
		String userName = userDetailsService.getLoggedInUserName();
		ApLoginUserProfileEntity profile = userName == null ? null : userProfileRepository.findByUsername(userName);
		if (profile != null) {
			String value = member(preferencesService.getPreferences(profile.getId()), key);
			if (value != null) {
				return value;
			}
		}
		return member(preferencesService.getGlobalPreferences(), key);
	}

	private static String member(DDUserPreferences preferences, String key) {
		if (preferences == null || preferences.getPreferences() == null || key == null) {
			return null;
		}
		try {
			JSONObject all = new JSONObject(preferences.getPreferences());
			return all.has(key) && !all.isNull(key) ? all.get(key).toString() : null;
		} catch (JSONException e) {
			LOG.warn("Preferences of user {} are not a JSON object", preferences.getUserId());
			return null;
		}
	}
}
