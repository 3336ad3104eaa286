/*
 * Label, type and a list of WidgetAddCustUrlValServiceObject choices are set only in the
 * constructor. The list is stored and returned as the same reference, so a caller's edits to it
 * change this object.
 */
package com.galrivio.dd.dto;

import java.util.ArrayList;

/**
 * The custom URL input of the data sources tab.
 */
public class WidgetAddCustUrlServiceObject {

	private String label;
	private String type;
	private ArrayList<WidgetAddCustUrlValServiceObject> value;

	public WidgetAddCustUrlServiceObject(String label, String type, ArrayList<WidgetAddCustUrlValServiceObject> value) {
		this.label = label;
		this.type = type;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public String getType() {
		return type;
	}

	public ArrayList<WidgetAddCustUrlValServiceObject> getValue() {
		return value;
	}
}
