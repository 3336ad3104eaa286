// Plain stand-in for sign-in: the provider that users sign in through.
package com.galrivio.ap.components.loginmodule.service.object;

/**
 * The configured sign-in provider, e.g. LOCAL for the users of the login database.
 */
public class ApLoginAuthProvider {

	private final String originalAuthProvider;

	public ApLoginAuthProvider(String originalAuthProvider) {
		this.originalAuthProvider = originalAuthProvider;
	}

	public String getOriginalAuthProvider() {
		return originalAuthProvider;
	}
}
