/*
 * Value, selection flag, id and label are fixed by the constructor, and getIsSelected names the
 * bean property isSelected. Nothing here stops more than one option in a list from carrying true.
 */
package com.galrivio.dd.dto;

/**
 * One option of a data filter of the add-widget form.
 */
public class WidgetAddDataFiltersValueDTO {

	private String value;
	private boolean isSelected;
	private String id;
	private String label;

	public WidgetAddDataFiltersValueDTO(String value, boolean isSelected, String id, String label) {
		this.value = value;
		this.isSelected = isSelected;
		this.id = id;
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}
}
