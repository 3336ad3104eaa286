// Replacement for the maker's settings service: the application settings a user entered.
package com.galrivio.ap.services.settings.dto;

/**
 * Date and time format, unit system, locale and idle timeouts as entered in the settings.
 */
public class InputAppSettingDTO {

	private String dateFormat;
	private String timeFormat;
	private String unitSystem;
	private String locale;
	private String localeValue;
	private String idleTimeout;
	private String idleTimeoutReminder;

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public String getUnitSystem() {
		return unitSystem;
	}

	public void setUnitSystem(String unitSystem) {
		this.unitSystem = unitSystem;
	}

	/**
	 * @return the locale's name, e.g. "English"
	 */
	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	/**
	 * @return the locale's code, e.g. "en_US"
	 */
	public String getLocaleValue() {
		return localeValue;
	}

	public void setLocaleValue(String localeValue) {
		this.localeValue = localeValue;
	}

	public String getIdleTimeout() {
		return idleTimeout;
	}

	public void setIdleTimeout(String idleTimeout) {
		this.idleTimeout = idleTimeout;
	}

	public String getIdleTimeoutReminder() {
		return idleTimeoutReminder;
	}

	public void setIdleTimeoutReminder(String idleTimeoutReminder) {
		this.idleTimeoutReminder = idleTimeoutReminder;
	}
}
