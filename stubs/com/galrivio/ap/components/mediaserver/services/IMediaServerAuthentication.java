// Replacement for the maker's media-server client library: login and session check.
package com.galrivio.ap.components.mediaserver.services;

import com.galrivio.ap.components.mediaserver.exception.MediaApiException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerNotFoundException;

import org.springframework.http.ResponseEntity;

/**
 * Logs in to a media server and checks a session cookie. host is "http(s)://ip:port/".
 */
public interface IMediaServerAuthentication {

	/**
	 * Logs in with the (possibly encrypted) credentials. Never returns null: the answer carries the
	 * server's status, and its Set-Cookie header on success.
	 *
	 * @throws MediaServerNotFoundException when the server cannot be reached after the retries
	 * @throws MediaApiException when the server answers with a status that is not an HTTP status
	 */
	ResponseEntity<String> postMediaServerAuth(String host, String userName, String password, boolean strictSsl,
			int retries) throws MediaServerNotFoundException, MediaApiException;

	/**
	 * Asks the server whether the session of this cookie (a Set-Cookie header) is still valid: 200
	 * if so, 401 if not.
	 */
	ResponseEntity<String> verifyActiveMediaServer(String host, String cookie) throws MediaApiException;
}
