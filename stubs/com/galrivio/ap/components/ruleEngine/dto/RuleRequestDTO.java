// Replacement for the maker's rule-engine library: a rule as its save request carries it.
package com.galrivio.ap.components.ruleEngine.dto;

import java.util.List;

public class RuleRequestDTO {

	private List<AttributeValuesDTO> attributes;

	public List<AttributeValuesDTO> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<AttributeValuesDTO> attributes) {
		this.attributes = attributes;
	}
}
