// Plain stand-in for sign-in: the platform's part of the user and global preferences.
package com.galrivio.ap.components.loginmodule.service;

import com.galrivio.ap.components.loginmodule.service.object.ApLoginUserPreferences;
import com.galrivio.ap.components.loginmodule.settings.errors.ApLoginDataIntegrityViolationException;

import javax.management.InvalidAttributeValueException;

/**
 * The platform settings (such as "mypreferencesetting") kept in the preferences of each user and
 * in the global preferences.
 */
public interface IApLoginUserPreferencesService {

	/**
	 * @return the platform part of the global preferences, or null when there is none
	 */
	ApLoginUserPreferences getGlobalPreferences() throws InvalidAttributeValueException;

	/**
	 * @return the platform part of the user's preferences, or null when there is none
	 */
	ApLoginUserPreferences getPreferences(long userId) throws InvalidAttributeValueException;

	/**
	 * Stores platform settings (a JSON object) in the user's preferences.
	 */
	ApLoginUserPreferences createUserPreferences(String preferences, long userId)
			throws InvalidAttributeValueException;

	/**
	 * Stores platform settings (a JSON object) in the global preferences; the members given replace
	 * the ones of the same name, every other member stays.
	 */
	ApLoginUserPreferences editGlobalPreference(String preferences)
			throws InvalidAttributeValueException, ApLoginDataIntegrityViolationException;
}
