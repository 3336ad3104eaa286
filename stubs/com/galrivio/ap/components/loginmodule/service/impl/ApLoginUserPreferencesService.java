// Plain stand-in for sign-in: the platform settings kept in the Dynamic Dashboard preferences rows.
package com.galrivio.ap.components.loginmodule.service.impl;

import com.galrivio.ap.components.loginmodule.service.IApLoginUserPreferencesService;
import com.galrivio.ap.components.loginmodule.service.object.ApLoginUserPreferences;
import com.galrivio.ap.components.loginmodule.settings.errors.ApLoginDataIntegrityViolationException;
import com.galrivio.dd.preference.service.IDDUserPreferencesService;
import com.galrivio.dd.preference.service.object.DDUserPreferences;

import java.util.Arrays;
import java.util.List;

import javax.management.InvalidAttributeValueException;
import javax.persistence.EntityNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * There is one preferences store: the Dynamic Dashboard preferences (one row per user, the global
 * row has userId -99). The platform owns only the members named in {@link #PLATFORM_KEYS}; this
 * service reads and writes those and leaves every other member (dashboards, widgets ...) alone.
 */
public class ApLoginUserPreferencesService implements IApLoginUserPreferencesService {

	private static final Logger LOG = LoggerFactory.getLogger(ApLoginUserPreferencesService.class);

	/** The members of the preferences that belong to the platform. */
	public static final List<String> PLATFORM_KEYS = Arrays.asList("mypreferencesetting");

	private static final long GLOBAL_USER_ID = -99L;

	private final IDDUserPreferencesService preferencesService;

	public ApLoginUserPreferencesService(IDDUserPreferencesService preferencesService) {
		this.preferencesService = preferencesService;
	}

	@Override
	public ApLoginUserPreferences getGlobalPreferences() throws InvalidAttributeValueException {
		return platformPart(GLOBAL_USER_ID, preferencesService.getGlobalPreferences());
	}

	@Override
	public ApLoginUserPreferences getPreferences(long userId) throws InvalidAttributeValueException {
		return platformPart(userId, preferencesService.getPreferences(userId));
	}

	/**
	 * A user without a preferences row gets one from the global row when the dashboard first
	 * needs it, and that copy carries the global platform settings; so here only an existing row is
	 * changed, and null is returned when there is none.
	 */
	@Override
	public ApLoginUserPreferences createUserPreferences(String preferences, long userId)
			throws InvalidAttributeValueException {
		DDUserPreferences existing = preferencesService.getPreferences(userId);
		if (existing == null) {
			LOG.debug("User {} has no preferences row yet; it is created from the global one.", userId);
			return null;
		}
		String merged = merge(existing.getPreferences(), preferences);
		return platformPart(userId, preferencesService.editUserPreference(merged, userId));
	}

	@Override
	public ApLoginUserPreferences editGlobalPreference(String preferences)
			throws InvalidAttributeValueException, ApLoginDataIntegrityViolationException {
		DDUserPreferences global = preferencesService.getGlobalPreferences();
		if (global == null) {
			throw new EntityNotFoundException("GLOBAL_PREFERENCES_NOT_FOUND");
		}
		String merged = merge(global.getPreferences(), preferences);
		return platformPart(GLOBAL_USER_ID, preferencesService.editGlobalPreference(merged));
	}

	/**
	 * Copies every member of the given JSON object over the stored preferences.
	 */
	private static String merge(String stored, String changes) throws InvalidAttributeValueException {
		try {
			JSONObject target = stored == null || stored.trim().isEmpty() ? new JSONObject() : new JSONObject(stored);
			JSONObject source = new JSONObject(changes);
			for (String key : source.keySet()) {
				target.put(key, source.get(key));
			}
			return target.toString();
		} catch (JSONException | NullPointerException e) {
			throw new InvalidAttributeValueException("INVALID_JSON");
		}
	}

	private static ApLoginUserPreferences platformPart(long userId, DDUserPreferences preferences) {
		if (preferences == null || preferences.getPreferences() == null) {
			return null;
		}
		JSONObject all;
		try {
			all = new JSONObject(preferences.getPreferences());
		} catch (JSONException e) {
			LOG.warn("Preferences of user {} are not a JSON object", userId);
			return null;
		}
		JSONObject platform = new JSONObject();
		for (String key : PLATFORM_KEYS) {
			if (all.has(key) && !all.isNull(key)) {
				platform.put(key, all.get(key));
			}
		}
		return platform.isEmpty() ? null : new ApLoginUserPreferences(userId, platform.toString());
	}
}
