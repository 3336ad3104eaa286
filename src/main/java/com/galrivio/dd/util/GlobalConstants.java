/*
 * Holds the shared strings and numbers that the dashboard server uses as JSON field names, request
 * parameter names, property keys, message codes and defaults. It also holds three lookup tables
 * keyed by the widget-type ID constants. Static blocks fill the tables once, when the class is
 * first loaded: CUSTOM_URL_FILTER_MAP gives a filter service name, hmap gives a config service
 * name, and WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP gives a short license code. Every String and int
 * field here is a static final literal, so Java treats it as a compile-time constant and copies
 * its value into each class that reads it; changing a value means recompiling those classes.
 */
package com.galrivio.dd.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds only static fields and nested enums, and the private constructor at the end blocks
 * instances, so every member is reached through the class name, for example
 * GlobalConstants.hmap.get(GlobalConstants.GAUGE_ID).
 */
public class GlobalConstants {

	// Constants to define the default polltime range
	public static final int DEFAULT_POLL_INTERVAL = 1000;
	/**
	 * Matches DEFAULT_POLL_INTERVAL if that value is read as milliseconds, since 1000 ms is 1 s;
	 * if either value changes, the other should change to match.
	 */
	public static final int DEFAULT_POLL_INTERVAL_SECONDS = 1;

	// data types
	public enum DDDataType {
		/**
		 * valueOf matches these names exactly, and name() returns them, so renaming a constant
		 * changes its text form. Inserting a constant in the middle shifts the ordinal() of every
		 * constant after it and changes the order that values() returns.
		 */
		INTEGER, FLOAT, STRING, JSON, XML
	};

	/**
	 * The same rules as for DDDataType apply. valueOf throws IllegalArgumentException for any name
	 * not listed here, and reordering changes ordinal() values.
	 */
	public enum DDPersistType {
		NEVER, ON_POLL_IF_CHANGED, ON_POLL, TEST
	}

	// -----Constants for dashboard-----

	// String constants to search the particular object in the JsonNode
	public static final String WIDGET_KEY = "widgets";
	/**
	 * JSON field names are matched case by case, so the string value decides which field is found,
	 * not the constant's name. Change a value only together with the JSON it reads.
	 */
	public static final String SERVERS_KEY = "servers";
	public static final String SETTINGS_KEY = "settings";
	public static final String NAME_KEY = "name";
	public static final String VALUE_KEY = "value";

	public static final String ID_KEY = "id";

	public static final String KEY = "key";

	public static final String IS_SELECTED_KEY = "isSelected";

	/**
	 * Holds the same text as VALUE2_KEY further down, so both constants address one field.
	 */
	public static final String VALUE_TWO_KEY = "value2";

	/**
	 * Starts with a capital letter, unlike most keys here, so a field spelled "facility" would not
	 * match it.
	 */
	public static final String FACILITY = "Facility";

	public static final String TYPE_KEY = "type";
	
	public static final String CHART_SETTINGS = "chartSettings";
	
	public static final String FLEX_CHART_SETTINGS = "flexChartSettings";

	/**
	 * The value uses the singular "Setting" even though the constant's name ends in SETTINGS. The
	 * value is what must match the JSON.
	 */
	public static final String Y_AXIS_SERIES_SETTINGS = "yAxisSeriesSetting";

	public static final String X_AXIS_SERIES_SETTINGS = "xAxisSeriesSetting";

	public static final String Y_AXIS_SETTING = "yAxisSetting";

	public static final String X_AXIS_SETTING = "xAxisSetting";
	public static final String TABLE_SETTINGS = "facilityTableSettings";

	/**
	 * Holds the same text as TRANS_FUNC_DATA_FILTERS, so either constant reads the same field.
	 */
	public static final String CUST_URL_KEY = "transFuncDataFilters";
	public static final String CUST_URL_NAME = "editorTransformFunction";

	public static final String EDITOR_TYPE = "editor";

	/**
	 * Hyphenated, unlike the camelCase keys around it, and compared as an exact type value.
	 */
	public static final String SCHEMATIC_SETTINGS_TYPE = "schematic-settings";

	public static final String MESSAGE_KEY = "message";

	public static final String URL_KEY = "url";

	public static final String SERIES_KEY = "series";
	public static final String WIDGET_DATA = "widgetData";

	public static final String DATASOURCES_FORM = "dataSourcesForm";
	public static final String DATAFILTERS_FORM = "dataFiltersForm";

	public static final String SETTINGS_FORM = "settingsForm";

	public static final String WIDGETS_TYPE_FORM = "widgetsTypeForm";

	public static final String DASHBOARD_ID = "dashboardId";
	/**
	 * Holds the same "widgetId" text as WIDGET_ID_KEY in the widget-modal group.
	 */
	public static final String WIDGET_ID = "widgetId";
	public static final String DATA_KEY = "data";

	// Widget Static Setting, ChartSettings
	public static final String WIDGET_SETIINGS_KEY = "widgetSettings";


	// Keys to identify widget License
	public static final String DD_WIDGETS_LICENSE_KEY = "DD_WIDGETS";

	/**
	 * Like the other upper-case codes in this class, its value is the same as its constant name.
	 */
	public static final String INVALID_LICENSABLE_WIDGET = "INVALID_LICENSABLE_WIDGET";

