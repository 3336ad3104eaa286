// Replacement for the maker's event-log library: what is stored for one data source.
package com.galrivio.bip.components.el.objects;

import java.util.List;
import java.util.Map;

/**
 * filterName is the data source (type), fieldTags its tags, fieldwithDataType its fields with
 * their data types. eventType stays null: the store does not know the kind of a source.
 */
public class FilterDTO {

	private String eventType;
	private String filterName;
	private List<String> fieldTags;
	private Map<String, String> fieldwithDataType;

	public FilterDTO(String filterName, List<String> fieldTags, Map<String, String> fieldwithDataType) {
		this.filterName = filterName;
		this.fieldTags = fieldTags;
		this.fieldwithDataType = fieldwithDataType;
	}

	public String getEventType() {
		return eventType;
	}

	public String getFilterName() {
		return filterName;
	}

	public List<String> getFieldTags() {
		return fieldTags;
	}

	public Map<String, String> getFieldwithDataType() {
		return fieldwithDataType;
	}
}
