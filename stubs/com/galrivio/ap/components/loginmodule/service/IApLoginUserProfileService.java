// Plain stand-in for sign-in: the user profiles and signing out.
package com.galrivio.ap.components.loginmodule.service;

import com.galrivio.ap.components.loginmodule.service.object.ApLoginUserProfile;

import java.util.List;

/**
 * User profiles of the login database.
 */
public interface IApLoginUserProfileService {

	/**
	 * @return every enabled user
	 */
	List<ApLoginUserProfile> getAllUserProfiles();

	/**
	 * Ends the sign-in of the caller that sent this Authorization header.
	 */
	void logoutUser(String authorization);
}