	// widget Ids
	public static final String GAUGE_ID = "S1HZofXmQ"; // SIGA
	/**
	 * From GAUGE_ID onward, the comment after each widget ID is the code that
	 * WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP gives that ID; for example, this ID maps to "EXGA". Some
	 * IDs differ from others by only one or two characters, such as GAUGE_ID and FLEX_GAUGE_ID, so
	 * copy them exactly.
	 */
	public static final String EXTENDED_GAUGE_ID = "rJeDuOUYQ"; // EXGA
	public static final String SOLID_GAUGE_ID = "S1HZfoSsS"; // DASGA
	public static final String LINE_CHART_ID = "SJEQiMmXX"; // LICH
	/**
	 * This is the only flex ID with an entry in all three maps: a chart filter service, a flex
	 * config service and a license code.
	 */
	public static final String FLEX_CHART_ID = "DAFCeJfe0"; // DAFC
	public static final String BAR_CHART_ID = "Sk14jG7Qm"; // BRCH
	public static final String TEXT_ID = "rJh4sGQQX"; // SITX
	public static final String LIVE_TEXT_ID = "S1xEk9d9X"; // LITX
	public static final String STATUS_TILE_ID = "Y3tyh5cxB"; // STTX
	public static final String TABLE_ID = "ryWrrxdIm"; // SITA
	public static final String THERMOMETER_ID = "SJyvkjPdQ"; // THGA
	public static final String PIE_CHART_ID = "rybJ4Q0Om"; // PICH
	public static final String DONUT_CHART_ID = "SkG9NvkFQ"; // DOCH
	public static final String CIRCULAR_HEAT_CHART_ID = "SkKr0ZGom"; // CHCH
	public static final String LIQUID_GAUGE_ID = "B1arOesj7"; // LFGA
	public static final String SPEEDOMETER_ID = "H16RdBojQ"; // SPGA
	public static final String POLAR_CLOCK_ID = "ryICbX1nm"; // POCL
	public static final String ANALOG_CLOCK_ID = "rkUZz4EhQ"; // ANCL
	public static final String POLAR_CHART_ID = "Hyc4s69TQ"; // POCH
	/**
	 * Shares createChartConfigService in hmap with the line and bar chart IDs, but has its own
	 * filter service, liveChartFilterCustomUrlService, in CUSTOM_URL_FILTER_MAP.
	 */
	public static final String LIVE_CHART_ID = "Sy3QxgpwE"; // LVCH
	public static final String SCHEMATIC_WIDGET_ID = "SJtnIF35V"; // SCLO
	/**
	 * Differs from SCHEMATIC_WIDGET_ID only in its last character. Only the license map has it, so
	 * hmap.get and CUSTOM_URL_FILTER_MAP.get on it return null.
	 */
	public static final String SCHEMATIC_WIDGET_ID_2D = "SJtnIF35w"; // DASC
	/**
	 * This ID, the ones below it through DLINE_CHART_WIDGET_ID, and HEATMAP_WIDGET_ID appear only
	 * in the license map. Neither service map has an entry for them, so lookups for them in those
	 * maps return null.
	 */
	public static final String PLOTTER_CHART_WIDGET_ID = "DAPLCHART"; // DAPL
	public static final String IFRAME_WIDGET_ID = "IFWTASDLFK"; // IFWT
	public static final String FORM_BUILDER_WIDGET_ID = "FMBDabcei"; // FMBD
	public static final String FORM_BUILDER_V2_WIDGET_ID = "FMBDabceiv2"; // FMBDV2
	public static final String RTSP_VIEWER_WIDGET_ID = "RTSPVIEWER"; // RTSPV
	public static final String LIVECAM_WIDGET_ID = "LVCMabcei"; // LVCM
	public static final String SEGMENT_CHART_WIDGET_ID = "dvcSGMC"; // DSEG
	public static final String BAR_CHART_BULLET_WIDGET_ID = "dvcBARBT"; // DBBT
	public static final String BAR_CHART_GROUPED_WIDGET_ID = "dvcBARGD"; // DBGD
	public static final String BAR_CHART_SINGLE_WIDGET_ID = "dvcBARSE"; // DBSE
	public static final String BAR_CHART_STACKED_WIDGET_ID = "dvcBARSD"; // DBSD
	public static final String DGAUGE_WIDGET_ID = "dvcGAUGE"; // DGAU
	public static final String DDONUT_WIDGET_ID = "dvcDONU"; // DDON
	public static final String DLINE_CHART_WIDGET_ID = "dvcLINE"; // DLIN
	/**
	 * The flex IDs from here through FLEX_PIE_CHART_ID have a config service in hmap and a license
	 * code, but no entry in CUSTOM_URL_FILTER_MAP.
	 */
	public static final String FLEX_LINE_CHART_ID = "DAFLCeJe0"; // DAFLC
	public static final String FLEX_BAR_CHART_ID = "DAFBCefe0"; // DAFBC
	public static final String FLEX_SCATTER_CHART_ID = "DAFSCeJe0"; // DAFSC
	/**
	 * Has no _ID suffix, but serves as a widget-type key in hmap and in the license map like the
	 * IDs around it.
	 */
	public static final String FLEX_AREA_CHART = "DAFACeJe0"; // DAFAC
	public static final String FLEX_GAUGE_ID = "S1HZfoXmQ"; // DAGA
	public static final String FLEX_PIE_CHART_ID = "rybJ4QPzm"; // DAPI
	public static final String HEATMAP_WIDGET_ID = "HEATMAP"; // HTMP

	// API parameters
	public static final String HISTORY_PARAM = "history";
	/**
	 * DD_PERSIST_PARAM and DD_PERSIST_FIELD differ only by the "field" ending, so a parameter
	 * match must be exact, not a prefix match.
	 */
	public static final String DD_PERSIST_PARAM = "ddpersist";
	public static final String DD_PERSIST_FIELD = "ddpersistfield";

	public static final String AGGREGATE_BY = "agby";
	public static final String AGGREGATE_FUNCTION = "agfunction";

	public static final String LOCALE_VALUE = "localeValue";
	/**
	 * A relative path, so the file that is found depends on how the caller resolves it, for
	 * example against the working directory named by USER_DIR.
	 */
	public static final String GLOBAL_SETTINGS_PROPERTY = "config/global_settings.properties";

	// Locale related constants
	public static final String SELECTED_LOCALE = "SELECTED_LOCALE";

	/**
	 * Written in the underscore form that java.util.Locale.toString() produces for English and the
	 * United States; the hyphenated language-tag form would be en-US.
	 */
	public static final String DEFAULT_LOCALE = "en_US";

	public static final String LOCALE = "locale";
	public static final String MY_PREFERENCE_SETTING = "mypreferencesetting";

	// global setting constants
	public static final String REFRESHING_TIMER_IN_SECONDS = "REFRESHING_TIMER_IN_SECONDS";
	/**
	 * A numeric default in seconds placed next to the REFRESHING_TIMER_IN_SECONDS key; 60 seconds
	 * is one minute.
	 */
	public static final int DEFAULT_TIMER_VALUE_SECONDS = 60;
	/**
	 * A text form for comparing with string fields. Boolean.parseBoolean on this value returns
	 * false, and on TRUE further down it returns true.
	 */
	public static final String FALSE = "false";

	// user preferences
	public static final String TIMEZONE = "timezone";

	// select
	public static final String SELECT = "select";
	public static final String TIME_ZONE_DATA_FILTERS = "timezoneDataFilters";

	// API Error Strings
	public static final String BAD_REQUEST = "Bad Request";

	public static final String NORMAl = "normal";
	
	// Property
	public static final String TEXT_KEY="text";
	
	public static final String UPDATED_VALUE = "updatedValue";

