/*
 * Fills in default dynamic-dashboard features on the loaded license and writes the result back
 * through the license service. migrateLicense acts only when a license exists and its first
 * product name is in FV_PRODUCT_NAME. It first rebuilds the static DEFAULT_DASHBOARD_IDs set from
 * flags under the "features" object of the full feature JSON, then calls migrateFeatures, which
 * adds any missing top-level defaults, turns boolean group features into objects of sub-flags,
 * merges numeric limits, and stores the dashboard id set. Existing keys are never overwritten, so
 * running it again on an already migrated license changes nothing.
 */
package com.galrivio.dd.util;

import com.galrivio.ap.components.license.dto.LicenseDTO;
import com.galrivio.ap.components.license.service.ILicenseFeatureService;
import com.galrivio.ap.components.license.service.ILicenseService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

@Component
public class LicenseProductUtil implements ILicenseProductUtil {
	private static final Logger LOG = LoggerFactory.getLogger(ILicenseProductUtil.class);

	/**
	 * Supplies the license instance and receives the migrated dashboard features.
	 */
	@Autowired
	private ILicenseService licenseService;
	/**
	 * Supplies the full feature JSON that both the dashboard flags and any existing dashboard
	 * feature object are read from.
	 */
	@Autowired
	private ILicenseFeatureService licenseFeatureService;

	/**
	 * Sub-feature names for DD_DATA_SOURCE; each becomes a boolean key in that feature's object,
	 * starting with ENABLED.
	 */
	private static final String[] DD_DATA_SOURCE = { LicenseFeatures.ENABLED, "LIST_DATA_SOURCE", "PERSIST", "ALERT",
			"MODIFY_DATA_SOURCE", "http", "mqtt", "ws",
			"database" };

	private static final String[] DD_CONFIGURE_URL = { LicenseFeatures.ENABLED, "http",
			"mqtt", "ws" };

	private static final String[] DD_WIDGETS = { LicenseFeatures.ENABLED, "SIGA", "EXGA", "THGA", "LFGA", "SPGA", "LICH",
			"BRCH", "PICH", "DOCH", "CHCH", "POCH", "LVCH", "SITX", "LITX", "SITA", "POCL", "ANCL", "SCLO", "DAFC",
			"DAFLC", "DAFBC", "DAFSC", "DAFAC", "DAPI", "DAGA", "DASGA", "DASC", "LVCM", "FMBD" };

	private static final String[] DD_WIDGET_GROUPS = { LicenseFeatures.ENABLED, "GA", "CH", "TX", "TA", "CL", "LO",
			"LC", "FB" };

	/**
	 * Fixed dashboard ids that prepareDefaultDashboardsForPA adds to or removes from the default
	 * set according to the product name and license flags.
	 */
	private static final String Control_Box_Dashboard_Id = "0b4b4f02-f8dd-4468-b788-a8954ab17ac2";
	private static final String NORCA_Dashboard_Id = "e78a91c5-a526-4d3e-8861-0e6d5c4746ef";
	private static final String ICR_Maintenance_Dashboard_Id = "34764aaf-5972-4e1a-a4a3-5bdaa8975130";
	private static final String FallbackDashboard_Dashboard_Id = "3b987c48-116d-4503-9f6e-41ebf340234f";
	private static final String Single_Screen_Dashboard_Id = "ebb6b41a-8d39-47bb-83af-4321edc4141b";

//	When PANDA Feature is enabled in PA License then User will get 3 default dashboards
	private static final String PANDA_Home_Dashboard_Id = "db8c1e56-18b5-4d4e-a60a-2274b8379c46";
	private static final String PANDA_System_Stat_Dashboard_Id = "ef45bfbf-2136-431b-83f2-7fcd1bd56d65";
	private static final String PANDA_Applicator_Stat_Dashboard_Id = "0f92e425-b4d0-4402-92a8-da74497b1a7c";

	private static final String PA_PANDA_FEATURE = "PANDA";
	private static final String ICR_MAINT_FEATURE = "ICR_MAINT";
	private static final String CONTROL_BOX_FEATURE = "CONTROL_BOX";
	private static final String PA_FEATURES = "features";


