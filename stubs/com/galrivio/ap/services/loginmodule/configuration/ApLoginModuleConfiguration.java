// Plain stand-in for sign-in: registers the login module's beans, whose packages are not scanned.
package com.galrivio.ap.services.loginmodule.configuration;

import com.galrivio.ap.components.loginmodule.repository.ApLoginUserProfileRepository;
import com.galrivio.ap.components.loginmodule.service.impl.ApLoginGroupService;
import com.galrivio.ap.components.loginmodule.service.impl.ApLoginSettingsService;
import com.galrivio.ap.components.loginmodule.service.impl.ApLoginUserPreferencesService;
import com.galrivio.ap.components.loginmodule.service.impl.ApLoginUserProfileService;
import com.galrivio.ap.components.loginmodule.settings.security.ApLoginCustomUserDetailsService;
import com.galrivio.dd.preference.service.IDDUserPreferencesService;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Users, groups and privileges live in the login database (bean loginModuleComponentDataSource),
 * filled by data/login/login-data.sql and data/login/login-dd-user.sql.
 */
@Configuration
public class ApLoginModuleConfiguration {

	@Bean
	public ApLoginUserProfileRepository apLoginUserProfileRepository(
			@Qualifier("loginModuleComponentDataSource") DataSource loginDataSource) {
		return new ApLoginUserProfileRepository(loginDataSource);
	}

	@Bean
	public ApLoginCustomUserDetailsService apLoginCustomUserDetailsService(
			@Qualifier("loginModuleComponentDataSource") DataSource loginDataSource,
			ApLoginUserProfileRepository userProfileRepository) {
		return new ApLoginCustomUserDetailsService(loginDataSource, userProfileRepository);
	}

	@Bean
	public ApLoginUserProfileService apLoginUserProfileService(ApLoginUserProfileRepository userProfileRepository) {
		return new ApLoginUserProfileService(userProfileRepository);
	}

	@Bean
	public ApLoginGroupService apLoginGroupService(
			@Qualifier("loginModuleComponentDataSource") DataSource loginDataSource) {
		return new ApLoginGroupService(loginDataSource);
	}

	@Bean
	public ApLoginSettingsService apLoginSettingsService(
			@Value("${loginModuleComponent.auth-provider:LOCAL}") String authProvider) {
		return new ApLoginSettingsService(authProvider);
	}

	@Bean
	public ApLoginUserPreferencesService apLoginUserPreferencesService(IDDUserPreferencesService preferencesService) {
		return new ApLoginUserPreferencesService(preferencesService);
	}
}
