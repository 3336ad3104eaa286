// Replacement for the maker's media-server client library: media download.
package com.galrivio.ap.components.mediaserver.services;

import com.galrivio.ap.components.mediaserver.dto.ObjectMediaDTO;
import com.galrivio.ap.components.mediaserver.exception.MediaApiException;

import org.json.JSONObject;

/**
 * Fetches media files that the clients (ftpUser) of a media server uploaded.
 */
public interface IMediaServerRetrievalService {

	/**
	 * One media file.
	 *
	 * @throws MediaApiException with message "404" when the file does not exist, with the status or
	 *         the failure text otherwise
	 */
	ObjectMediaDTO getMedia(String host, String ftpUser, String mediaName, String userName, String password,
			String cookie, boolean ssl) throws MediaApiException;

	/**
	 * A zip of the files named in body ({"files":[{"name":..},..]}) of one client.
	 */
	byte[] downloadMediaPackage(String host, String clientName, JSONObject body, String userName, String password,
			String cookie, boolean strictSsl) throws MediaApiException;
}
