/*
 * The label and the WidgetAddWidgetServiceObject list are fixed by the constructor. The same list
 * reference is stored and returned, so null in gives null out.
 */
package com.galrivio.dd.dto;

import java.util.ArrayList;

/**
 * The widget types of the add-widget form under one label.
 */
public class WidgetAddWidgetObjServiceObject {

	private String label;
	private ArrayList<WidgetAddWidgetServiceObject> value;

	public WidgetAddWidgetObjServiceObject(String label, ArrayList<WidgetAddWidgetServiceObject> value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public ArrayList<WidgetAddWidgetServiceObject> getValue() {
		return value;
	}
}
