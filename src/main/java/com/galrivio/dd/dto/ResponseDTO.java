/*
 * Mutable answer body whose send methods fill the fields and return the object itself wrapped in a
 * ResponseEntity, so a controller can return the result directly. The four-argument send sets id
 * and data first, then delegates to the two-argument one, which sets code and message.
 */
package com.galrivio.dd.dto;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * A generic answer: an id, a status code text, a message and data.
 */
public class ResponseDTO {

	private Object id;
	private String code;
	private String message;
	private Object data;

	/**
	 * Fills code and message and wraps this object in a response with the same status.
	 */
	public ResponseEntity<ResponseDTO> send(HttpStatus status, String message) {
		// The code is the numeric status as text, e.g. HttpStatus.NOT_FOUND gives "404".
		this.code = String.valueOf(status.value());
		this.message = message;
		return new ResponseEntity<>(this, status);
	}

	/**
	 * Like {@link #send(HttpStatus, String)}, with the id and data of the answer.
	 */
	public ResponseEntity<ResponseDTO> send(HttpStatus status, String message, Object id, Object data) {
		// Null arguments overwrite any id or data set earlier.
		this.id = id;
		this.data = data;
		return send(status, message);
	}

	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
