/*
 * Mutable bean of a username and password that Jackson fills through setters, ignoring unknown
 * keys. Nothing here encrypts or decrypts, so the password field holds whatever form the caller
 * sets.
 */
package com.galrivio.dd.dto.datasource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Credentials of a data source (for MQTT the broker user; the password is stored encrypted).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthorizationDTO {

	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The password is left out, so logging a data source does not show it.
	 */
	@Override
	public String toString() {
		return "AuthorizationDTO [username=" + username + "]";
	}
}
