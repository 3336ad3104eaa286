// Replacement for the maker's rule-engine library: the cache of rules by event id.
package com.galrivio.ap.components.ruleEngine.cache;

import com.galrivio.ap.components.ruleEngine.dto.RuleDTO;

import java.util.List;
import java.util.Map;

public interface IRuleCache {

	/** The event's rules; an empty list when it has none. */
	List<RuleDTO> getAllRulesByEventId(Integer eventId);

	/** Reloads the rules from the rule tables. */
	void refreshEventRules();

	/** Event id to its rules, as last loaded. */
	Map<Integer, List<RuleDTO>> getEventsWithRules();
}
