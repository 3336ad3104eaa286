// Replacement for the maker's rule-engine library: the cache of attribute value lists, read from the rule-engine tables.
package com.galrivio.ap.components.ruleEngine.cache;

import com.galrivio.ap.components.ruleEngine.repository.ILevelRepository;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Loaded on first use and again on each refresh (the rule cache refreshes it with the rules).
 */
@Component
public class AttributeValuesCache implements IAttributeValuesCache {

	public static final String LEVEL_KEY = "levelKey";

	@Autowired
	private ILevelRepository levelRepository;

	private volatile Map<String, Object> attributeValues;

	@Override
	public Map<String, Object> getAttributeValues() {
		Map<String, Object> values = attributeValues;
		return values != null ? values : refresh();
	}

	public Map<String, Object> refresh() {
		Map<String, Object> values = new HashMap<>();
		values.put(LEVEL_KEY, Collections.unmodifiableList(levelRepository.findAll()));
		attributeValues = Collections.unmodifiableMap(values);
		return attributeValues;
	}
}
