// Replacement for the maker's rule-engine library: the constants the project reads.
package com.galrivio.ap.components.ruleEngine.constant;

public final class RuleConstants {

	/** Event id of the dashboard's own rules (data-source values and data-source health). */
	public static final Integer DD_EVENT_ID = 1;

	private RuleConstants() {
	}
}
