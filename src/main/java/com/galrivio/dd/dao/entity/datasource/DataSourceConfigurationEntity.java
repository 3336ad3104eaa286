/*
 * JPA entity mapped to the datasource_configuration table, with one row per data source name, the
 * configuration kept as text and four audit columns. The database identity column assigns the id
 * on insert, so it stays null until the entity is persisted. Every field has a setter, and nothing
 * in the class fills the audit fields, so callers must set the created and updated date and user
 * themselves.
 */
package com.galrivio.dd.dao.entity.datasource;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A configured data source: its unique name and the DataSourceDTO as JSON, with who created and
 * last updated it and when (UTC).
 */
@Entity
@Table(name = "datasource_configuration")
public class DataSourceConfigurationEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Unique and not null in the schema, so saving a second row with the same name fails with a
	 * constraint violation from the database.
	 */
	@Column(nullable = false, unique = true)
	private String name;

	/**
	 * The column definition goes into the generated DDL as written, so the schema needs a database
	 * that knows the LONGTEXT type.
	 */
	@Column(columnDefinition = "LONGTEXT")
	private String configuration;

	private LocalDateTime createdDate;

	private String createdUser;

	private LocalDateTime updatedDate;

	private String updatedUser;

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

	public String getConfiguration() {
		return configuration;
	}

	public void setConfiguration(String configuration) {
		this.configuration = configuration;
	}

	public LocalDateTime getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(LocalDateTime createdDate) {
		this.createdDate = createdDate;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}

	public LocalDateTime getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(LocalDateTime updatedDate) {
		this.updatedDate = updatedDate;
	}

	public String getUpdatedUser() {
		return updatedUser;
	}

	public void setUpdatedUser(String updatedUser) {
		this.updatedUser = updatedUser;
	}

	/**
	 * The configuration JSON is left out; it can be long.
	 */
	@Override
	public String toString() {
		return "DataSourceConfigurationEntity [id=" + id + ", name=" + name + ", createdDate=" + createdDate
				+ ", updatedDate=" + updatedDate + "]";
	}
}
