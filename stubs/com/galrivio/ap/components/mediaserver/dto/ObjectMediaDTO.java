// Replacement for the maker's media-server client library: one media file fetched from a media server.
package com.galrivio.ap.components.mediaserver.dto;

/**
 * A media file: its name, its MIME type as the media server reported it, and its bytes.
 */
public class ObjectMediaDTO {

	private String name;
	private String format;
	private Object data;

	public ObjectMediaDTO() {
	}

	public ObjectMediaDTO(String name, String format, byte[] data) {
		this.name = name;
		this.format = format;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** MIME type, e.g. image/jpeg. */
	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	/** The file content as a byte[]. */
	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