	/**
	 * Added to or removed from the default set as a group, driven by the single PANDA flag.
	 */
	private static final Set<String> PANDA_DASHBOARD_SET = Set.of(PANDA_Home_Dashboard_Id,PANDA_System_Stat_Dashboard_Id,PANDA_Applicator_Stat_Dashboard_Id);
	
	
	/**
	 * Base set that every rebuild of DEFAULT_DASHBOARD_IDs starts from.
	 */
	private static HashSet<String> LDA_BASIC_DASHBOARD_IDs = Stream
			.of(FallbackDashboard_Dashboard_Id, NORCA_Dashboard_Id).collect(Collectors.toCollection(HashSet::new));

	/**
	 * Shared static state: cleared and refilled by prepareDefaultDashboardsForPA, then read by
	 * migrateFeatures, so the rebuild has to run first within each migrateLicense call.
	 */
	private static HashSet<String> DEFAULT_DASHBOARD_IDs = new HashSet<String>();


	/**
	 * Only the first product name of the license is looked up here, with exact, case-sensitive
	 * matching.
	 */
	private static final List<String> FV_PRODUCT_NAME = new ArrayList<String>() {
		{
			add("SICK Baggage Analytics");
			add("SICK Logistics Diagnostic Analytics");
			add("SICK Package Analytics");
			add("SICK Tire Analytics");
		}
	};

	/**
	 * Adds defaults only for missing keys, then converts grouped features, then merges limits into
	 * the DD_DATA_SOURCE object, and finally stores the current default dashboard ids.
	 */
	private static void migrateFeatures(JSONObject features) {

		addFeature(features, LicenseFeatures.CAN_EDIT_MY_PREFERENCE_SETTINGS, true);
		addFeature(features, LicenseFeatures.HISTORIAN, false);
		addFeature(features, LicenseFeatures.ADD_EDIT_DELETE_DASH, false);
		addFeature(features, LicenseFeatures.APP_SETTING, true);
		addFeature(features, LicenseFeatures.CAN_EDIT_MY_PREFERENCE_SETTINGS, true);
		addFeature(features, LicenseFeatures.CONFIG_AUTHENTICATION, false);
		addFeature(features, LicenseFeatures.CONFIG_LICENSE, true);
		addFeature(features, LicenseFeatures.DD_ACCESS_RESTRICTED, false);
		addFeature(features, LicenseFeatures.DD_DS_CUSTOM, true);
		addFeature(features, LicenseFeatures.DD_DS_FIXED, true);
		addFeature(features, LicenseFeatures.DD_WIDGETS_MOVEABLE, true);
		addFeature(features, LicenseFeatures.DD_WIDGETS_RESIZEABLE, true);
		addFeature(features, LicenseFeatures.DOWNLOAD_LOG_FILES, true);
		addFeature(features, LicenseFeatures.EDIT_I18N, true);
		addFeature(features, LicenseFeatures.MAX_DASH_PER_USER, 2);
		addFeature(features, LicenseFeatures.MAX_DASH_SHARED, 2);
		addFeature(features, LicenseFeatures.SET_PERSONAL_HOME_DASH, true);
		addFeature(features, LicenseFeatures.SHARE_DASH_ALL, true);
		addFeature(features, LicenseFeatures.SHARE_DASH_USERS, true);

		// These conversions must come before the limit merge, because the merge reads
		// DD_DATA_SOURCE as an object and would not find one while it is still a boolean.
		migrateFeatures(features, LicenseFeatures.DD_DATA_SOURCE, DD_DATA_SOURCE, true);
		migrateFeatures(features, LicenseFeatures.DD_CONFIGURE_URL, DD_CONFIGURE_URL, true);
		migrateFeatures(features, LicenseFeatures.DD_WIDGETS, DD_WIDGETS, true);
		migrateFeatures(features, LicenseFeatures.DD_WIDGET_GROUPS, DD_WIDGET_GROUPS, true);

		// If DD_DATA_SOURCE holds something other than an object, getJSONObject throws
		// JSONException, which reaches the caller of migrateLicense.
		migrateAndMergeFeature(features, LicenseFeatures.DD_DATA_SOURCE, LicenseFeatures.DATA_SOURCE_LIMIT, 20);
		migrateAndMergeFeature(features, LicenseFeatures.DD_DATA_SOURCE, LicenseFeatures.PERSIST_VALRIABLES_LIMIT, 20);

		// Dashboard Ids
		addFeatures(features, LicenseFeatures.DASHBOARD_IDS,
				DEFAULT_DASHBOARD_IDs.toArray(new String[DEFAULT_DASHBOARD_IDs.size()]));
	}

