/*
 * Maps one row of the ddpreferences entity: a user id, the preferences as bytes in a LONGBLOB
 * column, soft-delete and enabled flags, and audit fields. The id is generated by the database on
 * insert. The flag defaults come from field initializers, so they hold for both constructors; the
 * byte constructor sets only the preferences and leaves the user id and audit fields null.
 */
package com.galrivio.dd.preference.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * One row of DD preferences per user; the global template is the row of userId -99. New rows are
 * enabled and not deleted, as the repository's queries expect.
 */
@Entity(name = "ddpreferences")
public class DDUserPreferencesEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long userId;

	@Lob
	@Column(columnDefinition = "LONGBLOB")
	private byte[] preferences;

	/**
	 * A setter may still put null here; the default covers only construction.
	 */
	private Boolean isDeleted = Boolean.FALSE;

	private Boolean enabled = Boolean.TRUE;

	private String createdBy;

	private String updatedBy;

	private Date createdAt;

	private Date updatedAt;

	public DDUserPreferencesEntity() {
	}

	public DDUserPreferencesEntity(byte[] preferences) {
		this.preferences = preferences;
	}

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

	/**
	 * Returns the array itself, not a copy, so changing it changes the preferences that the next
	 * save writes.
	 */
	public byte[] getPreferences() {
		return preferences;
	}

	public void setPreferences(byte[] preferences) {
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
}
