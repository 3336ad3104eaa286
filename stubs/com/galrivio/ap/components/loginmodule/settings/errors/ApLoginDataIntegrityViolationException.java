// Plain stand-in for sign-in: a stored value would break a constraint of the login data.
package com.galrivio.ap.components.loginmodule.settings.errors;

/**
 * Raised when a change would break a constraint; the message is a message key and the arguments
 * fill it.
 */
public class ApLoginDataIntegrityViolationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Object[] arguments;

	public ApLoginDataIntegrityViolationException(String messageKey, Object[] arguments) {
		super(messageKey);
		this.arguments = arguments == null ? new Object[0] : arguments.clone();
	}

	public Object[] getArguments() {
		return arguments.clone();
	}
}
