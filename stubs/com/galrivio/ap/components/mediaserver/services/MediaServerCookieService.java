// Replacement for the maker's media-server client library: session cookies per media server, in memory.
package com.galrivio.ap.components.mediaserver.services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * In-memory cookie store, keyed by host.
 */
@Service
public class MediaServerCookieService implements IMediaServerCookieService {

	private final Map<String, String> cookies = new ConcurrentHashMap<>();

	@Override
	public void setCookie(String host, String setCookie) {
		if (host == null) {
			return;
		}
		if (StringUtils.isBlank(setCookie)) {
			cookies.remove(host);
		} else {
			cookies.put(host, setCookie);
		}
	}

	@Override
	public String getCookie(String host) {
		return host == null ? null : cookies.get(host);
	}
}
