// Replacement for the maker's rule-engine library: a rule id that names no rule.
package com.galrivio.ap.components.ruleEngine.exception;

public class RuleNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public RuleNotFoundException(String message) {
		super(message);
	}
}
