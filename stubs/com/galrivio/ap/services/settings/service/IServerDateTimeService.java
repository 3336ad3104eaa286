// Replacement for the maker's settings service: the server's date and time.
package com.galrivio.ap.services.settings.service;

import com.galrivio.ap.services.settings.dto.ServerDateTimeDTO;

/**
 * The server's date, time and time zone.
 */
public interface IServerDateTimeService {

	/**
	 * @param locale the language of the time zone's name, e.g. "en-US"
	 */
	ServerDateTimeDTO getServerDateTime(String locale);
}
