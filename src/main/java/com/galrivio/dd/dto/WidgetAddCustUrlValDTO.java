/*
 * Immutable four-field value. The getter is named getIsSelected, so a bean serializer exposes the
 * flag as isSelected rather than selected.
 */
package com.galrivio.dd.dto;

/**
 * One custom URL choice as the API answers it.
 */
public class WidgetAddCustUrlValDTO {

	private String filterUrl;
	private boolean isSelected;
	private String id;
	private String value;

	public WidgetAddCustUrlValDTO(String filterUrl, boolean isSelected, String id, String value) {
		this.filterUrl = filterUrl;
		this.isSelected = isSelected;
		this.id = id;
		this.value = value;
	}

	public String getFilterUrl() {
		return filterUrl;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}
}
