// Replacement for the maker's media-server client library: checked exception.
package com.galrivio.ap.components.mediaserver.exception;

/**
 * Thrown when a media server refused the credentials or the session cookie.
 */
public class MediaServerAuthorizationException extends Exception {

	private static final long serialVersionUID = 1L;

	public MediaServerAuthorizationException(String message) {
		super(message);
	}

	public MediaServerAuthorizationException(String message, Throwable cause) {
		super(message, cause);
	}
}