	// Images
	public static final String ALL = "ALL";
	/**
	 * Lower-case file extensions without a leading dot, unlike JSON_FILE_EXTENSION, which includes
	 * the dot. Compare them the same way they are written.
	 */
	public static final String JPEG = "jpeg";
	public static final String JPG = "jpg";
	public static final String PNG = "png";
	public static final String BMP = "bmp";

	// User fields
	public static final String USER_NAME = "username";
	public static final String FIRST_NAME = "firstName";
	public static final String LAST_NAME = "lastName";
	/**
	 * The value is "emailId", so a JSON field named "email" would not match it.
	 */
	public static final String EMAIL = "emailId";

	// widget modal
	public static final String WIDGET_ID_KEY = "widgetId";
	public static final String EDIT_WIDGET_FORM_KEY = "editWidgetForm";
	/**
	 * The value is "titleSettingTab", while TITLE_SETTINGS_TAB further down is "titleSettingsTab".
	 * They are two different fields, one letter apart.
	 */
	public static final String TITLE_SETTINGS_TAB_KEY = "titleSettingTab";
	public static final String TITLE_KEY = "title";
	public static final String SCHEMATIC_WIDGET_KEY = "schematicWidget";
	/**
	 * Holds the same "config" text as CONFIG further down.
	 */
	public static final String CONFIG_KEY = "config";
	public static final String SCHEMATIC_WIDGET_ID_KEY = "schematicWidgetId";

	// widgetFilter
	public static final String DASHBOARD_KEY = "dashboards";

	// clone
	public static final String DATE_CREATED_KEY = "dateCreated";
	public static final String DATE_KEY = "date";

	// API response
	public static final String CONTENT_TYPE = "contentType";
	public static final String BYTES_KEY = "bytes";

	/**
	 * The standard Java system property name, so System.getProperty(USER_DIR) returns the
	 * process's working directory.
	 */
	public static final String USER_DIR = "user.dir";

	public static final String USERS = "users";
	public static final String DATA_SETTINGS = "dataSettings";
	public static final String SCHEMATIC_SETTINGS = "schematicSettings";
	public static final String LAYOUT = "layout";
	public static final String FLEX_WIDGET = "flexWidget";
	public static final String CONFIG = "config";
	public static final String SHARED_DASHBOARDS = "sharedDashboards";
	public static final String OWNER_KEY = "owner";
	/**
	 * Holds the same "widgets" text as WIDGET_KEY at the top of the dashboard keys.
	 */
	public static final String WIDGETS_KEY = "widgets";
	public static final String DELETE_KEY = "delete";
	public static final String RENAME_KEY = "rename";
	public static final String TABS_KEY = "tabs";
	public static final String TRUE = "true";
	public static final String DATA_SERVER_ADDR = "dataServerAddr";
	public static final String AXIS_TICK_VALUE_SETTINGS = "axisTickValueSettings";
	public static final String SERIES_Y_COORDINATES = "seriesYCoordinates";
	public static final String SERIES_X_COORDINATES = "seriesXCoordinates";
	/**
	 * ddbody and ddsource share the "dd" prefix used by the persistence parameters above, and they
	 * too are compared as exact strings.
	 */
	public static final String DDBODY_KEY = "ddbody";
	public static final String DDSOURCE_KEY = "ddsource";
	public static final String SCHEMATIC_CONFIG = "schematicConfig";
	public static final String DATE_MODIFIED = "dateModified";

	/**
	 * Has one more letter than TITLE_SETTINGS_TAB_KEY; see that constant before reusing either
	 * one.
	 */
	public static final String TITLE_SETTINGS_TAB = "titleSettingsTab";
	public static final String REFRESH_FREQUENCY = "refreshFrequency";

	public static final String REFRESH_FREQUENCY_SETTINGS_TAB = "refreshFreqSettingsTab";

	public static final String COLOR = "color";
	// Constants for Tiles
	public static final String OUTLINE_COLOR = "outlineColor";
	public static final String VALUE_FONT_SIZE = "valueFontSize";
	public static final String OUTLINE_WIDTH = "outlineWidth";
	/**
	 * Plain "count", placed in the tile group but not specific to tiles, so any JSON field of that
	 * name matches.
	 */
	public static final String COUNT = "count";

	public static final String THEME_SETTINGS_TAB = "themeSettingsTab";
	public static final String THEME_KEY = "theme";

	public static final String SHOW_SMALL_TICKS_SETTINGS_TAB = "showSmallTicksSettingsTab";
	public static final String SHOW_SMALL_TICKS_KEY = "showSmallTicks";

	// Constants for Analog Clock
	public static final String ANALOG_CLOCK_CONFIG = "analogClockConfig";

	public static final String ELEMENT_SERIES = "elementSeries";

	public static final String DATA_URL = "dataUrl";

	public static final String LABEL_DISPLAY_SETTING_DATA_SETTINGS_TAB = "labelDisplaySettingDataSettingsTab";

	public static final String TOOLBAR = "toolbar";
	/**
	 * Differs from TOOLBAR only by its capital B, so the two constants read different fields.
	 */
	public static final String TOOLBAR_KEY = "toolBar";
	public static final String VISIBLE_KEY = "visible";
	public static final String COLORS_KEY = "colors";
	public static final String FORMAT = "format";
	public static final String FORMAT_UNIT_DATA_FILTERS = "formatUnitDataFilters";
	public static final String LABELS_KEY = "labels";
	public static final String LINK_URL_KEY = "linkUrl";
	public static final String IS_LINKED_KEY = "isLinked";
	public static final String INDEX_KEY = "index";

	public static final String LABEL_KEY = "label";
	public static final String DEFAULT_DASHBOARD = "defaultDashboard";
	public static final String GLOBAL_DEFAULT_DASH_KEY = "globalDefaultDash";
	public static final String GLOBAL_DEFAULT_KEY = "globalDefault";
	public static final String PERSONAL = "personal";
	public static final String SERIES_LIST_KEY = "seriesList";
	public static final String SCATTER_CHART_KEY = "scatterChart";

	public static final String DISPLAY_PERCENT_SETTINGS_TAB = "displayPercentSettingsTab";
	public static final String DISPLAY_PERCENT = "displayPercent";

	public static final String LIVE_CHART_KEY = "liveChart";

	public static final String MAX_NUM_VAL_SETTINGS_TAB = "maxNumValSettingsTab";

	public static final String MAX_NUM_VALUES = "maxNumValues";

