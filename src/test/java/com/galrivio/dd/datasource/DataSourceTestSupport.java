/*
 * Shared base for the data source tests: builds DataSourceDTOs from JSON text as the front end
 * would send it, creates and deletes sources through IDDDataSourceService as admin, and checks
 * results through the REST API, the cache manager, the repository and the event store. Device is a
 * loopback HTTP server whose answers each test sets per path. await polls a value until a
 * condition holds or 15 seconds pass, and remove deletes a source through the service and then any
 * leftover repository row.
 */
package com.galrivio.dd.datasource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.bip.components.el.repository.ApELEventStore;
import com.galrivio.bip.components.el.repository.ApELEventStore.EventQuery;
import com.galrivio.dd.ApplicationTestBase;
import com.galrivio.dd.dao.repository.DataSourceConfigurationRepository;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.service.datasource.IDDDataSourceService;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/** Data sources made and removed as the program does, loopback devices and polling helpers. */
abstract class DataSourceTestSupport extends ApplicationTestBase {

	static final String BASE = "/api/v1/dd/configure/datasource";
	/**
	 * Used both to parse DTOs and to turn text into a quoted JSON string.
	 */
	static final ObjectMapper MAPPER = new ObjectMapper();

	@Autowired
	IDDDataSourceService service;
	@Autowired
	DDCacheManager cache;
	@Autowired
	DataSourceConfigurationRepository repository;
	@Autowired
	ApELEventStore events;

	/** Unique; the first 8 characters vary, since they start the MQTT client id. */
	static String name() {
		// The remainder 0 to 9999999 is padded to seven digits, so a nanoTime ending in 5678901
		// gives q5678901tds.
		return String.format("q%07dtds", System.nanoTime() % 10_000_000L);
	}

	/** The stored events of the given types. */
	static EventQuery eventsOf(String... types) {
		EventQuery query = new EventQuery();
		query.types = List.of(types);
		return query;
	}

