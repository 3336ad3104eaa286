/*
 * Checked exception for image data errors, with an optional message.
 */
package com.galrivio.dd.exception.image;

public class ImageDataException extends Exception {
	private static final long serialVersionUID = 1L;

	public ImageDataException() {
	}

	public ImageDataException(String message) {
		super(message);
	}

}