	public static final String CHART_TYPE_SETTINGS_TAB = "chartTypeSettingsTab";
	public static final String CHART_TYPE = "chartType";
	public static final String DATA_SERVER_ID = "dataServerId";
	public static final String CUSTOM_URL = "customUrl";

	/**
	 * The "1" is part of the field name, so it does not match DATA_SOURCE_ID ("dataSourceId") in
	 * the safety-system group.
	 */
	public static final String DATA_SOURCE_ID_1 = "dataSourceId1";

	public static final String TRANS_FUNC_DATA_FILTERS = "transFuncDataFilters";
	public static final String TRANS_FUNC = "transFunc";

	public static final String FILTER_URL = "filterUrl";

	public static final String DATA_TIME_FRAMES_DATA_FILTERS_ID = "dataTimeframesDataFiltersId";

	public static final String DOMAIN_KEY = "domain";
	public static final String RANGE_KEY = "range";
	public static final String START_ANGLE = "startAngle";
	public static final String END_ANGLE = "endAngle";
	public static final String ANGLES = "angles";
	public static final String SEGMENTS = "segments";
	public static final String TICK_INTERVAL = "tickInterval";
	public static final String MIN_VALUE = "minValue";
	public static final String MAX_VALUE = "maxValue";
	public static final String VALUES = "values";
	public static final String MAX = "max";
	public static final String STEPS = "steps";
	public static final String SIZE = "size";
	/**
	 * Differs from SIZE only by its capital S, so it names a different field.
	 */
	public static final String SIZE_1 = "Size";

	public static final String TRANSITION_EASE = "transitionEase";
	public static final String RING_WIDTH = "ringWidth";

	public static final String NO_LABELS = "noLabels";
	public static final String ELEMENT_COLOR_ARRAY = "elementColorArray";
	public static final String DATA_PORTION = "dataPortion";
	public static final String LABEL_COLOR = "labelColor";
	public static final String FONT_WEIGHT = "fontWeight";
	public static final String POINTER_COLOR = "pointerColor";
	public static final String POINTER_WIDTH = "pointerWidth";
	public static final String LIQUID_GAUGE_CONFIG = "liquidGaugeConfig";

	public static final String LIVE_TEXT_CONFIG = "liveTextConfig";

	/**
	 * Not the same as "widgetSettings", the value of WIDGET_SETIINGS_KEY; the trailing 1 is part
	 * of the field name.
	 */
	public static final String WIDGET_SETTINGS_1 = "widgetSettings1";

	public static final String FOOTER_TEXT = "footerText";

	public static final String ELEMENT_FOOTER = "elementFooter";
	public static final String STATE_DATA_FILTER_ID = "stateDataFilterId";
	public static final String CITY_DATA_FILTER_ID = "cityDataFilterId";
	/**
	 * The value has a space on each side so it can be concatenated between words. For example,
	 * "Speed" + CURRENT + "Value" gives "Speed Current Value".
	 */
	public static final String CURRENT = " Current ";
	public static final String ELASTIC = "Elastic";

	public static final String CHART_TYPE_DATA_SETTINGS = "chartTypeDataSettings";

	// PiedonutChart
	public static final String SLICE_LABEL_DATA_SETTINGS = "sliceLabelDataSettings";

	public static final String SLICE_LABEL = "sliceLabel";

	public static final String POLAR_CLOCK_CONFIG = "polarClockConfig";

	// Constants associated with Polar Clock Config
	public static final String ARC_MONTH_COL = "arcMonthCol";
	/**
	 * The polar clock colour keys all follow the same "arc" + unit + "Col" pattern, and each one
	 * names its own field in the polar clock config.
	 */
	public static final String ARC_DATE_COL = "arcDateCol";
	public static final String ARC_DAY_COL = "arcDayCol";
	public static final String ARC_HR_COL = "arcHrCol";
	public static final String ARC_MIN_COL = "arcMinCol";
	public static final String ARC_SEC_COL = "arcSecCol";

	// Constants associated with safety system
	public static final String CONFIG_COMPONENTS = "configComponents";
	/**
	 * COMPONENT_ID ("componentId") and COMPONENTS_ID ("componentsId") differ by one letter and
	 * name separate fields.
	 */
	public static final String COMPONENT_ID = "componentId";
	public static final String DEFAULT_COLOR = "defaultColor";
	public static final String SYSTEM_ID = "systemId";
	public static final String DATA_SOURCE_ID = "dataSourceId";
	public static final String COMPONENTS_ID = "componentsId";

	// speedometer
	public static final String TICK_COL_MIN = "tickColMin";
	public static final String PIVOT_COL = "pivotCol";
	public static final String TICK_COL_MAJ = "tickColMaj";
	public static final String NEEDLE_COL = "needleCol";
	public static final String OUTER_EDGE_COL = "outerEdgeCol";
	public static final String TICK_SPACE_MIN_VAL = "tickSpaceMinVal";
	public static final String TICK_SPACE_MAJ_VAL = "tickSpaceMajVal";
	/**
	 * The speedometer uses "maxVal" and "minVal", while the gauge keys further up use "minValue"
	 * and "maxValue". Pick the pair that matches the widget's JSON.
	 */
	public static final String MAX_VAL = "maxVal";
	public static final String MIN_VAL = "minVal";
	public static final String GAUGE_UNITS_DATA_FILTERS = "gaugeUnitsDataFilters";

	public static final String SPEEDOMETERCONFIG = "speedometerConfig";

	// Constants for tableConfig
	public static final String BODY_CONTENT = "bodyContent";
	public static final String TABLE_CONFIG = "tableConfig";
	/**
	 * Holds the same "value2" text as VALUE_TWO_KEY near the top.
	 */
	public static final String VALUE2_KEY = "value2";
	public static final String SERIESARR = "seriesArr";
	public static final String ROW_COUNT = "rowCount";
	
	// Constants for Service onboarding
	public static final String DATA_SOURCES_KEY = "datasources";
	/**
	 * These service-onboarding keys are all lower-case with no separators, such as "mediaserver",
	 * unlike the camelCase keys elsewhere.
	 */
	public static final String MEDIA_SERVER_KEY = "mediaserver";
	public static final String REPORTS_KEY = "reports";
	
	
	// Constants for Global preferences 
	public static final String AUTHORIZATION = "Authorization";
	/**
	 * The constant above it holds the standard HTTP header name; this key is a camelCase flag
	 * field.
	 */
	public static final String IS_GLOBAL_PREFS  = "isGlobalPrefs";
	
	
	public static final String SHARED_USERS_KEY = "sharedUsers";
	
