/*
 * JPA entity for the safety_component table, with one row per component name holding its
 * configuration text and audit fields. The name is set only through the six-argument constructor
 * and has no setter, so a different name means a new row. The configuration and the updated date
 * and user are the fields a later edit changes. The database identity column assigns the id on
 * insert.
 */
package com.galrivio.dd.dao.entity.sma;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * Stored information of one safety component. The name is the component id and is unique; the
 * configuration is the component's JSON (part number, family, message, image, normally open).
 */
@Entity
@Table(name = "safety_component")
public class SafetyComponentEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The database enforces uniqueness, so persisting a second entity with an existing name fails
	 * when the insert reaches the database.
	 */
	@Column(nullable = false, unique = true)
	private String name;

	// The length only matters where the database sizes its text columns (HSQLDB); MariaDB
	// makes LONGTEXT of it.
	@Lob
	@Column(length = 1048576)
	private String configuration;

	private LocalDateTime createdDate;

	private LocalDateTime updatedDate;

	private String createdUser;

	private String updatedUser;

	/**
	 * JPA needs this constructor to create instances when loading rows. All fields stay null until
	 * the provider fills them.
	 */
	public SafetyComponentEntity() {
		super();
	}

	public SafetyComponentEntity(String name, String configuration, LocalDateTime createdDate, LocalDateTime updatedDate,
			String createdUser, String updatedUser) {
		super();
		this.name = name;
		this.configuration = configuration;
		this.createdDate = createdDate;
		this.updatedDate = updatedDate;
		this.createdUser = createdUser;
		this.updatedUser = updatedUser;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getConfiguration() {
		return configuration;
	}

	public void setConfiguration(String configuration) {
		this.configuration = configuration;
	}

	public LocalDateTime getCreatedDate() {
		return createdDate;
	}

	public LocalDateTime getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(LocalDateTime updatedDate) {
		this.updatedDate = updatedDate;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public String getUpdatedUser() {
		return updatedUser;
	}

	public void setUpdatedUser(String updatedUser) {
		this.updatedUser = updatedUser;
	}

}
