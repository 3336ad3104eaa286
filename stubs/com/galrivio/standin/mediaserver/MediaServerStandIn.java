// Plain stand-in for a media server device: serves the media-server API from a folder on loopback.
package com.galrivio.standin.mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A media server on a loopback address. Each sub-folder of the media root is one client (its
 * ftpUser) holding that client's media files; an optional client.properties in it sets deviceType
 * (default OTHER_FTP_USER), protocol (default FTP) and active (default true). Every call but login
 * and heartbeat needs the session cookie that login answers.
 * <ul>
 * <li>POST /2.0/login {"username","password"}: 200 with Set-Cookie MSSESSION=..., or 401</li>
 * <li>GET /2.0/session: 200 while the cookie's session is valid, else 401</li>
 * <li>GET /2.0/heartbeat: {"service":"media-server","version":"2.0"}, no login</li>
 * <li>GET /2.0/clients: {"validated":true,"clients":[{name,deviceType,protocol,active}],"deviceTypes","protocols"}</li>
 * <li>GET /2.0/media/{client}/{name}: the file, or 404</li>
 * <li>POST /2.0/media/{client} {"files":[{"name":..}]}: a zip of the files found, 404 for an unknown client</li>
 * <li>GET|POST /2.0/license/trusted, DELETE /2.0/license/local: licences kept in memory</li>
 * </ul>
 * Run: java ... MediaServerStandIn PORT MEDIA_ROOT USER PASSWORD [LOOPBACK_ADDRESS, default 127.0.0.1]
 */
public class MediaServerStandIn {

	private static final String COOKIE_NAME = "MSSESSION";

	private final HttpServer server;
	private final ExecutorService executor;
	private final Path mediaRoot;
	private final byte[] user;
	private final byte[] password;
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private volatile String trustedLicense;

	private MediaServerStandIn(HttpServer server, Path mediaRoot, String user, String password) {
		this.server = server;
		this.mediaRoot = mediaRoot;
		this.user = user.getBytes(StandardCharsets.UTF_8);
		this.password = password.getBytes(StandardCharsets.UTF_8);
		this.executor = Executors.newFixedThreadPool(4);
		server.setExecutor(executor);
		server.createContext("/2.0/", this::handle);
	}

