// Plain stand-in for the licence: the feature tree of a missing licence, which grants nothing.
package com.galrivio.ap.components.license.service;

import org.json.JSONObject;

/**
 * Without a licence the type section is empty and the data-source feature group has no entries.
 */
public class LicenseFeatureService implements ILicenseFeatureService {

	@Override
	public JSONObject getTypeJson() {
		return new JSONObject();
	}

	@Override
	public JSONObject getLicenseFeatures() {
		return new JSONObject().put("DD_DATA_SOURCE", new JSONObject());
	}
}
