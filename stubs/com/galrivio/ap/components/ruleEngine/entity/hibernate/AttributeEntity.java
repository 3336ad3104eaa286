// Replacement for the maker's rule-engine library: a rule attribute (table attribute), named by its key.
package com.galrivio.ap.components.ruleEngine.entity.hibernate;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Keys used by the dashboard: ruleName, systemKey, fieldName, queries, alertOnData, isEnabled,
 * notificationTitleKey, notificationTypeKey, dynamicFrequency, levelKey, recipientKey, userEmailKey.
 */
@Entity
@Table(name = "attribute")
public class AttributeEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String attributeKey;

	public String getAttributeKey() {
		return attributeKey;
	}
}
