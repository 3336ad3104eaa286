// Replacement for the maker's response library: a generic answer body.
package com.galrivio.ap.services.response.dto;

import org.springframework.http.HttpStatus;

/**
 * Data (may be null), a message and the status of an answer.
 */
public class ApResponseDTO {

	private Object data;
	private String message;
	private HttpStatus status;

	public ApResponseDTO(Object data, String message, HttpStatus status) {
		this.data = data;
		this.message = message;
		this.status = status;
	}

	public Object getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public HttpStatus getStatus() {
		return status;
	}
}
