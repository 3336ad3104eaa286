/*
 * Pairs a label with WidgetAddDataServerServiceObject entries, both fixed at construction.
 * getValue hands back the same list reference, so adding to it changes this object too.
 */
package com.galrivio.dd.dto;

import java.util.ArrayList;

/**
 * The data servers of one widget type under one label.
 */
public class WidgetAddDataSourceTabServiceObject {

	private String label;
	private ArrayList<WidgetAddDataServerServiceObject> value;

	public WidgetAddDataSourceTabServiceObject(String label, ArrayList<WidgetAddDataServerServiceObject> value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public ArrayList<WidgetAddDataServerServiceObject> getValue() {
		return value;
	}
}
