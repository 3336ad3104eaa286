// Replacement for the maker's media-server client library: session cookies per media server.
package com.galrivio.ap.components.mediaserver.services;

/**
 * Keeps the session cookie (the Set-Cookie header of the last login) of each media server host.
 */
public interface IMediaServerCookieService {

	/**
	 * Stores the Set-Cookie header for the host ("http://ip:port/"); null or blank forgets it.
	 */
	void setCookie(String host, String setCookie);

	/**
	 * The stored Set-Cookie header of the host, or null.
	 */
	String getCookie(String host);
}
