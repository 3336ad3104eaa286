/*
 * Reports the license state as JSON and builds license text from a license JSON description. Both
 * getLicensePermissions and getLincenseInstance return the placeholder {"valid": false} when the
 * license service has no features. Otherwise the first returns the features object and the second
 * wraps the license instance. getLicensedDashboards reads the DASHBOARD_IDS array from the
 * features. generateXmlLicense passes the caller's JSON, or the instance's "type" object, to
 * LicenseBuilder.
 */
package com.galrivio.dd.service;

import com.galrivio.ap.components.license.service.ILicenseService;

import de.sick.appstudio.license.LicenseBuilder;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LicensePermissionService implements ILicensePermissionService {
	@Autowired
	ILicenseService licenseService;

	/**
	 * Key in the license features object whose value is expected to be a JSON array of dashboard
	 * ID strings.
	 */
	private static final String LICENSE_RDK_DASHBOARD_IDS = "DASHBOARD_IDS";

	final static Logger LOG = LoggerFactory.getLogger(LicensePermissionService.class);

	/**
	 * Gets the license permissions.
	 *
	 * @return the license permissions
	 */
	@Override
	public JSONObject getLicensePermissions() {

		// A null features object marks a missing license, so callers get a placeholder rather than
		// null.
		if (licenseService.getLicenseFeatures() == null) {
			try {
				// The org.json parser accepts the unquoted key, so this yields an object whose
				// "valid" entry is boolean false.
				return new JSONObject("{valid:false}");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return licenseService.getLicenseFeatures();
	}

	/**
	 * Gets a set of licensed dashboard IDs. Returns null if none found.
	 *
	 * @return licensedRdkDashboards (set of strings)
	 */
	@Override
	public Set<String> getLicensedDashboards() {
		Set<String> licensedRdkDashboards = null;
		JSONObject features = getLicensePermissions();

		// The key must be present and not JSON null, otherwise the method returns null rather than
		// an empty set.
		if (!features.isEmpty() && features.keySet().contains(LICENSE_RDK_DASHBOARD_IDS)
				&& !features.isNull(LICENSE_RDK_DASHBOARD_IDS)) {
			try {
				licensedRdkDashboards = new HashSet<String>();
				// Each element is cast to String. For ["a", 5], the set already holds "a" when the
				// cast of 5 fails. The general catch then logs the error and that partial set is
				// returned.
				for (Object feature : features.getJSONArray(LICENSE_RDK_DASHBOARD_IDS)) {
					licensedRdkDashboards.add((String) feature);
				}
				LOG.info("List of licensed Dashboards: {}", licensedRdkDashboards);
			} catch (JSONException e) {
				// continue so that, if dashboard ids are not found, empty
				// licensedRdkDashboards array is returned
				LOG.error("Unable to parse Licensed dashboard infomation. Encountered error. ", e);
			} catch (Exception e) {
				LOG.error("Unexpected exception encountered while reading licenses ", e);
			}
		}

		return licensedRdkDashboards;

	}

	@Override
	public JSONObject getLincenseInstance() {

		if (licenseService.getLicenseFeatures() == null) {
			try {
				return new JSONObject("{valid:false}");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Reached only when license features exist, which ties the instance lookup to the same
		// validity check as getLicensePermissions.
		return new JSONObject(licenseService.getLicenseInstance());
	}

	@Override
	public String generateXmlLicense(String licenseBody, String licenseExpiration, String fullName, String email,
			String companyName, String productName) throws Exception {

		LicenseBuilder licenseBuilder = new LicenseBuilder();
		JSONObject licenseJson = null;
		// A blank or null body falls back to the stored instance's "type" object. Without loaded
		// features that object is the placeholder, which has no "type" key, so getJSONObject
		// throws a JSONException out of this method.
		if (StringUtils.isBlank(licenseBody)) {
			licenseJson = getLincenseInstance().getJSONObject("type");
		} else {
			licenseJson = new JSONObject(licenseBody);
		}

		String processedLIcense = licenseBuilder.generateLicenseFromJson(licenseJson, licenseExpiration, fullName,
				email, companyName, productName);

		return processedLIcense;
	}

}
