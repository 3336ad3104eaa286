/*
 * Pairs a label with its WidgetAddWidgetDTO list, both set once. getValue returns the
 * constructor's list itself, and a null list passed in stays null.
 */
package com.galrivio.dd.dto;

import java.util.ArrayList;

/**
 * The widget types of the add-widget form under one label, as the API answers it.
 */
public class WidgetAddWidgetObjDTO {

	private String label;
	private ArrayList<WidgetAddWidgetDTO> value;

	public WidgetAddWidgetObjDTO(String label, ArrayList<WidgetAddWidgetDTO> value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public ArrayList<WidgetAddWidgetDTO> getValue() {
		return value;
	}
}
