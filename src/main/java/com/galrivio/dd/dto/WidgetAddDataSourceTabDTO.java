/*
 * A label and a list of WidgetAddDataServerDTO set once in the constructor. getValue returns the
 * list the caller passed in, as is.
 */
package com.galrivio.dd.dto;

import java.util.ArrayList;

/**
 * The data servers of one widget type under one label, as the data sources tab answers it.
 */
public class WidgetAddDataSourceTabDTO {

	private String label;
	private ArrayList<WidgetAddDataServerDTO> value;

	public WidgetAddDataSourceTabDTO(String label, ArrayList<WidgetAddDataServerDTO> value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public ArrayList<WidgetAddDataServerDTO> getValue() {
		return value;
	}
}
