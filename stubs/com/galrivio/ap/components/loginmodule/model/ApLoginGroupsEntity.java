// Plain stand-in for sign-in: one group of the login database (table ap_login_groups).
package com.galrivio.ap.components.loginmodule.model;

/**
 * A user group; its privileges are granted to every member.
 */
public class ApLoginGroupsEntity {

	private Long id;
	private String name;
	private String description;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
