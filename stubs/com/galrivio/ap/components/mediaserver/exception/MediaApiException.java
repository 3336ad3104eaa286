// Replacement for the maker's media-server client library: checked exception.
package com.galrivio.ap.components.mediaserver.exception;

/**
 * Thrown when a media-server API call answered with an error; the message is the HTTP status code (e.g. "404") or the failure text.
 */
public class MediaApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public MediaApiException(String message) {
		super(message);
	}

	public MediaApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
