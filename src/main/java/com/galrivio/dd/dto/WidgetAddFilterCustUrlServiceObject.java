/*
 * Holds cols, key, label, name, type and a list of WidgetAddFilterCustUrlValServiceObject entries,
 * all set by the constructor in that order. Because key, label, name and type are all strings, the
 * compiler cannot catch arguments passed in the wrong order. The list is kept and returned by
 * reference.
 */
package com.galrivio.dd.dto;

import java.util.ArrayList;

/**
 * The data filter of a custom URL: an editor with the transform function entries.
 */
public class WidgetAddFilterCustUrlServiceObject {

	private int cols;
	private String key;
	private String label;
	private String name;
	private String type;
	private ArrayList<WidgetAddFilterCustUrlValServiceObject> value;

	public WidgetAddFilterCustUrlServiceObject(int cols, String key, String label, String name, String type, ArrayList<WidgetAddFilterCustUrlValServiceObject> value) {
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

	public ArrayList<WidgetAddFilterCustUrlValServiceObject> getValue() {
		return value;
	}
}
