// Replacement for the maker's media-server client library: the login state of a media server.
package com.galrivio.ap.components.mediaserver.dto.v3;

/**
 * Whether the media server accepted the HTTP login.
 */
public class MediaServerLoginDTO {

	private boolean httpAuthenticated;

	public MediaServerLoginDTO() {
	}

	public boolean isHttpAuthenticated() {
		return httpAuthenticated;
	}

	public void setHttpAuthenticated(boolean httpAuthenticated) {
		this.httpAuthenticated = httpAuthenticated;
	}

	@Override
	public String toString() {
		return "MediaServerLoginDTO [httpAuthenticated=" + httpAuthenticated + "]";
	}
}