	public static final String KEYS ="keys";
	
	public static final String REQUESTS = "requests";
	
	// License handling
	
	public static final String WIDGET_TYPE_ID_KEY = "widgetTypeId";

	/**
	 * A data-filter ID key that follows the same "...DataFiltersId" pattern as
	 * DATA_TIME_FRAMES_DATA_FILTERS_ID.
	 */
	public static final String LOCATION_MENU_DATA_FILTERS_ID = "locationMenuDataFiltersId";

	public static final String NEW_TABLE_CONFIG = "newTableConfig";
	
	public static final String COMPONENTS_CONFIG = "componentsConfig";
	
	public static final String IS_ACTIVE = "isActive";
	
	public static final String IS_PUBLISHED = "isPublished";
	
	public static final String IS_SHARED = "isShared";
	
	public static final String IMG_NAME_KEY ="imgName";
	
	/**
	 * Upper-case with an underscore, unlike the camelCase image keys around it, so it is compared
	 * in that exact form.
	 */
	public static final String IMAGE_PATH = "IMAGE_PATH";
	
	public static final String COMPONENT_IMAGE = "componentImage";
	
	public static final String IMAGE_URL = "imageUrl";
	
	public static final String IMAGE_NAME = "imageName";
	
	public static final String IMG_TYPE_KEY = "imgType";
	
	/**
	 * Dotted property names; each value is the name to look up, not the setting itself. The
	 * context-path key keeps its hyphen even though the constant's name uses underscores.
	 */
	public static final String SERVER_SCHEME = "server.scheme";
	
	public static final String SERVER_PORT = "server.port";
	
	public static final String SERVER_DOMAIN_IP = "server.domain.ip";
	
	public static final String SERVER_SERVELET_CONTEXT_PATH = "server.servlet.context-path";
	
	public static final String SERVER_IMAGE_NAME = "serverImgName";
	
	public static final String SERVERS = "Servers";
	
	public static final String COM_SICK_DB="com.galrivio.dd";

	/**
	 * The dd.db group holds property names only; the database values they name are not stored in
	 * this class.
	 */
	public static final String DD_DB_PASSWORD = "dd.db.password";
	
	public static final String DD_LOGIN_DB_DATA = "dd.login.db.data";
	
	/**
	 * Begins with "login.dd", not "dd." like its neighbours, so a search by the "dd." prefix would
	 * not find it.
	 */
	public static final String DD_USER_CREATION_SCRIPT = "login.dd.user.script";
	
	public static final String DD_DB_DATA = "dd.db.data";
	
	public static final String DD_DB_USERNAME = "dd.db.username";
	
	public static final String DD_DB_URL = "dd.db.url";
	
	public static final String DD_DB_DRIVER = "dd.db.driver";
	
	public static final String DD_DATA_SOURCE_LICENSE_FEATURE = "DD_DATA_SOURCE";
	
	/**
	 * Each data-source feature below is DD_DATA_SOURCE_LICENSE_FEATURE plus "/" and a protocol
	 * name, so MQTT_LICENSE_FEATURE is "DD_DATA_SOURCE" + "/" + "mqtt". The protocol part varies
	 * in case, lower-case "http" next to upper-case "OPCUA", so comparisons must keep it exact.
	 */
	public static final String HTTP_SERVER_LICENSE_FEATURE = "DD_DATA_SOURCE/http_server";
	
	public static final String  HTTP_LICENSE_FEATURE = "DD_DATA_SOURCE/http";
	
	public static final String MQTT_LICENSE_FEATURE = "DD_DATA_SOURCE/mqtt";

	public static final String OPCUA_LICENSE_FEATURE = "DD_DATA_SOURCE/OPCUA";
	
	public static final String OPCDA_LICENSE_FEATURE = "DD_DATA_SOURCE/OPCDA";
	
	public static final String MODBUSRTU_LICENSE_FEATURE = "DD_DATA_SOURCE/MODBUSRTU";
	
	public static final String MODBUSTCP_LICENSE_FEATURE = "DD_DATA_SOURCE/MODBUSTCP";
	
	/**
	 * Named without LICENSE, but it uses the same "DD_DATA_SOURCE/" prefix as the license features
	 * above it.
	 */
	public static final String TCP_SERVER_FEATURE = "DD_DATA_SOURCE/tcp_ip";
	
	public static final String TCP_SERVER_FLEXI_SOFT_FEATURE = "DD_DATA_SOURCE/tcp_ip_flexi_soft";
	
	public static final String UNSUPPORTED_DATASOURCE_COMMUNICATION_PROTOCOL = "UNSUPPORTED_DATASOURCE_COMMUNICATION_PROTOCOL";

	public static final String UNSET_PERSONAL_HOMEPAGE_FAILED = "UNSET_PERSONAL_HOMEPAGE_FAILED";
	
	/**
	 * Like the neighbouring codes, its value is the same as its constant name.
	 */
	public static final String SUCCESSFULLY_CLONED_DASHBOARD = "SUCCESSFULLY_CLONED_DASHBOARD";
	
	public static final String DASHBOARD_NOT_FOUND = "DASHBOARD_NOT_FOUND";
	
	public static final String WIDGET_NOT_FOUND = "WIDGET_NOT_FOUND";
	
	public static final String FAILED_TO_CLONE_DASHBOARD = "FAILED_TO_CLONE_DASHBOARD";
	
	
	/**
	 * Filled by the first static block below, not here. Java runs static initializers and field
	 * initializers in the order they appear, so this declaration must stay above that block. As a
	 * HashMap, it returns null from get for an unknown or null key.
	 */
	public static final Map<String, String> CUSTOM_URL_FILTER_MAP = new HashMap<String, String>();
	
	/**
	 * Filled by the third static block below, which gives each widget-ID constant its license
	 * code.
	 */
	public static final Map<String, String> WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP = new HashMap<String, String>();
	

	
	/**
	 * The SWAGGER messages are readable text, not codes. As compile-time constants they can be
	 * used in annotation attributes, which only accept constant expressions.
	 */
	public static final String SWAGGER_BAD_REQUEST_MSG = "Request is not in correct format";
	
	public static final String SWAGGER_UNAUTHRIZED_MSG = "Unauthorized";
	
	public static final String SWAGGER_FORBIDDEN_MSG = "Accessing the resource you were trying to reach is forbidden";
	
	public static final String SWAGGER_SUCCESS_MSG = "Success";
	
	public static final String SWAGGER_NOT_FOUND_MSG = "The resource you were trying to reach is not found";
	
