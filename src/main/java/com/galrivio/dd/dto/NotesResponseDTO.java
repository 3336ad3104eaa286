/*
 * Immutable after construction: message, status and note are set once and only read through
 * getters. toString prints all three, including the full note text.
 */
package com.galrivio.dd.dto;

/**
 * Answer of a note edit: the service's message, the HTTP status repeated in the body and the
 * submitted note.
 */
public class NotesResponseDTO {
	private String message;
	/**
	 * Numeric, e.g. 200, not the status text.
	 */
	private int status;
	private String note;

	public NotesResponseDTO(String message, int status, String note) {
		this.message = message;
		this.status = status;
		this.note = note;
	}

	public String getMessage() {
		return message;
	}

	public int getStatus() {
		return status;
	}

	public String getNote() {
		return note;
	}

	@Override
	public String toString() {
		return "NotesResponseDTO [message=" + message + ", status=" + status + ", note=" + note + "]";
	}
}
