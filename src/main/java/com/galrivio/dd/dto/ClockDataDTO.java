/*
 * Immutable: the offset is fixed at construction, e.g. 3600 for a zone one hour ahead.
 */
package com.galrivio.dd.dto;

/**
 * The offset of a time zone from UTC, in seconds.
 */
public class ClockDataDTO {

	private final int offset;

	public ClockDataDTO(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}
}
