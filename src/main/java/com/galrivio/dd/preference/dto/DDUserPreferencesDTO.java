/*
 * Carries a user's preference record to API callers: the preferences as text, the deleted and
 * enabled flags, and the creation and update times as strings already formatted by whoever fills
 * them. There are no defaults, so any field never set stays null, the flags included.
 */
package com.galrivio.dd.preference.dto;

/**
 * A user's preferences as the API shows them, dates formatted for the caller.
 */
public class DDUserPreferencesDTO {

	private Long id;
	private Long userId;
	private String preferences;
	/**
	 * A Boolean rather than a boolean, so null means not set, distinct from false.
	 */
	private Boolean isDeleted;
	private Boolean enabled;
	private String createdAt;
	private String updatedAt;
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

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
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
