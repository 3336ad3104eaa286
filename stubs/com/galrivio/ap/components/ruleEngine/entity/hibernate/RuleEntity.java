// Replacement for the maker's rule-engine library: a rule row (table rule_entity).
package com.galrivio.ap.components.ruleEngine.entity.hibernate;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

/**
 * A rule of one event id. groups holds the recipient group ids ("3,7,9"); systemIds the id(s) of
 * the system the rule watches. The rule's settings are its attribute values.
 */
@Entity
@Table(name = "rule_entity")
public class RuleEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private Integer eventId;

	// Quoted: GROUPS is a reserved word in newer MySQL versions.
	@Column(name = "`groups`", length = 1024)
	private String groups;

	private String systemIds;

	private Integer frequencyId;

	@OneToMany(mappedBy = "rule", cascade = CascadeType.ALL, orphanRemoval = true)
	@OrderBy("id")
	private List<AttributeValues> attributeValues = new ArrayList<>();

	public Integer getId() {
		return id;
	}

	public Integer getEventId() {
		return eventId;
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

	public Integer getFrequencyId() {
		return frequencyId;
	}

	public List<AttributeValues> getAttributeValues() {
		return attributeValues;
	}
}
