/*
 * Mutable bean for one setting with a default constructor and setters. cols and value are typed
 * Object, so they hold whatever the source supplies, e.g. a number or a string for cols and a list
 * or a map for value. Readers must check the type before casting.
 */
package com.galrivio.dd.dto;

/**
 * One setting of a widget type as the API answers it.
 */
public class WidgetAddDataSettingDTO {

	private String name;
	private String type;
	private String key;
	private Object cols;
	private String label;
	private Object value;

	public WidgetAddDataSettingDTO() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getCols() {
		return cols;
	}

	public void setCols(Object cols) {
		this.cols = cols;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