	static int freePort() throws Exception {
		// Port 0 makes the system pick a free port; the socket closes on return, so the port is
		// free but not reserved.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** A data source as the front end sends it, without persistence. */
	static DataSourceDTO dto(String name, String protocol, String url, String extraValidation, String extra)
			throws Exception {
		// Built by concatenation, so name and url must hold no quotes or backslashes.
		// extraValidation goes inside dataSourceValidationObject and extra at top level, and both
		// must begin with a comma; a key repeated in extra is read after the default, and with
		// Jackson's default settings the later value wins.
		return MAPPER.readValue("{\"dataSourceValidationObject\":{\"name\":\"" + name + "\",\"communicationProtocol\":\""
				+ protocol + "\",\"url\":\"" + url + "\",\"requestMethod\":\"GET\",\"requestHeaders\":[],\"parameter\":[],"
				+ "\"bodyObject\":{\"validJson\":\"\"},\"authorizationObject\":{}" + extraValidation + "},"
				+ "\"isPersistEnabled\":false,\"persistDataKeyObject\":{\"pollingFrequencyInMilliseconds\":200,\"dataKey\":[]},"
				+ "\"sampleDataResponse\":\"{}\"" + extra + "}", DataSourceDTO.class);
	}

	static DataSourceDTO dto(String name, String protocol, String url) throws Exception {
		return dto(name, protocol, url, "", "");
	}

	/** As the dashboard import calls it: no licence check, imported. */
	boolean create(DataSourceDTO dto) throws Exception {
		// Runs the service call under the admin identity through asAdmin.
		return asAdmin(() -> service.createDataSource(dto, false, "en_US", true));
	}

	void remove(String... names) throws Exception {
		for (String name : names) {
			// Skips unfilled slots, such as names a loop never reached before it failed.
			if (name == null) {
				continue;
			}
			if (service.datasourceExists(name)) {
				asAdmin(() -> service.deleteDataSource(name));
			}
			// Also drops a repository row the service no longer knows, so cleanup after a partial
			// create still leaves nothing behind, and repeated calls do no harm.
			repository.findByName(name).ifPresent(repository::delete);
		}
	}

	static String field(String type, String field, String path, String action, String dataType, String more) {
		// type becomes typeValue, the event type the stored values are later queried by; more is
		// appended inside the object and must begin with a comma.
		return "{\"fieldName\":\"" + field + "\",\"fieldPath\":\"" + path + "\",\"typeValue\":\"" + type
				+ "\",\"isTypeValuePath\":false,\"subTypeValue\":\"tag\",\"isSubTypeValuePath\":false,\"variableAction\":\""
				+ action + "\",\"storeOnlyChanges\":false,\"storeOnlyPositiveIncrements\":false,\"fieldDataType\":\""
				+ dataType + "\"" + more + "}";
	}

	/** A source storing the given fields (polled every 200 ms); the sample response holds their paths. */
	boolean createPersisting(String name, String protocol, String url, String sample, String... fields) throws Exception {
		// writeValueAsString turns the sample into a quoted JSON string, so {"t":1} becomes
		// "{\"t\":1}"; the later isPersistEnabled and persistDataKeyObject keys override the
		// defaults that dto writes.
		return create(dto(name, protocol, url, "", ",\"isPersistEnabled\":true,\"sampleDataResponse\":"
				+ MAPPER.writeValueAsString(sample) + ",\"persistDataKeyObject\":{\"pollingFrequencyInMilliseconds\":200,"
				+ "\"dataKey\":[" + String.join(",", fields) + "]}"));
	}

	static <T> T await(Callable<T> value, java.util.function.Predicate<T> done) throws Exception {
		long deadline = System.currentTimeMillis() + 15_000;
		// Checked once at once, then every 100 ms; an exception from value stops the wait and
		// propagates.
		T last = value.call();
		while (!done.test(last) && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			last = value.call();
		}
		// Returns the last value even on timeout, so the caller's assertion reports what was seen.
		return last;
	}

	/** The data part of the widget read POST /data, as text. */
	String dataOf(String name) {
		// opt gives null when the reply has no data key, and String.valueOf turns that into the
		// text null.
		return String.valueOf(new JSONObject(as("admin").postForObject(BASE + "/data",
				json("{\"dataSourceName\":\"" + name + "\"}"), String.class)).opt("data"));
	}

	static HttpEntity<String> json(String body) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		return new HttpEntity<>(body, headers);
	}

	/**
	 * A REST device on loopback: each path answers the body set for it; "echo" answers the request,
	 * "auth" its Authorization header.
	 */
	static final class Device implements AutoCloseable {
		/**
		 * A concurrent map because tests change bodies while server threads read them.
		 */
		final Map<String, String> bodies = new ConcurrentHashMap<>();
		final HttpServer server;

		Device() throws Exception {
			// Port 0 picks a free port; a backlog of 0 takes the system default.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				// Paths with no body set answer an empty body.
				String text = bodies.getOrDefault(exchange.getRequestURI().getPath(), "");
				if (text.equals("echo")) {
					// The query prints as null when absent, and the request body is spliced in
					// raw, so it must itself be JSON for the reply to parse.
					text = "{\"m\":\"" + exchange.getRequestMethod() + "\",\"q\":\"" + exchange.getRequestURI().getQuery()
							+ "\",\"h\":\"" + exchange.getRequestHeaders().getFirst("X-T") + "\",\"b\":"
							+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "}";
				}
				if (text.equals("auth")) {
					text = "{\"a\":\"" + exchange.getRequestHeaders().getFirst("Authorization") + "\"}";
				}
				byte[] body = text.getBytes(StandardCharsets.UTF_8);
				// -1 declares no body for an empty reply; a length of 0 would mean chunked
				// encoding.
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
		}

		String url(String path) {
			return "http://127.0.0.1:" + server.getAddress().getPort() + path;
		}

		@Override
		public void close() {
			// Stops at once, with no delay for open exchanges.
			server.stop(0);
		}
	}
}
