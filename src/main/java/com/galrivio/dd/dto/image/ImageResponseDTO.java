/*
 * Builds the reply of an image upload. send fills all four fields and returns this object wrapped
 * in a ResponseEntity carrying the same status. There are no setters, so the fields stay null
 * until send is called.
 */
package com.galrivio.dd.dto.image;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Answer of the image upload: the status, a message, the ids of the stored images and the
 * messages of the files that were refused.
 */
public class ImageResponseDTO {

	private String code;
	private String message;
	private List<String> imageIds;
	private List<String> failedImages;

	/**
	 * Fills this object and wraps it in a response with the same status.
	 */
	public ResponseEntity<ImageResponseDTO> send(HttpStatus status, String message, List<String> imageIds,
			List<String> failedImages) {
		// HttpStatus.toString gives the code and the name, e.g. "200 OK", not the bare number.
		this.code = status.toString();
		this.message = message;
		this.imageIds = imageIds;
		this.failedImages = failedImages;
		return new ResponseEntity<>(this, status);
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<String> getImageIds() {
		return imageIds;
	}

	public List<String> getFailedImages() {
		return failedImages;
	}

}
