// Plain stand-in for a device with an OAuth2 password-grant token endpoint and a data URL that wants the bearer token.
package com.galrivio.standin.handshake;

import static com.galrivio.standin.StandInExchanges.params;
import static com.galrivio.standin.StandInExchanges.readBody;
import static com.galrivio.standin.StandInExchanges.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves on 127.0.0.1:
 * <ul>
 * <li>POST /oauth/token with username, password, grant_type=password, client_id and client_secret
 * (query or form parameters; the client may also come as HTTP Basic) issues a random token for its
 * one user: {"access_token","token_type":"bearer","refresh_token","expires_in","scope"}. Wrong
 * client gives 401 invalid_client, wrong user or password 400 invalid_grant.</li>
 * <li>GET {dataPath} answers JSON data only with "Authorization: Bearer &lt;token&gt;" of an issued,
 * unexpired token, else 401.</li>
 * </ul>
 * Run it with {@code java ... TokenDeviceStandIn <port> <dataPath> [user] [password]
 * [expiresInSeconds]} or from a test with {@link #start}; port 0 picks a free port. The client id
 * and secret are the ones the handshake sends, "&lt;CLIENT_ID&gt;" and "&lt;CLIENT_SECRET&gt;".
 */
public class TokenDeviceStandIn {

	private static final Logger LOG = LoggerFactory.getLogger(TokenDeviceStandIn.class);

	public static final String DEFAULT_USER = "operator";
	public static final String DEFAULT_PASSWORD = "operator-pw";
	public static final String CLIENT_ID = "<CLIENT_ID>";
	public static final String CLIENT_SECRET = "<CLIENT_SECRET>";
	public static final long DEFAULT_EXPIRES_IN = 3600L;

	private final HttpServer server;
	private final String user;
	private volatile String password;
	private volatile long expiresInSeconds;
	private final Map<String, Instant> tokens = new ConcurrentHashMap<>();
	private final AtomicInteger issued = new AtomicInteger();
	private final AtomicInteger dataCalls = new AtomicInteger();
	private final SecureRandom random = new SecureRandom();

	private TokenDeviceStandIn(HttpServer server, String user, String password, long expiresInSeconds) {
		this.server = server;
		this.user = user;
		this.password = password;
		this.expiresInSeconds = expiresInSeconds;
	}

	public static TokenDeviceStandIn start(int port, String dataPath, String user, String password, long expiresInSeconds)
			throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		TokenDeviceStandIn device = new TokenDeviceStandIn(server, user, password, expiresInSeconds);
		server.createContext("/oauth/token", device::handleToken);
		server.createContext(dataPath, device::handleData);
		server.start();
		LOG.info("Token device stand-in on 127.0.0.1:{} (data at {})", device.getPort(), dataPath);
		return device;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: TokenDeviceStandIn <port> <dataPath> [user] [password] [expiresInSeconds]");
			System.exit(2);
		}
		start(Integer.parseInt(args[0]), args[1], args.length > 2 ? args[2] : DEFAULT_USER,
				args.length > 3 ? args[3] : DEFAULT_PASSWORD,
				args.length > 4 ? Long.parseLong(args[4]) : DEFAULT_EXPIRES_IN);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The password that token requests must send from now on. */
	public void setPassword(String password) {
		this.password = password;
	}

	/** Lifetime of tokens issued from now on. */
	public void setExpiresInSeconds(long expiresInSeconds) {
		this.expiresInSeconds = expiresInSeconds;
	}

	/** Makes every token issued so far expired. */
	public void expireAll() {
		tokens.replaceAll((token, expiry) -> Instant.EPOCH);
	}

	public int getIssuedCount() {
		return issued.get();
	}

	public int getDataCallCount() {
		return dataCalls.get();
	}

	private void handleToken(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				send(exchange, 405, "{\"error\":\"invalid_request\",\"error_description\":\"POST only\"}");
				return;
			}
			// A query '+' stays a plus, for a client that puts the password into the URL unencoded.
			String rawQuery = exchange.getRequestURI().getRawQuery();
			Map<String, String> params = params(rawQuery == null ? null : rawQuery.replace("+", "%2B"));
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			String body = readBody(exchange);
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				params.putAll(params(body));
			}
			String[] basic = basicCredentials(exchange.getRequestHeaders().getFirst("Authorization"));
			String clientId = params.containsKey("client_id") ? params.get("client_id") : basic == null ? null : basic[0];
			String clientSecret = params.containsKey("client_secret") ? params.get("client_secret") : basic == null ? null : basic[1];
			if (!CLIENT_ID.equals(clientId) || !CLIENT_SECRET.equals(clientSecret)) {
				send(exchange, 401, "{\"error\":\"invalid_client\",\"error_description\":\"Bad client credentials\"}");
				return;
			}
			if (!"password".equals(params.get("grant_type"))) {
				send(exchange, 400, "{\"error\":\"unsupported_grant_type\",\"error_description\":\"Only the password grant\"}");
				return;
			}
			if (!user.equals(params.get("username")) || !password.equals(params.get("password"))) {
				send(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"Bad credentials\"}");
				return;
			}
			long lifetime = expiresInSeconds;
			String token = newToken();
			tokens.put(token, Instant.now().plusSeconds(lifetime));
			issued.incrementAndGet();
			send(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"refresh_token\":\"" + newToken()
					+ "\",\"expires_in\":" + lifetime + ",\"scope\":\"read\"}");
		} finally {
			exchange.close();
		}
	}

	private void handleData(HttpExchange exchange) throws IOException {
		try {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
			Instant expiry = token == null ? null : tokens.get(token);
			if (expiry == null || !Instant.now().isBefore(expiry)) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
				send(exchange, 401, "{\"error\":\"invalid_token\",\"error_description\":\""
						+ (expiry == null ? "Missing or unknown token" : "Token expired") + "\"}");
				return;
			}
			int call = dataCalls.incrementAndGet();
			send(exchange, 200, "{\"device\":\"token-device\",\"user\":\"" + user + "\",\"time\":\"" + Instant.now()
					+ "\",\"call\":" + call + "}");
		} finally {
			exchange.close();
		}
	}

	private String newToken() {
		byte[] bytes = new byte[24];
		random.nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	private static String[] basicCredentials(String header) {
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
			return null;
		}
		try {
			String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = decoded.indexOf(':');
			return colon < 0 ? null : new String[] { decoded.substring(0, colon), decoded.substring(colon + 1) };
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

}
