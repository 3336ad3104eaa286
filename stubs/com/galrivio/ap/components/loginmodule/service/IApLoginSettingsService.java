// Plain stand-in for sign-in: the sign-in settings.
package com.galrivio.ap.components.loginmodule.service;

import com.galrivio.ap.components.loginmodule.service.object.ApLoginAuthProvider;

/**
 * Settings of the sign-in.
 */
public interface IApLoginSettingsService {

	/**
	 * @return the provider that users sign in through
	 */
	ApLoginAuthProvider getAuthProvider();
}
