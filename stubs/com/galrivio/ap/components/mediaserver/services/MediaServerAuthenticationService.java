// Replacement for the maker's media-server client library: login and session check over HTTP.
package com.galrivio.ap.components.mediaserver.services;

import com.galrivio.ap.components.mediaserver.exception.MediaApiException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerNotFoundException;
import com.galrivio.ap.components.mediaserver.services.MediaServerHttpClient.Reply;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * POST 2.0/login answers the session as Set-Cookie; GET 2.0/session checks a cookie.
 */
@Service
public class MediaServerAuthenticationService implements IMediaServerAuthentication {

	@Autowired
	private MediaServerHttpClient httpClient;

	@Override
	public ResponseEntity<String> postMediaServerAuth(String host, String userName, String password,
			boolean strictSsl, int retries) throws MediaServerNotFoundException, MediaApiException {
		return toEntity(httpClient.login(host, userName, password, retries));
	}

	@Override
	public ResponseEntity<String> verifyActiveMediaServer(String host, String cookie) throws MediaApiException {
		return toEntity(httpClient.send("GET", host + MediaServerHttpClient.SESSION, null, null, cookie,
				MediaServerHttpClient.CONNECT_TIMEOUT_MS, MediaServerHttpClient.READ_TIMEOUT_MS));
	}

	private ResponseEntity<String> toEntity(Reply reply) throws MediaApiException {
		HttpStatus status = HttpStatus.resolve(reply.status);
		if (status == null) {
			throw new MediaApiException(String.valueOf(reply.status));
		}
		HttpHeaders headers = new HttpHeaders();
		if (reply.setCookie != null) {
			headers.add(HttpHeaders.SET_COOKIE, reply.setCookie);
		}
		if (reply.contentType != null) {
			headers.add(HttpHeaders.CONTENT_TYPE, reply.contentType);
		}
		return new ResponseEntity<>(reply.text(), headers, status);
	}
}
