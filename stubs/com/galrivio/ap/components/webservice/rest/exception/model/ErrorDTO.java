// Replacement for the maker's web-service library: the body of an error answer.
package com.galrivio.ap.components.webservice.rest.exception.model;

import org.springframework.http.HttpStatus;

/**
 * The URL that failed, the status and a message.
 */
public class ErrorDTO {

	private String url;
	private HttpStatus status;
	private String message;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public HttpStatus getStatus() {
		return status;
	}

	public void setStatus(HttpStatus status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
