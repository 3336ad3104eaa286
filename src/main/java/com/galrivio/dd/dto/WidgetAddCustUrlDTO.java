/*
 * Label, type and the list of WidgetAddCustUrlValDTO choices are fixed at construction. getValue
 * returns the same list object the constructor received, so changes made to that list show
 * through.
 */
package com.galrivio.dd.dto;

import java.util.ArrayList;

/**
 * The custom URL input of the data sources tab, as the API answers it.
 */
public class WidgetAddCustUrlDTO {

	private String label;
	private String type;
	private ArrayList<WidgetAddCustUrlValDTO> value;

	public WidgetAddCustUrlDTO(String label, String type, ArrayList<WidgetAddCustUrlValDTO> value) {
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

	public ArrayList<WidgetAddCustUrlValDTO> getValue() {
		return value;
	}
}
