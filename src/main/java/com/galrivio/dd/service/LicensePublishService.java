/*
 * Registers this bean as the license service's post-processor once injection is done, and exposes
 * publishLicense, which delegates license migration to the product utility.
 */
package com.galrivio.dd.service;

import com.galrivio.ap.components.license.exception.LicenseValidationException;
import com.galrivio.ap.components.license.service.ILicensePostProcessor;
import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.dd.util.ILicenseProductUtil;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LicensePublishService implements ILicensePostProcessor {

	@Autowired
	private ILicenseProductUtil licenseUtil;

	@Autowired
	private ILicenseService licenseService;

	@PostConstruct
	public void postConstruct() {
		// Runs after both fields are injected, so licenseService is guaranteed non-null here.
		licenseService.setPostProcessor(this);
	}

	public void publishLicense() throws LicenseValidationException {
		// A LicenseValidationException from the migration propagates unchanged to the caller.
		licenseUtil.migrateLicense();
	}

}
