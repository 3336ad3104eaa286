// Replacement for the maker's media-server client library: licence calls over HTTP.
package com.galrivio.ap.components.mediaserver.services;

import com.galrivio.ap.components.mediaserver.exception.MediaApiException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerNotFoundException;
import com.galrivio.ap.components.mediaserver.services.MediaServerHttpClient.Reply;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * GET and POST 2.0/license/trusted, DELETE 2.0/license/local. The boolean answers are false on any
 * failure, which is logged.
 */
@Service
public class MediaServerLicenseService implements IMediaServerLicenseService {

	public static final Logger LOG = LoggerFactory.getLogger(MediaServerLicenseService.class);

	private static final String TEXT = "text/plain; charset=UTF-8";

	@Autowired
	private MediaServerHttpClient httpClient;

	@Override
	public boolean deleteLocalLicense(String host, String userName, String password, String cookie, boolean ssl) {
		return succeeded("DELETE", host, MediaServerHttpClient.LOCAL_LICENSE, null, userName, password, cookie);
	}

	@Override
	public boolean deleteLocalLicense(String host, boolean ssl) {
		return succeeded("DELETE", host, MediaServerHttpClient.LOCAL_LICENSE, null, null, null, null);
	}

	@Override
	public boolean postTrustedLicense(String host, String licenseBody, String userName, String password,
			String cookie, boolean ssl) {
		return succeeded("POST", host, MediaServerHttpClient.TRUSTED_LICENSE, licenseBody, userName, password, cookie);
	}

	@Override
	public boolean postTrustedLicense(String host, String licenseBody, boolean ssl) {
		return succeeded("POST", host, MediaServerHttpClient.TRUSTED_LICENSE, licenseBody, null, null, null);
	}

	@Override
	public String getTrustedLicense(String host, String userName, String password, String cookie, boolean strictSsl)
			throws MediaApiException {
		Reply reply;
		try {
			reply = httpClient.authorized("GET", host, MediaServerHttpClient.TRUSTED_LICENSE, null, null, userName,
					password, cookie, MediaServerHttpClient.READ_TIMEOUT_MS);
		} catch (MediaServerNotFoundException e) {
			throw new MediaApiException(e.getMessage(), e);
		}
		if (reply.status == 404) {
			return null;
		}
		if (!reply.ok()) {
			throw new MediaApiException(String.valueOf(reply.status));
		}
		return reply.text();
	}

	private boolean succeeded(String method, String host, String path, String body, String userName,
			String password, String cookie) {
		try {
			Reply reply = httpClient.authorized(method, host, path,
					body == null ? null : body.getBytes(StandardCharsets.UTF_8), body == null ? null : TEXT, userName,
					password, cookie, MediaServerHttpClient.READ_TIMEOUT_MS);
			if (!reply.ok()) {
				LOG.warn("Media server {} answered {} to {} {}", host, reply.status, method, path);
			}
			return reply.ok();
		} catch (RuntimeException e) {
			LOG.warn("Media server {} {} {} failed: {}", host, method, path, e.getMessage());
			return false;
		}
	}
}
