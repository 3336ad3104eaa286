// Replacement for the maker's rule-engine library: one attribute of a rule request.
package com.galrivio.ap.components.ruleEngine.dto;

import java.util.List;

public class AttributeValuesDTO {

	private String attributeKey;

	private List<String> values;

	private List<Integer> valuesId;

	public String getAttributeKey() {
		return attributeKey;
	}

	public void setAttributeKey(String attributeKey) {
		this.attributeKey = attributeKey;
	}

	public List<String> getValues() {
		return values;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}

	public List<Integer> getValuesId() {
		return valuesId;
	}

	public void setValuesId(List<Integer> valuesId) {
		this.valuesId = valuesId;
	}
}
