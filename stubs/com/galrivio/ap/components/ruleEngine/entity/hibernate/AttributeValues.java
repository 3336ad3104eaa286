// Replacement for the maker's rule-engine library: one value of one attribute of a rule (table attribute_values).
package com.galrivio.ap.components.ruleEngine.entity.hibernate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * attributeValuesId is the id the value stands for, where it has one (a group, level or data-source
 * id); attributeValue is its text (a name, a query, "true", ...).
 */
@Entity
@Table(name = "attribute_values")
public class AttributeValues {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	@ManyToOne
	@JoinColumn(name = "ruleId", nullable = false)
	private RuleEntity rule;

	@ManyToOne
	@JoinColumn(name = "attributeId", nullable = false)
	private AttributeEntity attributeId;

	private Integer attributeValuesId;

	@Column(columnDefinition = "LONGTEXT")
	private String attributeValue;

	public AttributeEntity getAttributeId() {
		return attributeId;
	}

	public Integer getAttributeValuesId() {
		return attributeValuesId;
	}

	public String getAttributeValue() {
		return attributeValue;
	}
}
