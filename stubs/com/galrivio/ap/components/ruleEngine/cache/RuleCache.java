// Replacement for the maker's rule-engine library: the cache of rules by event id, read from the rule-engine tables.
package com.galrivio.ap.components.ruleEngine.cache;

import com.galrivio.ap.components.ruleEngine.dto.AttributeValuesCustomObject;
import com.galrivio.ap.components.ruleEngine.dto.RuleDTO;
import com.galrivio.ap.components.ruleEngine.entity.hibernate.AttributeValues;
import com.galrivio.ap.components.ruleEngine.entity.hibernate.RuleEntity;
import com.galrivio.ap.components.ruleEngine.repository.IRuleRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Rules by event id, loaded at start and on every refresh. A refresh builds a new map and swaps it
 * in, so readers never see a half-built one.
 */
@Component
public class RuleCache implements IRuleCache {

	private static final Logger LOG = LoggerFactory.getLogger(RuleCache.class);

	@Autowired
	private IRuleRepository ruleRepository;

	@Autowired
	private AttributeValuesCache attributeValuesCache;

	private volatile Map<Integer, List<RuleDTO>> eventsWithRules = Collections.emptyMap();

	@PostConstruct
	public void init() {
		refreshEventRules();
	}

	@Override
	public List<RuleDTO> getAllRulesByEventId(Integer eventId) {
		return eventsWithRules.getOrDefault(eventId, Collections.emptyList());
	}

	@Override
	public void refreshEventRules() {
		Map<Integer, List<RuleDTO>> rules = new HashMap<>();
		for (RuleEntity entity : ruleRepository.findAllWithAttributeValues()) {
			rules.computeIfAbsent(entity.getEventId(), k -> new ArrayList<>()).add(toDTO(entity));
		}
		rules.replaceAll((k, v) -> Collections.unmodifiableList(v));
		eventsWithRules = Collections.unmodifiableMap(rules);
		attributeValuesCache.refresh();
		LOG.debug("Rule cache refreshed: {} event(s) with rules", rules.size());
	}

	@Override
	public Map<Integer, List<RuleDTO>> getEventsWithRules() {
		return eventsWithRules;
	}

	private static RuleDTO toDTO(RuleEntity entity) {
		RuleDTO rule = new RuleDTO();
		rule.setId(entity.getId());
		rule.setGroups(entity.getGroups());
		rule.setSystemIds(entity.getSystemIds());
		rule.setFrequencyId(entity.getFrequencyId());
		for (AttributeValues value : entity.getAttributeValues()) {
			AttributeValuesCustomObject attribute = rule.getAttributeData()
					.computeIfAbsent(value.getAttributeId().getAttributeKey(), k -> new AttributeValuesCustomObject());
			if (value.getAttributeValue() != null) {
				attribute.getValues().add(value.getAttributeValue());
				if (attribute.getDisplayValue() == null) {
					attribute.setDisplayValue(value.getAttributeValue());
				}
			}
			if (value.getAttributeValuesId() != null) {
				attribute.getIds().add(value.getAttributeValuesId());
			}
		}
		return rule;
	}
}
