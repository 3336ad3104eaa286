// Plain stand-in for the licence: the feature tree of the installed licence.
package com.galrivio.ap.components.license.service;

import org.json.JSONObject;

/**
 * The feature tree of the installed licence.
 */
public interface ILicenseFeatureService {

	/**
	 * @return the licence type section, empty when no licence is installed
	 */
	JSONObject getTypeJson();

	/**
	 * @return the features per feature group; a group without entries grants nothing
	 */
	JSONObject getLicenseFeatures();
}
