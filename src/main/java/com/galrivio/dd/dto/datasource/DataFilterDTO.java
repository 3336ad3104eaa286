/*
 * Holds a named selection of stored events for the data source API: one event type, parallel lists
 * of field names and tags, and a data type per field. Every field stays null until its setter
 * runs, and the lists are kept by reference, so the caller and this object share them.
 */
package com.galrivio.dd.dto.datasource;

import java.util.List;

/**
 * A filter of stored events: the event type (a data source name) with its field names, tags
 * (subtypes) and field data types.
 */
public class DataFilterDTO {

	private String filterName;
	private String eventType;
	private List<String> fieldNames;
	private List<String> fieldTags;
	/**
	 * Each entry pairs one field name with its data type; nothing here ties the order or size of
	 * this list to fieldNames.
	 */
	private List<FieldDataTypesObject> fieldDataTypes;

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public List<String> getFieldNames() {
		return fieldNames;
	}

	public void setFieldNames(List<String> fieldNames) {
		this.fieldNames = fieldNames;
	}

	public List<String> getFieldTags() {
		return fieldTags;
	}

	public void setFieldTags(List<String> fieldTags) {
		this.fieldTags = fieldTags;
	}

	public List<FieldDataTypesObject> getFieldDataTypes() {
		return fieldDataTypes;
	}

	public void setFieldDataTypes(List<FieldDataTypesObject> fieldDataTypes) {
		this.fieldDataTypes = fieldDataTypes;
	}

	@Override
	public String toString() {
		return "DataFilterDTO [filterName=" + filterName + ", eventType=" + eventType + ", fieldNames=" + fieldNames
				+ ", fieldTags=" + fieldTags + ", fieldDataTypes=" + fieldDataTypes + "]";
	}
}
