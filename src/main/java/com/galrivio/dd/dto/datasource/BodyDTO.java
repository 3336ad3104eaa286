/*
 * Single-string wrapper for a JSON body.
 */
package com.galrivio.dd.dto.datasource;

public class BodyDTO {	
	
	private String validJson;

	public String getValidJson() {
		return validJson;
	}

	/**
	 * Stores the string as given, and nothing here parses it or checks that it is JSON.
	 */
	public void setValidJson(String validJson) {
		this.validJson = validJson;
	}

	@Override
	public String toString() {
		return "BodyDTO [validJson=" + validJson + "]";
	}
	
	
}
