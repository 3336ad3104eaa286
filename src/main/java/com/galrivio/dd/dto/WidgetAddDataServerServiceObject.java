/*
 * Mutable bean with a no-argument constructor and setters, the shape Jackson needs to build it
 * from JSON. ignoreUnknown lets entries carry extra keys without failing the read. setIsSelected
 * and getIsSelected map the flag to the JSON key isSelected, and a missing key leaves it false.
 */
package com.galrivio.dd.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One data server of a widget type, read by property name from an entry of its "servers" list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetAddDataServerServiceObject {

	private String name;
	private String id;
	private String value;
	private boolean isSelected;
	private String apiUrl;

	public WidgetAddDataServerServiceObject() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}
}