	/**
	 * Never overwrites: with MAX_DASH_PER_USER already 5 it stays 5; only an absent key receives
	 * the default, such as 2.
	 */
	private static void addFeature(JSONObject features, String featureKey, boolean featureValue) {
		if (!features.has(featureKey)) {
			features.put(featureKey, featureValue);
		}
	}

	private static void addFeature(JSONObject features, String featureKey, int featureValue) {
		if (!features.has(featureKey)) {
			features.put(featureKey, featureValue);
		}
	}

	private static void addFeatures(JSONObject features, String featureKey, String[] featureValues) {
		if (!features.has(featureKey)) {
			features.put(featureKey, featureValues);
		}
	}

	/**
	 * Builds a new object that maps every given key to the same boolean; a repeated key is set
	 * only once.
	 */
	private static JSONObject addFeatures(String[] featureKeys, boolean defaultValue) {
		JSONObject obj = new JSONObject();
		for (String featureKey : featureKeys) {
			addFeature(obj, featureKey, defaultValue);
		}
		return obj;
	}

	/**
	 * A boolean value is expanded with that value, so DD_WIDGET_GROUPS=false becomes
	 * {"ENABLED":false,"GA":false,...}; a missing key becomes an object with defaultValue; any
	 * other existing value, such as an object already migrated, is left as is.
	 */
	private static void migrateFeatures(JSONObject features, String featureKey, String[] featureKeys,
			boolean defaultValue) {
		if (features.has(featureKey) && features.get(featureKey) instanceof Boolean) {
			JSONObject newFeatures = addFeatures(featureKeys, features.getBoolean(featureKey));
			features.remove(featureKey);
			features.put(featureKey, newFeatures);
		} else if (!features.has(featureKey)) {
			JSONObject newFeatures = addFeatures(featureKeys, defaultValue);
			features.put(featureKey, newFeatures);
		}
	}

	/**
	 * Adds the sub-key to the existing feature object only when it is missing; does nothing when
	 * the feature itself is absent.
	 */
	private static void migrateAndMergeFeature(JSONObject features, String featureKey, String subFeatureKey,
			int defaultValue) {
		if (features.has(featureKey)) {
			JSONObject subFeature = features.getJSONObject(featureKey);
			if (!subFeature.has(subFeatureKey)) {
				subFeature.put(subFeatureKey, defaultValue);
			}
			features.put(featureKey, subFeature);
		}
	}

	/**
	 * Does nothing when there is no license instance, when the feature JSON is empty, or when the
	 * first product name is not listed; otherwise migrates and writes back the dashboard feature
	 * object.
	 */
	@Override
	public void migrateLicense() {

		if (licenseService.getLicenseInstance() == null) {
			return;
		}

		JSONObject features = licenseFeatureService.getTypeJson();
		LicenseDTO license = licenseService.getLicenseInstance();

		if (!ObjectUtils.isEmpty(features)) {
			JSONObject ddFeatures = new JSONObject();

			String[] productNames = license.getProductNames();

			if (!ObjectUtils.isEmpty(productNames) &&  FV_PRODUCT_NAME.contains(productNames[0])) {

				if (features.has("DYNAMIC_DASHBOARD_FEATURES")) {
					// Re-reads the existing dashboard feature object from the service; without
					// one, ddFeatures stays empty and receives every default.
					ddFeatures = (JSONObject) licenseFeatureService.getTypeJson().get("DYNAMIC_DASHBOARD_FEATURES");
				}

				// Must run before migrateFeatures, which copies DEFAULT_DASHBOARD_IDs into the
				// DASHBOARD_IDS key.
				prepareDefaultDashboardsForPA(features, productNames[0]);

				migrateFeatures(ddFeatures);

				if (!ddFeatures.isEmpty()) {
					LOG.info("DD license feature migrated");
					licenseService.setLicenseFeatures(ddFeatures);
				}
			}
		}
	}

