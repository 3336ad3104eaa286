/*
 * Carries a report's name and its configuration as raw JSON text, which this class stores without
 * parsing, so malformed JSON is noticed only where the configuration is read. The Swagger
 * annotations mark both properties as required in the API docs, name first; Jackson skips unknown
 * properties.
 */
package com.galrivio.dd.dto.report;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * A named report setting. The configuration is JSON text holding "dataFilter" and "timeFilter"
 * (see ReportConfigurationDTO).
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportDTO {

	private String name;
	private String configuration;

	public ReportDTO() {
		super();
	}

	@ApiModelProperty(position = 1, required = true, value = "Unique report name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@ApiModelProperty(position = 2, required = true, value = "Report configuration as JSON text")
	public String getConfiguration() {
		return configuration;
	}

	public void setConfiguration(String configuration) {
		this.configuration = configuration;
	}

	@Override
	public String toString() {
		return "ReportDTO [name=" + name + ", configuration=" + configuration + "]";
	}

}
