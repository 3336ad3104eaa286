/*
 * Immutable holder of name, id, value, selection flag and apiUrl, filled only through the
 * constructor. It mirrors WidgetAddDataServerServiceObject field for field, which uses setters
 * instead.
 */
package com.galrivio.dd.dto;

/**
 * One data server of a widget type as the data sources tab answers it.
 */
public class WidgetAddDataServerDTO {

	private String name;
	private String id;
	private String value;
	private boolean isSelected;
	private String apiUrl;

	public WidgetAddDataServerDTO(String name, String id, String value, boolean isSelected, String apiUrl) {
		this.name = name;
		this.id = id;
		this.value = value;
		this.isSelected = isSelected;
		this.apiUrl = apiUrl;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public String getApiUrl() {
		return apiUrl;
	}
}