	/**
	 * Rebuilds the shared default set from the base ids, then lets each license flag add or remove
	 * its own dashboards.
	 */
	private void prepareDefaultDashboardsForPA(JSONObject paFeatures, String productName) {
		DEFAULT_DASHBOARD_IDs.clear();
		DEFAULT_DASHBOARD_IDs.addAll(LDA_BASIC_DASHBOARD_IDs);
		
		// The single-screen dashboard is left out only for this one product name, compared
		// ignoring case.
		if(!"SICK Logistics Diagnostic Analytics".equalsIgnoreCase(productName)) {
			DEFAULT_DASHBOARD_IDs.add(LicenseProductUtil.Single_Screen_Dashboard_Id);
		}
		checkForPandADashboard(paFeatures, DEFAULT_DASHBOARD_IDs);
		checkForICRDashboard(paFeatures,DEFAULT_DASHBOARD_IDs);
		checkForControlBoxDashboard(paFeatures,DEFAULT_DASHBOARD_IDs);
	}
	
	/**
	 * Unlike the other checks, this flag sits in a nested object under its own key and is read
	 * from that object's ENABLED entry.
	 */
	private void checkForControlBoxDashboard(final JSONObject features, Set<String> defaultDashboardIds) {
		if (features.has(LicenseProductUtil.PA_FEATURES)) {
			// A JSONException, for example when "features" or the flag is not of the expected JSON
			// type, leaves the set unchanged for this feature.
			try {
				JSONObject paFeatures = features.getJSONObject(LicenseProductUtil.PA_FEATURES);
				if (paFeatures.has(LicenseProductUtil.CONTROL_BOX_FEATURE)) {
					JSONObject controlBoxFeatures = paFeatures.getJSONObject(LicenseProductUtil.CONTROL_BOX_FEATURE);
					if (controlBoxFeatures.getBoolean(LicenseFeatures.ENABLED)) {
						defaultDashboardIds.add(LicenseProductUtil.Control_Box_Dashboard_Id);
					} else {
						defaultDashboardIds.remove(LicenseProductUtil.Control_Box_Dashboard_Id);
					}
				}else {
					defaultDashboardIds.remove(LicenseProductUtil.Control_Box_Dashboard_Id);
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * The ICR_MAINT flag is a plain boolean directly under "features"; when it is missing or false
	 * the id is removed.
	 */
	private void checkForICRDashboard(final JSONObject features,Set<String> defaultDashboardIds) {
		if (features.has(LicenseProductUtil.PA_FEATURES)) {
			try {
				JSONObject paFeatures = features.getJSONObject(LicenseProductUtil.PA_FEATURES);
				if (paFeatures.has(LicenseProductUtil.ICR_MAINT_FEATURE)) {
					if (paFeatures.getBoolean(LicenseProductUtil.ICR_MAINT_FEATURE)) {
						defaultDashboardIds.add(LicenseProductUtil.ICR_Maintenance_Dashboard_Id);
					}else {
						defaultDashboardIds.remove(LicenseProductUtil.ICR_Maintenance_Dashboard_Id);
					}
				}else {
					defaultDashboardIds.remove(LicenseProductUtil.ICR_Maintenance_Dashboard_Id);
				}
			} catch (JSONException e) {
			}
		}
		
	}

	/**
	 * The PANDA flag is a plain boolean under "features" that adds or removes all three ids
	 * together; a JSONException leaves the set as it was.
	 */
	private void checkForPandADashboard(final JSONObject features,Set<String> defaultDashboardIds) {
		if (features.has(LicenseProductUtil.PA_FEATURES)) {
			try {
				JSONObject paFeatures = features.getJSONObject(LicenseProductUtil.PA_FEATURES);
				if (paFeatures.has(LicenseProductUtil.PA_PANDA_FEATURE)) {
					if (paFeatures.getBoolean(LicenseProductUtil.PA_PANDA_FEATURE)) {
						defaultDashboardIds.addAll(PANDA_DASHBOARD_SET);
					}else {
						defaultDashboardIds.removeAll(PANDA_DASHBOARD_SET);
					}
				}else {
					defaultDashboardIds.removeAll(PANDA_DASHBOARD_SET);
				}
			} catch (JSONException e) {
			}
		}

	}
}
