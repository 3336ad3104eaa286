/*
 * Holds an immutable pair of message and code, set once in the constructor and read only through
 * getters, so a bean serializer sees just these two properties.
 */
package com.galrivio.dd.backuprestore.entity;

/**
 * Answer of the restore endpoint: a localized status message and the HTTP status text, e.g.
 * "200 OK".
 */
public class RestoreResponseDTO {

	private String message;
	private String code;

	public RestoreResponseDTO(String message, String code) {
		super();
		this.message = message;
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public String getCode() {
		return code;
	}

}
