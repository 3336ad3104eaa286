/*
 * Immutable pair of a message and an HTTP status code, set once in the constructor and only read
 * afterwards.
 */
package com.galrivio.dd.sma.model;

/**
 * Answer of the safety component endpoints. The status is an HTTP status code, which the
 * controller also uses as the response status.
 */
public class DDSafetySystemConfigResponseDto {

	private String message;
	/**
	 * Expected to hold a real HTTP code such as 200 or 400, because it becomes the response
	 * status.
	 */
	private int status;

	public DDSafetySystemConfigResponseDto(String message, int status) {
		super();
		this.message = message;
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public int getStatus() {
		return status;
	}

}
