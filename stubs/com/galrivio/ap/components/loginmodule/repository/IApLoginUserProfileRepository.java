// Plain stand-in for sign-in: look-ups of user profiles in the login database.
package com.galrivio.ap.components.loginmodule.repository;

import com.galrivio.ap.components.loginmodule.model.ApLoginUserProfileEntity;

import java.util.List;

/**
 * Reads user profiles from the login database.
 */
public interface IApLoginUserProfileRepository {

	/**
	 * @return the profile with this id, or null
	 */
	ApLoginUserProfileEntity findByUserId(Long userId);

	/**
	 * @return the profile with this user name, or null
	 */
	ApLoginUserProfileEntity findByUsername(String username);

	/**
	 * @return the enabled profiles that sign in through the given provider
	 */
	List<ApLoginUserProfileEntity> getAllProfiles(String authProvider);
}
