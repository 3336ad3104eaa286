// Plain stand-in for the platform: registers the licence, settings and file-manager beans, whose packages are not scanned.
package com.galrivio.ap.services.loginmodule.configuration;

import com.galrivio.ap.components.filemanager.service.FileManagerService;
import com.galrivio.ap.components.license.service.LicenseFeatureService;
import com.galrivio.ap.components.license.service.LicenseService;
import com.galrivio.ap.services.settings.controller.DataConversionService;
import com.galrivio.dd.preference.service.IDDUserPreferencesService;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The licence stand-ins grant nothing.
 */
@Configuration
public class PlatformServicesConfiguration {

	@Bean
	public LicenseService apLicenseService() {
		return new LicenseService();
	}

	@Bean
	public LicenseFeatureService apLicenseFeatureService() {
		return new LicenseFeatureService();
	}

	@Bean
	public DataConversionService apDataConversionService(ObjectProvider<IDDUserPreferencesService> preferencesService) {
		return new DataConversionService(preferencesService);
	}

	@Bean
	public FileManagerService apFileManagerService(@Value("${ap.filemanager.root:.}") String rootFolder) {
		return new FileManagerService(rootFolder);
	}
}
