// Replacement for the maker's media-server client library: checked exception.
package com.galrivio.ap.components.mediaserver.exception;

/**
 * Thrown when the clients list of a media server could not be read.
 */
public class MediaServerGetClientsException extends Exception {

	private static final long serialVersionUID = 1L;

	public MediaServerGetClientsException(String message) {
		super(message);
	}

	public MediaServerGetClientsException(String message, Throwable cause) {
		super(message, cause);
	}
}
