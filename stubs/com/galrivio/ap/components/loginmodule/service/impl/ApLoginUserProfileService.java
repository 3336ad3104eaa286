// Plain stand-in for sign-in: the user profiles of the login database.
package com.galrivio.ap.components.loginmodule.service.impl;

import com.galrivio.ap.components.loginmodule.repository.ApLoginUserProfileRepository;
import com.galrivio.ap.components.loginmodule.service.IApLoginUserProfileService;
import com.galrivio.ap.components.loginmodule.service.object.ApLoginUserProfile;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Sign-in is stateless HTTP Basic: signing out drops the caller's authentication for the rest of
 * the request; the client has to stop sending its credentials.
 */
public class ApLoginUserProfileService implements IApLoginUserProfileService {

	private static final Logger LOG = LoggerFactory.getLogger(ApLoginUserProfileService.class);

	private final ApLoginUserProfileRepository userProfileRepository;

	public ApLoginUserProfileService(ApLoginUserProfileRepository userProfileRepository) {
		this.userProfileRepository = userProfileRepository;
	}

	@Override
	public List<ApLoginUserProfile> getAllUserProfiles() {
		return userProfileRepository.findAllEnabled().stream()
				.map(profile -> new ApLoginUserProfile(profile.getUsername(), profile.getFirstName(),
						profile.getLastName(), profile.getEmail()))
				.collect(Collectors.toList());
	}

	@Override
	public void logoutUser(String authorization) {
		LOG.info("Signing out {}", SecurityContextHolder.getContext().getAuthentication() == null ? null
				: SecurityContextHolder.getContext().getAuthentication().getName());
		SecurityContextHolder.clearContext();
	}
}
