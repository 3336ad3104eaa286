// Replacement for the maker's shared model library: the hook the login module calls when a group is deleted.
package com.galrivio.ap.global.model;

public interface IRuleEnginePostProcessor {

	void ruleProcessor(long groupId, String name);
}
