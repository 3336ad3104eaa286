// Replacement for the maker's media-server client library: the HTTP exchange its services share.
package com.galrivio.ap.components.mediaserver.services;

import com.galrivio.ap.components.mediaserver.exception.MediaServerNotFoundException;
import com.galrivio.ap.services.decryption.service.IDecryptionService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.util.UriUtils;

/**
 * Sends the media server API calls. host is "http(s)://ip:port/"; the paths below follow it.
 * Certificates of https hosts are checked against the JVM's trust store.
 */
@Component
public class MediaServerHttpClient {

	public static final Logger LOG = LoggerFactory.getLogger(MediaServerHttpClient.class);

	public static final String LOGIN = "2.0/login";
	public static final String SESSION = "2.0/session";
	public static final String CLIENTS = "2.0/clients";
	/** Followed by the client (ftpUser), then "/" and the media name. */
	public static final String MEDIA = "2.0/media/";
	public static final String TRUSTED_LICENSE = "2.0/license/trusted";
	public static final String LOCAL_LICENSE = "2.0/license/local";
	public static final String HEARTBEAT = "2.0/heartbeat";

	static final int CONNECT_TIMEOUT_MS = 2000;
	static final int READ_TIMEOUT_MS = 5000;
	static final int MEDIA_READ_TIMEOUT_MS = 30000;

	@Autowired(required = false)
	private IDecryptionService decryptionService;

	@Autowired
	private IMediaServerCookieService cookieService;

	private final CloseableHttpClient http = HttpClients.custom().disableCookieManagement()
			.disableAutomaticRetries().disableRedirectHandling().setMaxConnPerRoute(8).setMaxConnTotal(64).build();

	/**
	 * An answer of the media server.
	 */
	public static final class Reply {
		public final int status;
		public final String contentType;
		public final String setCookie;
		public final byte[] body;

		Reply(int status, String contentType, String setCookie, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.setCookie = setCookie;
			this.body = body == null ? new byte[0] : body;
		}

		public boolean ok() {
			return status >= 200 && status < 300;
		}

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	/**
	 * One request; an unreachable server throws MediaServerNotFoundException.
	 */
	public Reply send(String method, String url, byte[] body, String contentType, String cookie, int connectMs,
			int readMs) {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(connectMs).setConnectionRequestTimeout(connectMs)
				.setSocketTimeout(readMs).build();
		RequestBuilder builder = RequestBuilder.create(method).setUri(url).setConfig(config);
		if (body != null) {
			builder.setEntity(new ByteArrayEntity(body, ContentType.parse(contentType)));
		}
		String cookieValue = cookieValue(cookie);
		if (cookieValue != null) {
			builder.addHeader("Cookie", cookieValue);
		}
		try (CloseableHttpResponse response = http.execute(builder.build())) {
			HttpEntity entity = response.getEntity();
			Header type = entity == null ? null : entity.getContentType();
			Header setCookie = response.getFirstHeader("Set-Cookie");
			return new Reply(response.getStatusLine().getStatusCode(), type == null ? null : type.getValue(),
					setCookie == null ? null : setCookie.getValue(), entity == null ? null : EntityUtils.toByteArray(entity));
		} catch (IOException | IllegalArgumentException e) {
			LOG.debug("Media server request {} {} failed: {}", method, url, e.getMessage());
			throw new MediaServerNotFoundException("Media server not reachable at " + url + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Logs in with the credentials, trying up to retries times while the server is unreachable.
	 */
	public Reply login(String host, String userName, String password, int retries) {
		JSONObject credentials = new JSONObject();
		credentials.put("username", plain(userName) == null ? "" : plain(userName));
		credentials.put("password", plain(password) == null ? "" : plain(password));
		byte[] body = credentials.toString().getBytes(StandardCharsets.UTF_8);
		MediaServerNotFoundException last = null;
		for (int attempt = 0; attempt < Math.max(1, retries); attempt++) {
			try {
				return send("POST", host + LOGIN, body, "application/json", null, CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS);
			} catch (MediaServerNotFoundException e) {
				last = e;
			}
		}
		throw last;
	}

	/**
	 * A call that needs a session. It uses the given cookie, else the one stored for the host; when
	 * there is none or the server refuses it (401) and credentials are given, it logs in, stores the
	 * new cookie and calls again. Without credentials the last answer is returned as it is.
	 */
	public Reply authorized(String method, String host, String path, byte[] body, String contentType,
			String userName, String password, String cookie, int readMs) {
		String session = StringUtils.isNotBlank(cookie) ? cookie : cookieService.getCookie(host);
		Reply reply = null;
		if (StringUtils.isNotBlank(session)) {
			reply = send(method, host + path, body, contentType, session, CONNECT_TIMEOUT_MS, readMs);
			if (reply.status != 401) {
				return reply;
			}
		}
		if (userName == null && password == null) {
			return reply != null ? reply
					: send(method, host + path, body, contentType, null, CONNECT_TIMEOUT_MS, readMs);
		}
		Reply login = login(host, userName, password, 1);
		if (!login.ok() || login.setCookie == null) {
			return login;
		}
		cookieService.setCookie(host, login.setCookie);
		return send(method, host + path, body, contentType, login.setCookie, CONNECT_TIMEOUT_MS, readMs);
	}

	/**
	 * Encodes one path segment (a client or media name).
	 */
	public static String segment(String value) {
		return UriUtils.encodePathSegment(value == null ? "" : value, StandardCharsets.UTF_8);
	}

	/**
	 * Credentials arrive as stored: the username encrypted with the platform key, the password
	 * often plain. Text that does not decrypt is used as it is.
	 */
	String plain(String value) {
		if (StringUtils.isBlank(value) || decryptionService == null) {
			return value;
		}
		try {
			String decrypted = decryptionService.decryptTextUsingPlatformPEMKey(value);
			return StringUtils.isNotBlank(decrypted) ? decrypted : value;
		} catch (RuntimeException e) {
			return value;
		}
	}

	/**
	 * The name=value part of a Set-Cookie header.
	 */
	static String cookieValue(String setCookie) {
		if (StringUtils.isBlank(setCookie)) {
			return null;
		}
		int end = setCookie.indexOf(';');
		return (end < 0 ? setCookie : setCookie.substring(0, end)).trim();
	}

	@PreDestroy
	public void close() throws IOException {
		http.close();
	}
}
