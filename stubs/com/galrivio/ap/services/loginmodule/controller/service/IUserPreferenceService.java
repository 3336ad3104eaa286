// Plain stand-in for sign-in: reads one member of the caller's preferences.
package com.galrivio.ap.services.loginmodule.controller.service;

import javax.management.InvalidAttributeValueException;

/**
 * Reads members of the signed-in user's preferences.
 */
public interface IUserPreferenceService {

	/**
	 * @param key a member of the preferences, e.g. "mypreferencesetting"
	 * @return the member as JSON text from the caller's preferences, else from the global
	 *         preferences; null when neither has it
	 */
	String getTableUserPreference(String key) throws InvalidAttributeValueException;
}
