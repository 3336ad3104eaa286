/*
 * Integration tests for safety system status reported by a FLEXI-SERVER data source. The first
 * test configures two components, creates a source that listens on a free TCP port and binds the
 * components to bits 0.0 and 0.1. It then sends frames over a socket and polls the REST status
 * endpoints until the system changes state, and checks the logged events, component deletion and
 * source deletion. The second test calls the frame parser directly. Cleanup in the finally block
 * removes the source, the components and their events even when an assertion fails.
 */
package com.galrivio.dd.sma;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.bip.components.el.repository.ApELEventStore;
import com.galrivio.bip.components.el.services.IApELEventRetrievalService;
import com.galrivio.dd.ApplicationTestBase;
import com.galrivio.dd.dao.repository.SafetyComponentRepository;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.service.datasource.IDDDataSourceService;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;
import com.galrivio.dd.sma.utility.DDSmaFlexiSoftParser;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

class SafetySystemStatusTest extends ApplicationTestBase {

	/** Header of a frame with 50 bytes of dataset 1 and 32 of dataset 2, as the safety controller sends. */
	private static final String HEADER = "002e0032002000000000";

	@Autowired
	private IDDDataSourceService dataSourceService;

	@Autowired
	private IApELEventRetrievalService events;

	@Autowired
	private DDCacheManager cacheManager;

	@Autowired
	private DDSmaFlexiSoftParser parser;

	@Autowired
	private SafetyComponentRepository components;

	@Autowired
	private ApELEventStore eventStore;

