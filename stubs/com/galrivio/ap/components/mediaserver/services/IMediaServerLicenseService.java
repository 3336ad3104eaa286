// Replacement for the maker's media-server client library: licence calls of a media server.
package com.galrivio.ap.components.mediaserver.services;

import com.galrivio.ap.components.mediaserver.exception.MediaApiException;

/**
 * Reads, posts and deletes the licences held by a media server. The variants without credentials
 * use the session cookie stored for the host, if any.
 */
public interface IMediaServerLicenseService {

	boolean deleteLocalLicense(String host, String userName, String password, String cookie, boolean ssl);

	boolean deleteLocalLicense(String host, boolean ssl);

	boolean postTrustedLicense(String host, String licenseBody, String userName, String password, String cookie,
			boolean ssl);

	boolean postTrustedLicense(String host, String licenseBody, boolean ssl);

	/**
	 * The trusted licence XML held by the server, or null when it holds none.
	 */
	String getTrustedLicense(String host, String userName, String password, String cookie, boolean strictSsl)
			throws MediaApiException;
}
