// Replacement for the maker's rule-engine library: the cache of attribute value lists.
package com.galrivio.ap.components.ruleEngine.cache;

import java.util.Map;

public interface IAttributeValuesCache {

	/** Attribute key to its values; "levelKey" gives the List of LevelEntity. */
	Map<String, Object> getAttributeValues();
}
