// Replacement for the maker's media-server client library: media download over HTTP.
package com.galrivio.ap.components.mediaserver.services;

import com.galrivio.ap.components.mediaserver.dto.ObjectMediaDTO;
import com.galrivio.ap.components.mediaserver.exception.MediaApiException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerNotFoundException;
import com.galrivio.ap.components.mediaserver.services.MediaServerHttpClient.Reply;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * GET 2.0/media/{ftpUser}/{mediaName} gives one file; POST 2.0/media/{ftpUser} with the file list
 * gives a zip.
 */
@Service
public class MediaServerRetrievalService implements IMediaServerRetrievalService {

	@Autowired
	private MediaServerHttpClient httpClient;

	@Override
	public ObjectMediaDTO getMedia(String host, String ftpUser, String mediaName, String userName, String password,
			String cookie, boolean ssl) throws MediaApiException {
		String path = MediaServerHttpClient.MEDIA + MediaServerHttpClient.segment(ftpUser) + "/"
				+ MediaServerHttpClient.segment(mediaName);
		Reply reply = call("GET", host, path, null, userName, password, cookie);
		return new ObjectMediaDTO(mediaName, reply.contentType == null ? "application/octet-stream" : reply.contentType,
				reply.body);
	}

	@Override
	public byte[] downloadMediaPackage(String host, String clientName, JSONObject body, String userName,
			String password, String cookie, boolean strictSsl) throws MediaApiException {
		String path = MediaServerHttpClient.MEDIA + MediaServerHttpClient.segment(clientName);
		return call("POST", host, path, (body == null ? new JSONObject() : body).toString().getBytes(StandardCharsets.UTF_8),
				userName, password, cookie).body;
	}

	/**
	 * A 2xx answer, else MediaApiException with the status ("404" for a missing file) or the reason
	 * the server could not be reached.
	 */
	private Reply call(String method, String host, String path, byte[] body, String userName, String password,
			String cookie) throws MediaApiException {
		Reply reply;
		try {
			reply = httpClient.authorized(method, host, path, body, body == null ? null : "application/json",
					userName, password, cookie, MediaServerHttpClient.MEDIA_READ_TIMEOUT_MS);
		} catch (MediaServerNotFoundException e) {
			throw new MediaApiException(e.getMessage(), e);
		}
		if (!reply.ok()) {
			throw new MediaApiException(String.valueOf(reply.status));
		}
		return reply;
	}
}
