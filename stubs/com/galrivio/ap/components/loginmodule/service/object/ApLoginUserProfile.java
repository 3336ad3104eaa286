// Plain stand-in for sign-in: a user profile as the profile service hands it out.
package com.galrivio.ap.components.loginmodule.service.object;

/**
 * The public part of a user profile.
 */
public class ApLoginUserProfile {

	private final String username;
	private final String firstName;
	private final String lastName;
	private final String email;

	public ApLoginUserProfile(String username, String firstName, String lastName, String email) {
		this.username = username;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
	}

	public String getUsername() {
		return username;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}
}