	public static final String SWAGGER_UNEXPECTED_MSG = "Unexpected error";
	
	public static final String SWAGGER_INTERNAL_SERVER_MSG = "Internal server error";
	

	
	  public static final String SUCCESS_RESPONSE_MESSAGE = "SUCCESS_RESPONSE_MESSAGE";

	static {
		// Adds seventeen widget IDs. Several share one service name; for example, GAUGE_ID,
		// EXTENDED_GAUGE_ID, LIQUID_GAUGE_ID and SOLID_GAUGE_ID all map to
		// "gaugeFilterCustomUrlService". A second put with an existing key replaces the earlier
		// value, so an ID listed twice keeps only its last entry.
		CUSTOM_URL_FILTER_MAP.put(GAUGE_ID, "gaugeFilterCustomUrlService");
		CUSTOM_URL_FILTER_MAP.put(EXTENDED_GAUGE_ID, "gaugeFilterCustomUrlService");
		CUSTOM_URL_FILTER_MAP.put(LIVE_TEXT_ID, "liveTextFilterCustomUrlService");
		CUSTOM_URL_FILTER_MAP.put(THERMOMETER_ID, "thermometerFilterCustomUrlService");
		CUSTOM_URL_FILTER_MAP.put(LIQUID_GAUGE_ID, "gaugeFilterCustomUrlService");
		CUSTOM_URL_FILTER_MAP.put(SPEEDOMETER_ID, "speedometerFilterCustomUrlService");
		// LINE_CHART_ID, FLEX_CHART_ID and BAR_CHART_ID share the chart filter service, and
		// PIE_CHART_ID and DONUT_CHART_ID share the pie-donut one. For example,
		// CUSTOM_URL_FILTER_MAP.get(FLEX_LINE_CHART_ID) returns null, because only FLEX_CHART_ID
		// is listed.
		CUSTOM_URL_FILTER_MAP.put(LINE_CHART_ID, "chartFilterCustomUrlService");
		CUSTOM_URL_FILTER_MAP.put(FLEX_CHART_ID, "chartFilterCustomUrlService");
		CUSTOM_URL_FILTER_MAP.put(BAR_CHART_ID, "chartFilterCustomUrlService");
		CUSTOM_URL_FILTER_MAP.put(PIE_CHART_ID, "pieDonutChartFilterCustomUrlService");
		CUSTOM_URL_FILTER_MAP.put(DONUT_CHART_ID, "pieDonutChartFilterCustomUrlService");
		CUSTOM_URL_FILTER_MAP.put(POLAR_CHART_ID, "polarChartFilterCustomUrlService");
		CUSTOM_URL_FILTER_MAP.put(TABLE_ID, "tableFilterCustomUrlService");
		CUSTOM_URL_FILTER_MAP.put(CIRCULAR_HEAT_CHART_ID, "circularHeatChartFilterCustomUrlService");
		CUSTOM_URL_FILTER_MAP.put(SCHEMATIC_WIDGET_ID, "schematicFilterCustomUrlService");
		CUSTOM_URL_FILTER_MAP.put(LIVE_CHART_ID, "liveChartFilterCustomUrlService");
		CUSTOM_URL_FILTER_MAP.put(SOLID_GAUGE_ID, "gaugeFilterCustomUrlService");
	}

	/**
	 * A ConcurrentHashMap, so hmap.get(null) throws NullPointerException where
	 * CUSTOM_URL_FILTER_MAP.get(null) would return null. Its declaration comes before the block
	 * that fills it; moving it after that block would be an illegal forward reference.
	 */
	public static final Map<String, String> hmap =
			new ConcurrentHashMap<>();

	static {

		// Adds twenty-seven widget IDs. For example, hmap.get(LIVE_CHART_ID) returns
		// "createChartConfigService", the same name as for LINE_CHART_ID and BAR_CHART_ID.
		// FLEX_GAUGE_ID gets "createExtendedGaugeServiceForFlexGauge", not the name used for
		// EXTENDED_GAUGE_ID.
		hmap.put(GAUGE_ID, "createGaugeConfigService");
		hmap.put(EXTENDED_GAUGE_ID, "createExtendedGaugeService");
		hmap.put(LINE_CHART_ID, "createChartConfigService");
		hmap.put(BAR_CHART_ID, "createChartConfigService");
		hmap.put(TEXT_ID, "createTextConfigService");
		hmap.put(LIVE_TEXT_ID, "createLiveTextConfigService");
		hmap.put(STATUS_TILE_ID, "createStatusTileConfigService");
		hmap.put(TABLE_ID, "createTableConfigService");
		hmap.put(THERMOMETER_ID, "createThermometerConfigService");
		hmap.put(PIE_CHART_ID, "createPieDonutChartConfigService");
		hmap.put(DONUT_CHART_ID, "createPieDonutChartConfigService");
		hmap.put(CIRCULAR_HEAT_CHART_ID, "createCircularHeatChartConfigService");
		hmap.put(LIQUID_GAUGE_ID, "createLiquidGaugeConfigService");
		hmap.put(SPEEDOMETER_ID, "createSpeedometerConfigService");
		hmap.put(POLAR_CLOCK_ID, "createPolarClockConfigService");
		hmap.put(ANALOG_CLOCK_ID, "createAnalogClockConfigService");
		hmap.put(POLAR_CHART_ID, "createPolarChartConfigService");
		hmap.put(LIVE_CHART_ID, "createChartConfigService");
		hmap.put(SCHEMATIC_WIDGET_ID, "createSchematicConfigService");
		hmap.put(FLEX_CHART_ID, "createFlexChartConfigService");
		// FLEX_CHART_ID and these four flex variants all resolve to the same flex chart config
		// service name.
		hmap.put(FLEX_LINE_CHART_ID, "createFlexChartConfigService");
		hmap.put(FLEX_BAR_CHART_ID, "createFlexChartConfigService");
		hmap.put(FLEX_SCATTER_CHART_ID, "createFlexChartConfigService");
		hmap.put(FLEX_AREA_CHART, "createFlexChartConfigService");
		hmap.put(FLEX_GAUGE_ID, "createExtendedGaugeServiceForFlexGauge");
		hmap.put(SOLID_GAUGE_ID, "createSolidGaugeConfigService");
		hmap.put(FLEX_PIE_CHART_ID , "createFlexPieChartConfigService");
	}
	
