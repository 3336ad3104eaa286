/*
 * Constant key names for the license feature JSON. LicenseProductUtil uses them as top-level keys
 * when it fills in missing defaults, and uses ENABLED both as the first sub-key of each grouped
 * feature object and as the flag read inside a nested feature object.
 */
package com.galrivio.dd.util;

public class LicenseFeatures {
	public static final String ENABLED = "ENABLED";
	public static final String CAN_EDIT_MY_PREFERENCE_SETTINGS = "CAN_EDIT_MY_PREFERENCE_SETTINGS";
	public static final String HISTORIAN = "HISTORIAN";
	public static final String CONFIG_LICENSE = "CONFIG_LICENSE";
	public static final String DOWNLOAD_LOG_FILES = "DOWNLOAD_LOG_FILES";
	public static final String DD_WIDGETS_RESIZEABLE = "DD_WIDGETS_RESIZEABLE";
	public static final String DD_WIDGETS_MOVEABLE = "DD_WIDGETS_MOVEABLE";
	public static final String DD_ACCESS_RESTRICTED = "DD_ACCESS_RESTRICTED";
	public static final String MAX_DASH_SHARED = "MAX_DASH_SHARED";
	public static final String MAX_DASH_PER_USER = "MAX_DASH_PER_USER";
	public static final String SHARE_DASH_ALL = "SHARE_DASH_ALL";
	public static final String SHARE_DASH_USERS = "SHARE_DASH_USERS";
	public static final String SET_PERSONAL_HOME_DASH = "SET_PERSONAL_HOME_DASH";
	public static final String DD_DS_FIXED = "DD_DS_FIXED";
	public static final String DD_DS_CUSTOM = "DD_DS_CUSTOM";
	public static final String ADD_EDIT_DELETE_DASH = "ADD_EDIT_DELETE_DASH";
	public static final String EDIT_I18N = "EDIT_I18N";
	public static final String APP_SETTING = "APP_SETTING";
	public static final String CONFIG_AUTHENTICATION = "CONFIG_AUTHENTICATION";

	/**
	 * After migration these four keys each hold a nested object that maps sub-feature names to
	 * booleans, not a single boolean.
	 */
	public static final String DD_DATA_SOURCE = "DD_DATA_SOURCE";
	public static final String DD_CONFIGURE_URL = "DD_CONFIGURE_URL";
	public static final String DD_WIDGETS = "DD_WIDGETS";
	public static final String DD_WIDGET_GROUPS = "DD_WIDGET_GROUPS";

	/**
	 * Numeric limits placed inside the DD_DATA_SOURCE object, each defaulting to 20 when that
	 * object lacks them.
	 */
	public static final String DATA_SOURCE_LIMIT = "DATA_SOURCE_LIMIT";
	public static final String PERSIST_VALRIABLES_LIMIT = "PERSIST_VALRIABLES_LIMIT";

	/**
	 * Holds the array of default dashboard ids computed for the current license.
	 */
	public static final String DASHBOARD_IDS = "DASHBOARD_IDS";
}
