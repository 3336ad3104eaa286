/*
 * JPA entity for the report_configuration table, with an identity-generated id, a unique non-null
 * name and a large text configuration. The id has no setter, so only the persistence provider
 * fills it on insert; name and configuration are the only fields callers change.
 */
package com.galrivio.dd.dao.entity.datasource;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * A stored report setting: a unique name and its JSON configuration.
 */
@Entity
@Table(name = "report_configuration")
public class ReportConfigurationEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The database's unique constraint rejects a duplicate name.
	 */
	@Column(nullable = false, unique = true)
	private String name;

	// The length only matters where the database sizes its text columns (HSQLDB); MariaDB
	// makes LONGTEXT of it.
	@Lob
	@Column(length = 1048576)
	private String configuration;

	public Long getId() {
		return id;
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

}
