// Replacement for the maker's rule-engine library: the values of one attribute of a cached rule.
package com.galrivio.ap.components.ruleEngine.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * All rows of one attribute key of a rule: their values and ids in row order, and the first value
 * as display value.
 */
public class AttributeValuesCustomObject {

	private String displayValue;

	private final List<String> values = new ArrayList<>();

	private final List<Integer> ids = new ArrayList<>();

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public List<String> getValues() {
		return values;
	}

	public List<Integer> getIds() {
		return ids;
	}
}
