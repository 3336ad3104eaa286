// Replacement for the maker's rule-engine library: a cached rule.
package com.galrivio.ap.components.ruleEngine.dto;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A rule as the rule cache hands it out. The id is an int so that callers may compare it with ==.
 */
public class RuleDTO {

	private int id;

	private String groups;

	private String systemIds;

	private Integer frequencyId;

	private final Map<String, AttributeValuesCustomObject> attributeData = new LinkedHashMap<>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}

	public String getSystemIds() {
		return systemIds;
	}

	public void setSystemIds(String systemIds) {
		this.systemIds = systemIds;
	}

	public Integer getFrequencyId() {
		return frequencyId;
	}

	public void setFrequencyId(Integer frequencyId) {
		this.frequencyId = frequencyId;
	}

	/** Attribute key (ruleName, systemKey, queries, ...) to its values. */
	public Map<String, AttributeValuesCustomObject> getAttributeData() {
		return attributeData;
	}
}
