/*
 * Checked exception that ImageManagementService throws when an image id has no stored row.
 */
package com.galrivio.dd.exception.image;

public class ImageNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public ImageNotFoundException() {
	}

	public ImageNotFoundException(String message) {
		super(message);
	}

}
