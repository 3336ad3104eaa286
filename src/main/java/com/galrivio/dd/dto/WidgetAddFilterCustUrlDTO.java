/*
 * Immutable filter description built through a six-argument constructor in the order cols, key,
 * label, name, type, value, unlike WidgetAddDataFiltersDTO, which starts with name and type. Four
 * of the arguments are strings, so swapping them compiles but mislabels the fields.
 */
package com.galrivio.dd.dto;

import java.util.ArrayList;

/**
 * The data filter of a custom URL as the API answers it.
 */
public class WidgetAddFilterCustUrlDTO {

	private int cols;
	private String key;
	private String label;
	private String name;
	private String type;
	private ArrayList<WidgetAddFilterCustUrlValDTO> value;

	public WidgetAddFilterCustUrlDTO(int cols, String key, String label, String name, String type, ArrayList<WidgetAddFilterCustUrlValDTO> value) {
		this.cols = cols;
		this.key = key;
		this.label = label;
		this.name = name;
		this.type = type;
		this.value = value;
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

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public ArrayList<WidgetAddFilterCustUrlValDTO> getValue() {
		return value;
	}
}
