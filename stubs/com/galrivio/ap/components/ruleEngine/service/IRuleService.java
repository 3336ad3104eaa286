// Replacement for the maker's rule-engine library: the rule service.
package com.galrivio.ap.components.ruleEngine.service;

import com.galrivio.ap.components.ruleEngine.entity.hibernate.RuleEntity;
import com.galrivio.ap.components.ruleEngine.exception.RuleNotFoundException;

public interface IRuleService {

	void deleteRule(Integer ruleId) throws RuleNotFoundException;

	void saveRule(RuleEntity rule);
}
