// Plain stand-in for the licence: the installed licence and its features.
package com.galrivio.ap.components.license.service;

import com.galrivio.ap.components.license.dto.LicenseDTO;

import org.json.JSONObject;

/**
 * The installed licence and the features it grants.
 */
public interface ILicenseService {

	/**
	 * @return the features of the installed licence, or null when no licence is installed
	 */
	JSONObject getLicenseFeatures();

	/**
	 * Replaces the features of the installed licence.
	 */
	void setLicenseFeatures(JSONObject features);

	/**
	 * @return the installed licence, or null when there is none
	 */
	LicenseDTO getLicenseInstance();

	/**
	 * Registers the hook that runs after a licence is installed.
	 */
	void setPostProcessor(ILicensePostProcessor postProcessor);

	/**
	 * @param feature a feature name, or "FEATURE/subFeature"
	 * @return whether the licence grants it
	 */
	boolean hasFeature(String feature);

	/**
	 * @return whether the licence grants the feature with every one of the sub-features
	 */
	boolean hasSubFeature(String feature, String... subFeatures);
}
