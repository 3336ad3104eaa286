// Replacement for the maker's rule-engine library: a notification level (table level_entity).
package com.galrivio.ap.components.ruleEngine.entity.hibernate;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A level a rule's levelKey names by id; its label without spaces, upper-cased, must equal the event
 * type (e.g. "System").
 */
@Entity
@Table(name = "level_entity")
public class LevelEntity {

	@Id
	private int id;

	private String label;

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}
}
