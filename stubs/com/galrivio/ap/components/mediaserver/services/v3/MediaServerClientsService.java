// Replacement for the maker's media-server client library: clients list and discovery over HTTP.
package com.galrivio.ap.components.mediaserver.services.v3;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.ap.components.mediaserver.dto.v3.MediaServerClientsDTO;
import com.galrivio.ap.components.mediaserver.exception.MediaApiException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerAuthorizationException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerGetClientsException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerNotFoundException;
import com.galrivio.ap.components.mediaserver.services.MediaServerHttpClient;
import com.galrivio.ap.components.mediaserver.services.MediaServerHttpClient.Reply;
import com.google.common.net.InetAddresses;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * GET 2.0/clients lists the clients; discovery probes GET 2.0/heartbeat, which a media server
 * answers without login with {"service":"media-server",..}.
 */
@Service
public class MediaServerClientsService implements IMediaServerClientsService {

	public static final Logger LOG = LoggerFactory.getLogger(MediaServerClientsService.class);

	/** Largest address range one discovery probes. */
	static final int MAX_ADDRESSES = 256;
	static final int PROBE_CONNECT_TIMEOUT_MS = 300;
	static final int PROBE_READ_TIMEOUT_MS = 1000;
	static final int PLAIN_PORT = 8084;
	static final int SSL_PORT = 443;

	@Autowired
	private MediaServerHttpClient httpClient;

	private final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	@Override
	public MediaServerClientsDTO getClients(String ipAddress, String userName, String password, long port,
			boolean sslEnabled, boolean strictSsl, int retries)
			throws MediaServerGetClientsException, MediaApiException, MediaServerAuthorizationException {
		String host = (sslEnabled ? "https://" : "http://") + ipAddress + ":" + port + "/";
		Reply reply = null;
		for (int attempt = 0; reply == null; attempt++) {
			try {
				reply = httpClient.authorized("GET", host, MediaServerHttpClient.CLIENTS, null, null, userName, password,
						null, 5000);
			} catch (MediaServerNotFoundException e) {
				if (attempt + 1 >= Math.max(1, retries)) {
					throw e;
				}
			}
		}
		if (reply.status == 401) {
			throw new MediaServerAuthorizationException("Media server " + host + " refused the login");
		}
		if (!reply.ok()) {
			throw new MediaServerGetClientsException("Media server " + host + " answered " + reply.status);
		}
		try {
			return mapper.readValue(reply.body, MediaServerClientsDTO.class);
		} catch (IOException e) {
			throw new MediaApiException("Unreadable clients list from " + host + ": " + e.getMessage(), e);
		}
	}

	@Override
	public JSONObject discoverMediaServer(String ipAddress, int port) {
		List<String> addresses = addressRange(StringUtils.isBlank(ipAddress) ? systemAddress() : ipAddress);
		int[] ports = port > 0 ? new int[] { port } : new int[] { PLAIN_PORT, SSL_PORT };
		List<String> found = new ArrayList<>();
		int usedPort = ports[0];
		for (int candidate : ports) {
			usedPort = candidate;
			found = probe(addresses, candidate);
			if (!found.isEmpty()) {
				break;
			}
		}
		JSONObject result = new JSONObject();
		result.put("ipAddress", new JSONArray(found));
		result.put("port", found.isEmpty() && port <= 0 ? PLAIN_PORT : usedPort);
		return result;
	}

	/**
	 * The addresses that answer the heartbeat on this port, in range order.
	 */
	private List<String> probe(List<String> addresses, int port) {
		String scheme = port == SSL_PORT ? "https://" : "http://";
		ExecutorService pool = Executors.newFixedThreadPool(Math.min(16, addresses.size()));
		try {
			List<Future<Boolean>> answers = new ArrayList<>();
			for (String address : addresses) {
				String url = scheme + address + ":" + port + "/" + MediaServerHttpClient.HEARTBEAT;
				answers.add(pool.submit(() -> isMediaServer(url)));
			}
			List<String> found = new ArrayList<>();
			for (int i = 0; i < addresses.size(); i++) {
				try {
					if (answers.get(i).get()) {
						found.add(addresses.get(i));
					}
				} catch (Exception e) {
					LOG.debug("Probe of {} failed: {}", addresses.get(i), e.getMessage());
				}
			}
			return found;
		} finally {
			pool.shutdownNow();
		}
	}

	private boolean isMediaServer(String url) {
		try {
			Reply reply = httpClient.send("GET", url, null, null, null, PROBE_CONNECT_TIMEOUT_MS,
					PROBE_READ_TIMEOUT_MS);
			return reply.ok() && "media-server".equals(new JSONObject(reply.text()).optString("service"));
		} catch (MediaServerNotFoundException | JSONException e) {
			return false;
		}
	}

	/**
	 * Without an address, discovery searches this machine's own address.
	 */
	private static String systemAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (IOException e) {
			throw new IllegalArgumentException("No address to discover", e);
		}
	}

	/**
	 * "a.b.c.d", "a.b.c.d-e" (last part) or "a.b.c.d-w.x.y.z"; IPv4 only, at most MAX_ADDRESSES.
	 */
	static List<String> addressRange(String range) {
		if (StringUtils.isBlank(range)) {
			throw new IllegalArgumentException("No address to discover");
		}
		String[] bounds = range.trim().split("-", 2);
		long first = ipv4(bounds[0]);
		long last = first;
		if (bounds.length == 2) {
			String end = bounds[1].trim();
			last = end.contains(".") ? ipv4(end) : (first & ~0xFFL) | octet(end);
		}
		if (last < first || last - first >= MAX_ADDRESSES) {
			throw new IllegalArgumentException(
					"Address range " + range + " must go upwards and hold at most " + MAX_ADDRESSES + " addresses");
		}
		List<String> addresses = new ArrayList<>();
		for (long value = first; value <= last; value++) {
			addresses.add(((value >> 24) & 0xFF) + "." + ((value >> 16) & 0xFF) + "." + ((value >> 8) & 0xFF) + "."
					+ (value & 0xFF));
		}
		return addresses;
	}

	private static long ipv4(String text) {
		String value = text.trim();
		if (value.contains(":") || !InetAddresses.isInetAddress(value)) {
			throw new IllegalArgumentException("Not an IPv4 address: " + text);
		}
		InetAddress address = InetAddresses.forString(value);
		if (!(address instanceof Inet4Address)) {
			throw new IllegalArgumentException("Not an IPv4 address: " + text);
		}
		long result = 0;
		for (byte b : address.getAddress()) {
			result = (result << 8) | (b & 0xFF);
		}
		return result;
	}

	private static long octet(String text) {
		try {
			int value = Integer.parseInt(text);
			if (value >= 0 && value <= 255) {
				return value;
			}
		} catch (NumberFormatException e) {
			// falls through
		}
		throw new IllegalArgumentException("Not an address part: " + text);
	}
}
