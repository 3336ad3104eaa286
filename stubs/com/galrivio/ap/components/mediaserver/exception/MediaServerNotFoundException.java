// Replacement for the maker's media-server client library: unchecked exception.
package com.galrivio.ap.components.mediaserver.exception;

/**
 * Thrown when a media server cannot be reached (no connection, time-out, unknown host). Unchecked,
 * as callers catch it around code that declares no checked exception.
 */
public class MediaServerNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MediaServerNotFoundException(String message) {
		super(message);
	}

	public MediaServerNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
