/*
 * Mirrors the fields of DDUserPreferencesEntity and DDUserPreferencesDTO, but keeps the
 * preferences as a String where the entity holds bytes, and the times as Date where the DTO holds
 * strings. Unlike the entity it has no defaults, so the flags are null until set.
 */
package com.galrivio.dd.preference.service.object;

import java.util.Date;

/**
 * One user's preferences (the global ones have userId -99) with the JSON as text.
 */
public class DDUserPreferences {

	private Long id;
	private Long userId;
	private String preferences;
	private Boolean isDeleted;
	private Boolean enabled;
	private Date createdAt;
	private Date updatedAt;
	private String createdBy;
	private String updatedBy;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getPreferences() {
		return preferences;
	}

	/**
	 * Any conversion between this text and the entity's bytes, character set included, happens
	 * outside this class.
	 */
	public void setPreferences(String preferences) {
		this.preferences = preferences;
	}

	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}
}
