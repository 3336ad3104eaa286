/*
 * Pairs a status name with its description; Jackson fills it through the setters and ignores other
 * JSON properties, so entries may carry extra keys.
 */
package com.galrivio.dd.mqtt.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A status name that the pub/sub bridge may publish instead of a value, with its description;
 * read from ./config/configprops.json as a JSON array of {"name", "description"}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MqttStatusCodes {

	private String name;
	private String description;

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
