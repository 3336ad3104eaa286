// Plain stand-in for the licence: a hook that runs after a licence has been installed.
package com.galrivio.ap.components.license.service;

import com.galrivio.ap.components.license.exception.LicenseValidationException;

/**
 * Called by the licence service after a licence was installed.
 */
public interface ILicensePostProcessor {

	void publishLicense() throws LicenseValidationException;
}