	static {
		
		// Adds forty-three entries, one for each widget-ID constant, and each value matches the
		// comment after that constant. For example,
		// WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.get(FORM_BUILDER_V2_WIDGET_ID) returns "FMBDV2". An
		// ID that is not listed returns null.
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(GAUGE_ID, "SIGA");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(EXTENDED_GAUGE_ID, "EXGA");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(SOLID_GAUGE_ID, "DASGA");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(LINE_CHART_ID, "LICH");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(FLEX_CHART_ID, "DAFC");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(BAR_CHART_ID, "BRCH");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(TEXT_ID, "SITX");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(LIVE_TEXT_ID, "LITX");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(STATUS_TILE_ID, "STTX");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(TABLE_ID, "SITA");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(THERMOMETER_ID, "THGA");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(PIE_CHART_ID, "PICH");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(DONUT_CHART_ID, "DOCH");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(CIRCULAR_HEAT_CHART_ID, "CHCH");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(LIQUID_GAUGE_ID, "LFGA");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(SPEEDOMETER_ID, "SPGA");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(POLAR_CLOCK_ID, "POCL");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(ANALOG_CLOCK_ID, "ANCL");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(POLAR_CHART_ID, "POCH");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(LIVE_CHART_ID, "LVCH");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(SCHEMATIC_WIDGET_ID, "SCLO");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(FLEX_LINE_CHART_ID, "DAFLC");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(FLEX_BAR_CHART_ID, "DAFBC");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(FLEX_SCATTER_CHART_ID, "DAFSC");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(FLEX_AREA_CHART, "DAFAC");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(FLEX_GAUGE_ID, "DAGA");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(FLEX_PIE_CHART_ID, "DAPI");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(SCHEMATIC_WIDGET_ID_2D, "DASC");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(PLOTTER_CHART_WIDGET_ID, "DAPL");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(IFRAME_WIDGET_ID, "IFWT");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(FORM_BUILDER_WIDGET_ID, "FMBD");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(RTSP_VIEWER_WIDGET_ID, "RTSPV");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(LIVECAM_WIDGET_ID, "LVCM");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(HEATMAP_WIDGET_ID, "HTMP");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(FORM_BUILDER_V2_WIDGET_ID, "FMBDV2");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(SEGMENT_CHART_WIDGET_ID, "DSEG");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(BAR_CHART_BULLET_WIDGET_ID, "DBBT");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(BAR_CHART_GROUPED_WIDGET_ID, "DBGD");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(BAR_CHART_SINGLE_WIDGET_ID, "DBSE");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(BAR_CHART_STACKED_WIDGET_ID, "DBSD");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(DGAUGE_WIDGET_ID, "DGAU");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(DDONUT_WIDGET_ID, "DDON");
		WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.put(DLINE_CHART_WIDGET_ID, "DLIN");
	}
	
	/**
	 * Holds the same text that four CUSTOM_URL_FILTER_MAP entries use. Those entries are written
	 * as literals, so changing this constant alone would not change them.
	 */
	private static final String GAUGE_FILTER_CUSTOM_URL_SERVICE = "gaugeFilterCustomUrlService";

	//Error messgae codes
	public static final String GLOBAL_PREF_NOT_FOUND = "dd.error.globalPrefs.notFound";
	
	/**
	 * "ResponseMessage" is a camelCase grouping name, unlike the upper-case message codes that
	 * follow it.
	 */
	public static final String DEFAULT_RESPONSE_MESSAGE_SUBCATEGORY = "ResponseMessage";
	
	/**
	 * These widget and dashboard result codes each hold their own name as their value.
	 */
	public static final String INVALID_DASHBOARD_ACCESS = "INVALID_DASHBOARD_ACCESS";
	
	public static final String WIDGET_CREATION_SUCCESS = "WIDGET_CREATION_SUCCESS";
	
	public static final String WIDGET_CREATION_FAILED = "WIDGET_CREATION_FAILED";
	
	public static final String WIDGET_DELETE_SUCCESS = "WIDGET_DELETE_SUCCESS";
	
	public static final String WIDGET_DELETE_FAILED = "WIDGET_DELETE_FAILED";
	
	public static final String WIDGET_UPDATE_SUCCESS = "WIDGET_UPDATE_SUCCESS";
	
	public static final String WIDGET_UPDATE_FAILED = "WIDGET_UPDATE_FAILED";
	
	public static final String ADD_EDIT_DELETE_DASH = "ADD_EDIT_DELETE_DASH";
	
	public static final String BACKUP_RESTORE = "BACKUP_RESTORE";
	
	/**
	 * Dotted property names for the MQTT broker address and client ID, looked up by these exact
	 * keys.
	 */
	public static final String MQTT_BROKER_URL = "mqtt.url";

	public static final String MQTT_CLIENT_ID = "mqtt.clientId";

	/**
	 * In MQTT topic filters, "#" matches all remaining topic levels and must be the last level.
	 */
	public static final String MQTT_TOPIC_WILDCARD_EXTENTION = "#";

	/**
	 * Ends with ": " so the client or payload text can be appended directly after it.
	 */
	public static final String MQTT_CLIENT_CONNECTED_MESSAGE = "MQTT Connected: ";

	public static final String MQTT_CONNECTION_LOST_MESSAGE = "Connection to MQTT Broker lost";

	public static final String MQTT_MESSAGE_RECEIVED = "MQTT Broker Message Received: ";

	// DataSource Validation
	public static final String DATASOURCE_VALIDATION_ALLOWABLE_PROTOCOLS = "HTTP,HTTP_SERVER,MQTT";
	/**
	 * Like the protocol list above it, this is one comma-separated string with no spaces.
	 * Splitting on "," gives four names here and three for the protocols.
	 */
	public static final String DATASOURCE_VALIDATION_ALLOWABLE_AUTHORIZATIONS = "OAuth2,OpenID,SOPAS,Basic";

	public static final String JSON_CONTENT_TYPE = "application/json";
	/**
	 * Includes the leading dot, so it can be checked with String.endsWith on a file name, for
	 * example "backup.json".
	 */
	public static final String JSON_FILE_EXTENSION = ".json";

	// Datasource Onboarding
	public static final String UNSUPPORTED_FILE_FORMAT_EXCEPTION = "UNSUPPORTED_FILE_FORMAT_EXCEPTION";
	/**
	 * These onboarding failure codes hold their own names as their values, as the result codes
	 * further up do.
	 */
	public static final String INVALID_JSON_FILE = "INVALID_JSON_FILE";
	
	public static final String UNSUPPORTED_FILES = "UNSUPPORTED_FILES";
	
