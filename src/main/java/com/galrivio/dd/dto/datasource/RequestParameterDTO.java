/*
 * Holds one key and value of an HTTP request header or parameter; toString prints only the key, so
 * logging the object never writes the value.
 */
package com.galrivio.dd.dto.datasource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A key and value of an HTTP request (header or parameter).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestParameterDTO {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "RequestParameterDTO [key=" + key + "]";
	}
}
