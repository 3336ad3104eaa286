// Replacement for the maker's settings service: the server's date, time and time zone.
package com.galrivio.ap.services.settings.dto;

/**
 * The server's current date and time, formatted for the caller, and its time zone.
 */
public class ServerDateTimeDTO {

	private final String serverDateTime;
	private final String timeZone;

	public ServerDateTimeDTO(String serverDateTime, String timeZone) {
		this.serverDateTime = serverDateTime;
		this.timeZone = timeZone;
	}

	public String getServerDateTime() {
		return serverDateTime;
	}

	public String getTimeZone() {
		return timeZone;
	}
}
