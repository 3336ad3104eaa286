// Plain stand-in for sign-in: constants of the login module.
package com.galrivio.ap.components.loginmodule.settings.configuration.constant;

import java.util.Collections;
import java.util.List;

/**
 * Constants of the login module.
 */
public final class ApLoginUserConstants {

	/**
	 * Ids of the users that data/login/login-data.sql creates (the default user admin); only they
	 * themselves or a user with FULL_ACCESS may change their data.
	 */
	public static final List<Long> DEFAULT_USER_ID_LIST = Collections.singletonList(1L);

	private ApLoginUserConstants() {
	}
}
