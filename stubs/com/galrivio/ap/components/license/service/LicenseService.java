// Plain stand-in for the licence: a licence service that has no licence and grants nothing.
package com.galrivio.ap.components.license.service;

import com.galrivio.ap.components.license.dto.LicenseDTO;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * No licence is ever installed here: there are no features, every feature check answers false,
 * and features handed in are not kept.
 */
public class LicenseService implements ILicenseService {

	private static final Logger LOG = LoggerFactory.getLogger(LicenseService.class);

	private ILicensePostProcessor postProcessor;

	@Override
	public JSONObject getLicenseFeatures() {
		return null;
	}

	@Override
	public void setLicenseFeatures(JSONObject features) {
		LOG.warn("No licence is installed; licence features are not changed.");
	}

	@Override
	public LicenseDTO getLicenseInstance() {
		return null;
	}

	@Override
	public void setPostProcessor(ILicensePostProcessor postProcessor) {
		// Kept for a licence install, which never happens here.
		this.postProcessor = postProcessor;
		LOG.debug("Licence post-processor registered: {}", this.postProcessor);
	}

	@Override
	public boolean hasFeature(String feature) {
		return false;
	}

	@Override
	public boolean hasSubFeature(String feature, String... subFeatures) {
		return false;
	}
}
