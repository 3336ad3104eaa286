/*
 * Holds a message and an int status fixed at construction. With no setters, neither value can
 * change after the object is built, and the getters expose them as message and status.
 */
package com.galrivio.dd.certificate.object;

/**
 * Answer of the certificate endpoints. The status is an HTTP status code, which the controller
 * also uses as the response status.
 */
public class CertificateResponseDTO {

	private String message;
	private int status;

	public CertificateResponseDTO(String message, int status) {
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