	/**
	 * Starts serving; port 0 takes a free port (see getPort). Only loopback addresses are allowed.
	 */
	public static MediaServerStandIn start(String address, int port, Path mediaRoot, String user, String password)
			throws IOException {
		InetAddress bind = InetAddress.getByName(address);
		if (!bind.isLoopbackAddress()) {
			throw new IllegalArgumentException("The stand-in serves on loopback addresses only: " + address);
		}
		if (!Files.isDirectory(mediaRoot)) {
			throw new IllegalArgumentException("No media root folder: " + mediaRoot);
		}
		MediaServerStandIn standIn = new MediaServerStandIn(HttpServer.create(new InetSocketAddress(bind, port), 0),
				mediaRoot.toAbsolutePath().normalize(), user, password);
		standIn.server.start();
		return standIn;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 4) {
			System.err.println("usage: MediaServerStandIn PORT MEDIA_ROOT USER PASSWORD [LOOPBACK_ADDRESS]");
			System.exit(2);
		}
		MediaServerStandIn standIn = start(args.length > 4 ? args[4] : "127.0.0.1", Integer.parseInt(args[0]),
				Paths.get(args[1]), args[2], args[3]);
		System.out.println("Media server stand-in on " + standIn.server.getAddress() + " serving " + standIn.mediaRoot);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
			List<String> path = segments(exchange.getRequestURI().getRawPath());
			String route = path.size() > 1 ? path.get(1) : "";
			if ("login".equals(route) && "POST".equals(method)) {
				login(exchange);
			} else if ("heartbeat".equals(route) && "GET".equals(method)) {
				send(exchange, 200, "application/json",
						new JSONObject().put("service", "media-server").put("version", "2.0").toString());
			} else if (!hasSession(exchange)) {
				send(exchange, 401, "application/json", "{\"error\":\"Unauthorized\"}");
			} else if ("session".equals(route) && "GET".equals(method)) {
				send(exchange, 200, "application/json", "{\"active\":true}");
			} else if ("clients".equals(route) && "GET".equals(method)) {
				send(exchange, 200, "application/json", clients().toString());
			} else if ("media".equals(route) && path.size() == 4 && "GET".equals(method)) {
				media(exchange, path.get(2), path.get(3));
			} else if ("media".equals(route) && path.size() == 3 && "POST".equals(method)) {
				mediaPackage(exchange, path.get(2));
			} else if ("license".equals(route) && path.size() == 3) {
				license(exchange, method, path.get(2));
			} else {
				send(exchange, 404, "application/json", "{\"error\":\"Not Found\"}");
			}
		} catch (IllegalArgumentException | JSONException e) {
			send(exchange, 400, "application/json", new JSONObject().put("error", String.valueOf(e.getMessage())).toString());
		} finally {
			exchange.close();
		}
	}

	private void login(HttpExchange exchange) throws IOException {
		JSONObject body = new JSONObject(new String(readBody(exchange), StandardCharsets.UTF_8));
		boolean userOk = MessageDigest.isEqual(user, body.optString("username").getBytes(StandardCharsets.UTF_8));
		boolean passwordOk = MessageDigest.isEqual(password,
				body.optString("password").getBytes(StandardCharsets.UTF_8));
		if (!userOk || !passwordOk) {
			send(exchange, 401, "application/json", "{\"httpAuthenticated\":false}");
			return;
		}
		String session = UUID.randomUUID().toString();
		sessions.add(session);
		exchange.getResponseHeaders().add("Set-Cookie", COOKIE_NAME + "=" + session + "; Path=/; HttpOnly");
		send(exchange, 200, "application/json", "{\"httpAuthenticated\":true}");
	}

	private boolean hasSession(HttpExchange exchange) {
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String part : header.split(";")) {
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2 && COOKIE_NAME.equals(pair[0]) && sessions.contains(pair[1])) {
					return true;
				}
			}
		}
		return false;
	}

	private JSONObject clients() throws IOException {
		JSONArray clients = new JSONArray();
		Set<String> deviceTypes = new TreeSet<>();
		Set<String> protocols = new TreeSet<>();
		List<Path> folders = new ArrayList<>();
		try (Stream<Path> list = Files.list(mediaRoot)) {
			list.filter(Files::isDirectory).sorted().forEach(folders::add);
		}
		for (Path folder : folders) {
			Properties properties = new Properties();
			Path file = folder.resolve("client.properties");
			if (Files.isRegularFile(file)) {
				try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
					properties.load(reader);
				}
			}
			String deviceType = properties.getProperty("deviceType", "OTHER_FTP_USER");
			String protocol = properties.getProperty("protocol", "FTP");
			clients.put(new JSONObject().put("name", folder.getFileName().toString()).put("deviceType", deviceType)
					.put("protocol", protocol)
					.put("active", Boolean.parseBoolean(properties.getProperty("active", "true"))));
			deviceTypes.add(deviceType);
			protocols.add(protocol);
		}
		return new JSONObject().put("validated", true).put("clients", clients)
				.put("deviceTypes", new JSONArray(deviceTypes)).put("protocols", new JSONArray(protocols));
	}

	private void media(HttpExchange exchange, String client, String name) throws IOException {
		Path file = clientFolder(client).resolve(safe(name));
		if (!Files.isRegularFile(file) || "client.properties".equals(name)) {
			send(exchange, 404, "application/json", "{\"error\":\"Not Found\"}");
			return;
		}
		send(exchange, 200, contentType(file), Files.readAllBytes(file));
	}

	private void mediaPackage(HttpExchange exchange, String client) throws IOException {
		Path folder = clientFolder(client);
		JSONObject body = new JSONObject(new String(readBody(exchange), StandardCharsets.UTF_8));
		if (!Files.isDirectory(folder)) {
			send(exchange, 404, "application/json", "{\"error\":\"Not Found\"}");
			return;
		}
		JSONArray files = body.optJSONArray("files");
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			Set<String> added = new TreeSet<>();
			for (int i = 0; files != null && i < files.length(); i++) {
				String name = safe(files.getJSONObject(i).getString("name"));
				Path file = folder.resolve(name);
				if (Files.isRegularFile(file) && !"client.properties".equals(name) && added.add(name)) {
					out.putNextEntry(new ZipEntry(name));
					Files.copy(file, out);
					out.closeEntry();
				}
			}
		}
		send(exchange, 200, "application/zip", zip.toByteArray());
	}

	private void license(HttpExchange exchange, String method, String which) throws IOException {
		if ("trusted".equals(which) && "GET".equals(method)) {
			String license = trustedLicense;
			if (license == null) {
				send(exchange, 404, "application/json", "{\"error\":\"Not Found\"}");
			} else {
				send(exchange, 200, "application/xml", license);
			}
		} else if ("trusted".equals(which) && "POST".equals(method)) {
			String license = new String(readBody(exchange), StandardCharsets.UTF_8);
			if (license.isBlank()) {
				throw new IllegalArgumentException("Empty licence");
			}
			trustedLicense = license;
			send(exchange, 200, "application/json", "{\"trustedLicense\":true}");
		} else if ("local".equals(which) && "DELETE".equals(method)) {
			send(exchange, 200, "application/json", "{\"localLicense\":false}");
		} else {
			send(exchange, 404, "application/json", "{\"error\":\"Not Found\"}");
		}
	}

	/** The folder of a client: a direct sub-folder of the media root. */
	private Path clientFolder(String client) {
		return mediaRoot.resolve(safe(client));
	}

	/** A single, plain file or folder name; anything that could leave its folder is refused. */
	private static String safe(String name) {
		if (name == null || name.isEmpty() || ".".equals(name) || "..".equals(name) || name.contains("/")
				|| name.contains("\\") || name.indexOf('\0') >= 0) {
			throw new IllegalArgumentException("Invalid name: " + name);
		}
		return name;
	}

	/** Decoded path segments after "/2.0": e.g. ["2.0", "media", "cam1", "a.jpg"]. */
	private static List<String> segments(String rawPath) {
		List<String> result = new ArrayList<>();
		for (String part : rawPath.split("/")) {
			if (!part.isEmpty()) {
				result.add(URLDecoder.decode(part.replace("+", "%2B"), StandardCharsets.UTF_8));
			}
		}
		return result;
	}

	private static String contentType(Path file) throws IOException {
		String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
		String extension = name.substring(name.lastIndexOf('.') + 1);
		Map<String, String> known = Map.of("jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "bmp",
				"image/bmp", "mp4", "video/mp4", "mkv", "video/x-matroska", "json", "application/json", "txt",
				"text/plain", "xml", "application/xml");
		String type = known.get(extension);
		if (type == null) {
			type = Files.probeContentType(file);
		}
		return type == null ? "application/octet-stream" : type;
	}

	private static byte[] readBody(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			return in.readAllBytes();
		}
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
