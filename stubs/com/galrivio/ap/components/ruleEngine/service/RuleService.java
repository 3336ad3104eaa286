// Replacement for the maker's rule-engine library: the rule service over the rule-engine tables.
package com.galrivio.ap.components.ruleEngine.service;

import com.galrivio.ap.components.ruleEngine.cache.IRuleCache;
import com.galrivio.ap.components.ruleEngine.entity.hibernate.RuleEntity;
import com.galrivio.ap.components.ruleEngine.exception.RuleNotFoundException;
import com.galrivio.ap.components.ruleEngine.repository.IRuleRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Each change is one repository transaction and is followed by a rule-cache refresh.
 */
@Service
public class RuleService implements IRuleService {

	private static final Logger LOG = LoggerFactory.getLogger(RuleService.class);

	@Autowired
	private IRuleRepository ruleRepository;

	@Autowired
	private IRuleCache ruleCache;

	@Override
	public void deleteRule(Integer ruleId) throws RuleNotFoundException {
		if (ruleId == null || !ruleRepository.existsById(ruleId)) {
			throw new RuleNotFoundException("Rule not found: " + ruleId);
		}
		ruleRepository.deleteById(ruleId);
		LOG.info("Rule {} deleted", ruleId);
		ruleCache.refreshEventRules();
	}

	@Override
	public void saveRule(RuleEntity rule) {
		RuleEntity saved = ruleRepository.save(rule);
		LOG.info("Rule {} saved", saved.getId());
		ruleCache.refreshEventRules();
	}
}
