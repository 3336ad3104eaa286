// Plain stand-in for sign-in: who is signed in and what they may do.
package com.galrivio.ap.components.loginmodule.settings.security;

/**
 * The signed-in user of the current thread and the privileges of users.
 */
public interface IApLoginCustomUserDetailsService {

	/**
	 * @return the name of the signed-in user, or null when nobody is signed in
	 */
	String getLoggedInUserName();

	/**
	 * @return the id of the signed-in user in the login database
	 */
	long getLoggedInUserId();

	/**
	 * @return whether the named user holds the privilege
	 */
	boolean userHasAuthority(String authority, String userName);
}