	public static final String INVALID_DATASOURCE_LICENSE = "INVALID_DATASOURCE_LICENSE";
	
	// DataSource Connection Errors
	public static final String CONNECTION_ERROR_UNKNOWN_HOST = "unknownHostException";
	/**
	 * These connection error codes are camelCase, unlike the upper-case codes elsewhere, so they
	 * must be compared in this exact form.
	 */
	public static final String CONNECTION_ERROR_UNREACHABLE = "unreachable";
	public static final String CONNECTION_ERROR_UNEXPECTED_ERROR = "unexpectedError";

	/**
	 * Has a slash at each end so it can be placed between a base directory and a file name without
	 * adding separators. CERTIFICATE_EMPTY_PATH is just the separator.
	 */
	public static final String CERTIFICATE_RELATIVE_PATH = "/certificates/";
	public static final String CERTIFICATE_PATH = "certificate";

	public static final String CERTIFICATE_EMPTY_PATH = "/";

    /**
     * Has a space and capitals, so it is display or label text rather than a camelCase field key;
     * the same goes for DESCRIPTION.
     */
    public static final String UNIQUE_NAME = "Unique Name";

    public static final String DESCRIPTION = "Description";

    public static final String FILE = "file";
	public static final String FILE_PATH_LIST = "filePathList";

	/**
	 * The certificate messages mix readable text with upper-case codes such as
	 * ERROR_CONFIGURING_SAFETY_COMPONENT, so check which form a caller expects.
	 */
	public static final String CERTIFICATE_LOADED = "Certificate Loaded";
	public static final String ERROR_LOADING_CERTIFICATE = "Error Loading Certificate";
	public static final String INVALID_CERTIFICATE_NAME = "Invalid Certificate Name";
	public static final String DUPLICATE_CERTIFICATE = "Duplicate Certificate";
	public static final String CERTIFICATE_EXISTS = "Certificate File Already Exists";
	public static final String INVALID_FILETYPE = "Invalid File Type";

	public static final String CERTIFICATES_DELETED = "Certificate Deleted";
	public static final String ERROR_DELETING_CERTIFICATES = "Unable to delete certificates";
	public static final String ERROR_DELETING_CERTIFICATES_NOT_FOUND = "The provided name does not match any certificate.";
	public static final String CERTIFICATES_RETRIEVED = "Certificates Retrieved";
	public static final String CERTIFICATE_SUCCESSFULLY_LOADED = "Certificate Successfully Loaded";
	public static final String ERROR_RETRIEVING_CERTIFICATE = "Error Retrieving Certificate";
	public static final String ERROR_CONFIGURING_SAFETY_SYSTEM = "Error Configuring Safety System";
	public static final String ERROR_CONFIGURING_SAFETY_COMPONENT = "ERROR_CONFIGURING_SAFETY_COMPONENT";
	public static final String SAFETY_COMPONENT_CONFIG_CREATED = "SAFETY_COMPONENT_CONFIG_CREATED";
	public static final String SAFETY_COMPONENT_CONFIG_UPDATED = "SAFETY_COMPONENT_CONFIG_UPDATED";
	public static final String COMPONENT_INFO_DELETED = "COMPONENT_INFO_DELETED";
	public static final String ERROR_DELETING_COMPONENT_INFO = "ERROR_DELETING_COMPONENT_INFO";

	// Safety Component JSON Keys
	public static final String PART_NUMBER = "partNumber";
	/**
	 * These safety component field names are camelCase JSON keys; IMAGE_DATA sits next to the
	 * image keys defined further up.
	 */
	public static final String PRODUCT_FAMILY = "productFamily";
	public static final String INTERRUPT_MESSAGE = "interruptMessage";
	public static final String IMAGE_DATA = "imageData";
	public static final String NORMALLY_OPEN = "normallyOpen";
	public static final String COMPONENT_IDS_LIST = "componentIdsList";
	public static final String SYSTEM_NAME = "systemName";

	// Restore Status
	public static final String RESTORE_STATUS_SUCCESS = "RESTORE_STATUS_SUCCESS";

	/**
	 * RESTORE_STATUS_FAILURE and RESTORE_STATUS_ERROR are separate codes, so a check for one does
	 * not match the other.
	 */
	public static final String RESTORE_STATUS_FAILURE = "RESTORE_STATUS_FAILURE";

	public static final String RESTORE_STATUS_ERROR = "RESTORE_STATUS_ERROR";
	
	public static final String NODE_RED = "node-red";
	
	public static final String CERTS = "certs";
	
	public static final String RUNTIME = "runtime";
	
	/**
	 * Has a leading dot, unlike NODE_RED, so the two name different directory entries.
	 */
	public static final String DOT_NODE_RED = ".node-red";
	
	/**
	 * Dotted property names for the certificate, MQTT certificate and config directories; the
	 * directories themselves are not stored here.
	 */
	public static final String CERTIFICATE_DIRECTORY = "certificate.directory";
	
	public static final String CERTIFICATE_MQTT_DIRECTORY = "certificate.mqtt.directory";
	
	public static final String CONFIG_DIRECTORY = "config.directory";
	
	public static final String CERTIFICATE = "certificate";

	//event keys and constants
	
	public enum EventType {
		/**
		 * Includes HTTP verbs such as GET and POST and DATA alongside lifecycle actions. Adding a
		 * constant shifts the ordinal() of any placed after it.
		 */
		CREATE,UPDATE,DELETE,ACTIVATE,DEACTIVATE,LOGIN,LOGOUT,DOWNLOAD,GET,POST,DATA;		
	}
	
	public enum EventSubType {
		/**
		 * Reordering these subtypes changes ordinal() and the order values() returns, as with
		 * EventType.
		 */
		DASHBOARD,WIDGET,CONFIGURATION,LICENSE,USER,GROUP,ROLE
	}
	
	/**
	 * Holds the same text as the suffix of MQTT_LICENSE_FEATURE but is a separate constant, so
	 * changing one does not change the other.
	 */
	public static final String MQTT = "mqtt";
	
	public static final String DATE_TIME="dateTime";
	
	public static final String DS_NAME="dsName";
	
	public static final String TAG = "tag";

	public static final String KEY_VALUES = "keyValues";

	/**
	 * Holds its own name as its value, like ADD_EDIT_DELETE_DASH and BACKUP_RESTORE.
	 */
	public static final String ADD_EDIT_DELETE_COMPONENT = "ADD_EDIT_DELETE_COMPONENT";
	
	// Private constructor to prevent instantiation
	private GlobalConstants() {
	}
}
