/*
 * Same shape as WidgetAddCustUrlValDTO, with all four values fixed by the constructor.
 * getIsSelected gives a bean property named isSelected, and there are no setters, so instances are
 * only built in code.
 */
package com.galrivio.dd.dto;

/**
 * One custom URL choice: the URL of its data filters and the URL of the data.
 */
public class WidgetAddCustUrlValServiceObject {

	private String filterUrl;
	private boolean isSelected;
	private String id;
	private String value;

	public WidgetAddCustUrlValServiceObject(String filterUrl, boolean isSelected, String id, String value) {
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
