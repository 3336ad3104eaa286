// Plain stand-in for sign-in: the answer body of the login module's services.
package com.galrivio.ap.services.loginmodule.dto;

import org.springframework.http.HttpStatus;

/**
 * Data (may be null), a message and the status of an answer.
 */
public class ApLoginResponseDTO {

	private Object data;
	private String message;
	private HttpStatus status;

	public ApLoginResponseDTO(Object data, String message, HttpStatus status) {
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
