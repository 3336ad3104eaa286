// Replacement for the maker's rule-engine library: the action-event repository.
package com.galrivio.ap.components.ruleEngine.repository;

import com.galrivio.ap.components.ruleEngine.entity.hibernate.ActionEvent;
import com.galrivio.ap.components.ruleEngine.entity.hibernate.ActionEventPK;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface IActionEventRepository extends JpaRepository<ActionEvent, ActionEventPK> {
}
