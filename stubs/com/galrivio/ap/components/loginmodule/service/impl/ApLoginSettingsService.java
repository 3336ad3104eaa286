// Plain stand-in for sign-in: the sign-in settings from the configuration.
package com.galrivio.ap.components.loginmodule.service.impl;

import com.galrivio.ap.components.loginmodule.service.IApLoginSettingsService;
import com.galrivio.ap.components.loginmodule.service.object.ApLoginAuthProvider;

/**
 * The provider is a configuration value; the users of the login database carry it in their
 * auth_provider column.
 */
public class ApLoginSettingsService implements IApLoginSettingsService {

	private final String authProvider;

	public ApLoginSettingsService(String authProvider) {
		this.authProvider = authProvider;
	}

	@Override
	public ApLoginAuthProvider getAuthProvider() {
		return new ApLoginAuthProvider(authProvider);
	}
}
