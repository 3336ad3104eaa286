// Replacement for the maker's rule-engine library: the error of rule processing.
package com.galrivio.ap.components.ruleEngine.exception;

/**
 * The message is the error key; the argument is the value the key is about (may be null).
 */
public class RuleProcessorException extends Exception {

	private static final long serialVersionUID = 1L;

	private final transient Object argument;

	public RuleProcessorException(String key, Object argument) {
		super(key);
		this.argument = argument;
	}
}
