/*
 * Checked exception thrown by DDSmaComponentStatus.getStatus for an unrecognized status string.
 */
package com.galrivio.dd.sma.exception;

public class DDSmaUnknownStatusException extends Exception {
	
	public DDSmaUnknownStatusException(String string) {
		super(string);
	}

	private static final long serialVersionUID = 1L;

}