	@Test
	void aFlexiSourceReportsItsSystemAndComponents() throws Exception {
		// The nanoTime suffix keeps the source and component names apart from those of earlier
		// runs.
		String ds = "t" + System.nanoTime();
		String c1 = ds + "a";
		String c2 = ds + "b";
		int port;
		// The probe socket is closed at once, so the data source's own server can bind the same
		// port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String config = "{\"dataSourceValidationObject\":{\"communicationProtocol\":\"FLEXI-SERVER\",\"name\":\"" + ds
				+ "\",\"port\":" + port + ",\"parameter\":[],\"additionalParameter\":[],\"requestHeaders\":[],"
				+ "\"bodyObject\":{\"validJson\":\"\"}},\"isPersistEnabled\":true,\"sampleDataResponse\":\"{}\","
				+ "\"persistDataKeyObject\":{\"pollingFrequencyInMilliseconds\":1000,\"dataKey\":[" + field("c1", "0.0", ds, c1)
				+ "," + field("c2", "0.1", ds, c2) + "]}}";
		try {
			// Both components are set up as normallyOpen=false before the source that refers to
			// them is created.
			for (String c : new String[] { c1, c2 }) {
				as("admin").exchange("/api/v1/dd/components/configure?componentId=" + c + "&normallyOpen=false",
						HttpMethod.POST, SafetyComponentsTest.json("{\"interruptMessage\":\"\",\"imageData\":{}}"), String.class);
			}
			// Creation through REST is refused with 403, so the source is created through the
			// service inside asAdmin.
			assertThat(as("admin").exchange("/api/v1/dd/configure/datasource", HttpMethod.POST,
					SafetyComponentsTest.json(config), String.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
			assertThat(asAdmin(() -> dataSourceService.createDataSource(new ObjectMapper().readValue(config,
					DataSourceDTO.class), false, "en_US", false))).isTrue();
			// No frame has arrived yet, so the system and each component report UNKNOWN.
			assertThat(system(ds).toString()).contains("\"status\":\"UNKNOWN\"").contains("\"" + c1 + "\":\"UNKNOWN\"");

			// a bit at 0 is a closed circuit: 0xFC has bits 0 and 1 at 0
			send(port, "FC");
			awaitStatus(ds, "RUNNING");
			// Bit 0.1 of 0xFC is 0, so c2 is OK as well.
			assertThat(system(ds).getJSONObject("components").getString(c2)).isEqualTo("OK");
			// UNKNOWN to RUNNING is not logged
			assertThat(events.getLastEventValue(ds, null, "System Level Status")).isNull();

			// In 0xFE bit 0 is 0 and bit 1 is 1, so c1 stays OK and c2 becomes INTERRUPTED. One
			// interrupted component is enough for STOPPED.
			send(port, "FE");
			awaitStatus(ds, "STOPPED");
			assertThat(system(ds).getJSONObject("components").toMap()).containsEntry(c1, "OK").containsEntry(c2, "INTERRUPTED");
			// The change from RUNNING to STOPPED is logged as a "System Level Status" event.
			assertThat(events.getLastEventValue(ds, null, "System Level Status").getAttributeValue()).isEqualTo("STOPPED");

			send(port, "FC");
			awaitStatus(ds, "RUNNING");
			// The way back to RUNNING is logged too, unlike the first change from UNKNOWN.
			assertThat(events.getLastEventValue(ds, null, "System Level Status").getAttributeValue()).isEqualTo("RUNNING");

			// deleting a component unbinds it from the source and its system
			assertThat(as("admin").exchange("/api/v1/dd/components/delete?componentIdsList=" + c2, HttpMethod.DELETE,
					null, String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
			assertThat(system(ds).getJSONObject("components").keySet()).containsExactly(c1);
			// The cached source configuration also loses the data key bound to c2.
			assertThat(cacheManager.getDataSourceCache().get(ds).getPersistDataKeyObject().getDataKey())
					.noneMatch(f -> c2.equals(f.getComponentId()));

			assertThat(as("admin").exchange("/api/v1/dd/configure/datasource", HttpMethod.DELETE,
					SafetyComponentsTest.json("{\"names\":\"" + ds + "\"}"), String.class).getStatusCode())
					.isEqualTo(HttpStatus.OK);
			// After deletion the system drops out of the all-systems map, while the single-system
			// endpoint still answers UNKNOWN for the name.
			assertThat(allSystems().has(ds)).isFalse();
			assertThat(status(ds)).isEqualTo("\"UNKNOWN\"");
		} finally {
			// The source is still cached only when the test failed before the REST delete.
			if (cacheManager.getDataSourceCache().containsKey(ds)) {
				dataSourceService.deleteDataSource(ds);
			}
			as("admin").exchange("/api/v1/dd/components/delete?componentIdsList=" + c1 + "," + c2, HttpMethod.DELETE, null,
					String.class);
			components.deleteByName(c1);
			components.deleteByName(c2);
			// Events are stored under two types: system status under ds, and field values under ds
			// + "type", the typeValue given in field.
			ApELEventStore.EventQuery logged = new ApELEventStore.EventQuery();
			logged.types = List.of(ds, ds + "type");
			eventStore.delete(logged);
		}
	}

	@Test
	void framesAreParsedBitByBit() {
		// The first byte of dataset 1 is supplied separately, so 49 zero bytes fill the rest of
		// its 50, followed by dataset 2's 32 bytes.
		String zeros = "00".repeat(49) + "00".repeat(32);
		JSONObject bits = parser.parseJsonString(HEADER + "FE" + zeros, "127.0.0.1").getJSONObject("tcp://127.0.0.1");
		// 50 bytes × 8 bits = 400 keys. Dataset 2 adds none.
		assertThat(bits.length()).isEqualTo(400);
		// A bit at 0 parses as true: 0xFE gives 0.0 true and 0.1 false, and the zero byte 49 gives
		// 49.7 true.
		assertThat(bits.getBoolean("0.0")).isTrue();
		assertThat(bits.getBoolean("0.1")).isFalse();
		assertThat(bits.getBoolean("49.7")).isTrue();
		// one leading character before the header is dropped
		assertThat(parser.parseJsonString("X" + HEADER + "01" + zeros, "127.0.0.2").getJSONObject("tcp://127.0.0.2")
				.getBoolean("0.0")).isFalse();
		// a dataset 1 shorter than 50 bytes gives no bits
		assertThat(parser.parseJsonString("002e0010000000000000" + "00".repeat(16), "127.0.0.1")
				.getJSONObject("tcp://127.0.0.1").length()).isZero();
		// a frame shorter than announced fails
		assertThatThrownBy(() -> parser.parseJsonString(HEADER + "FE", "127.0.0.1"))
				.isInstanceOf(StringIndexOutOfBoundsException.class);
	}

	/**
	 * Builds one Boolean data key stored with STORE_ALL. It reads bit {bit} of the parsed frame
	 * and is bound to the given component.
	 */
	private static String field(String name, String bit, String ds, String component) {
		return "{\"fieldName\":\"" + name + "\",\"fieldPath\":\"$['tcp://127.0.0.1']['" + bit + "']\",\"typeValue\":\"" + ds + "type"
				+ "\",\"isTypeValuePath\":false,\"subTypeValue\":\"\",\"isSubTypeValuePath\":false,"
				+ "\"variableAction\":\"STORE_ALL\",\"storeOnlyChanges\":false,\"storeOnlyPositiveIncrements\":false,"
				+ "\"fieldDataType\":\"Boolean\",\"componentId\":\"" + component + "\"}";
	}

	/**
	 * Each frame uses a fresh connection and is written as ASCII hex text. The connection stays
	 * open for 200 ms after the flush.
	 */
	private static void send(int port, String firstByte) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			OutputStream out = socket.getOutputStream();
			out.write((HEADER + firstByte + "00".repeat(49) + "00".repeat(32)).getBytes(StandardCharsets.US_ASCII));
			out.flush();
			Thread.sleep(200);
		}
	}

	/**
	 * Returns the raw JSON body, so a status arrives quoted, e.g. "\"RUNNING\"".
	 */
	private String status(String ds) {
		return as("admin").getForObject("/api/v1/dd/components/retrieve/systemStatus?systemName=" + ds, String.class);
	}

	private JSONObject allSystems() {
		return new JSONObject(as("admin").getForObject("/api/v1/dd/components/retrieve/allSystemStatus", String.class));
	}

	private JSONObject system(String ds) {
		return allSystems().getJSONObject(ds);
	}

	/**
	 * Polls the single-system endpoint, then checks that the all-systems endpoint agrees.
	 */
	private void awaitStatus(String ds, String expected) throws InterruptedException {
		await(() -> status(ds).equals("\"" + expected + "\""));
		assertThat(system(ds).getString("status")).isEqualTo(expected);
	}

	/**
	 * A condition that is true on the first call returns at once. Otherwise the condition is
	 * polled every 100 ms, and the test fails once 15 s have passed.
	 */
	static void await(Supplier<Boolean> condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.get()) {
			assertThat(System.currentTimeMillis()).as("waited 15 s").isLessThan(deadline);
			Thread.sleep(100);
		}
	}
}
