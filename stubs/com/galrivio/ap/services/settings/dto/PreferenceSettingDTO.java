// Replacement for the maker's settings service: the settings as stored in the preferences ("mypreferencesetting").
package com.galrivio.ap.services.settings.dto;

/**
 * The member "mypreferencesetting" of the preferences; its JSON form has one member per getter.
 */
public class PreferenceSettingDTO {

	private final String dateFormat;
	private final String timeFormat;
	private final String unitSystem;
	private final String locale;
	private final String localeValue;
	private final String idleTimeout;
	private final String idleTimeoutReminder;
	private final boolean globalPreferenceFlag;

	public PreferenceSettingDTO(String dateFormat, String timeFormat, String unitSystem, String locale,
			String localeValue, String idleTimeout, String idleTimeoutReminder, boolean globalPreferenceFlag) {
		this.dateFormat = dateFormat;
		this.timeFormat = timeFormat;
		this.unitSystem = unitSystem;
		this.locale = locale;
		this.localeValue = localeValue;
		this.idleTimeout = idleTimeout;
		this.idleTimeoutReminder = idleTimeoutReminder;
		this.globalPreferenceFlag = globalPreferenceFlag;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public String getUnitSystem() {
		return unitSystem;
	}

	public String getLocale() {
		return locale;
	}

	public String getLocaleValue() {
		return localeValue;
	}

	public String getIdleTimeout() {
		return idleTimeout;
	}

	public String getIdleTimeoutReminder() {
		return idleTimeoutReminder;
	}

	public boolean isGlobalPreferenceFlag() {
		return globalPreferenceFlag;
	}
}
