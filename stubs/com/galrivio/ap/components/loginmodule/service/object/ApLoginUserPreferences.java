// Plain stand-in for sign-in: the platform part of a user's (or the global) preferences.
package com.galrivio.ap.components.loginmodule.service.object;

/**
 * Preferences as JSON text; userId -99 marks the global preferences.
 */
public class ApLoginUserPreferences {

	private final Long userId;
	private final String preferences;

	public ApLoginUserPreferences(Long userId, String preferences) {
		this.userId = userId;
		this.preferences = preferences;
	}

	public Long getUserId() {
		return userId;
	}

	public String getPreferences() {
		return preferences;
	}
}
