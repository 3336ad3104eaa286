/*
 * Immutable description of one form filter: name, type, a column count cols, a key, a label and
 * its option list. All six values come from the constructor. The option list is kept by reference,
 * so whoever built it can still change it.
 */
package com.galrivio.dd.dto;

import java.util.ArrayList;

/**
 * A data filter of the add-widget form, e.g. the clock's time zone select.
 */
public class WidgetAddDataFiltersDTO {

	private String name;
	private String type;
	private int cols;
	private String key;
	private String label;
	private ArrayList<WidgetAddDataFiltersValueDTO> value;

	public WidgetAddDataFiltersDTO(String name, String type, int cols, String key, String label,
			ArrayList<WidgetAddDataFiltersValueDTO> value) {
		this.name = name;
		this.type = type;
		this.cols = cols;
		this.key = key;
		this.label = label;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public int getCols() {
		return cols;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	public ArrayList<WidgetAddDataFiltersValueDTO> getValue() {
		return value;
	}
}
