/*
 * Tests the OEE figures and configuration with the device OEE_DEVICE running a shift. Before each
 * test, `shiftRuns` waits until the device has been reset and shift 1 is in progress. Figures are
 * read from /oee-data/1 and compared after the computation catches up, through `awaitData`. Tests
 * that change the configuration read config/oee.properties and the current settings first, then
 * post the settings back and rewrite the file in finally. This lets later tests start from the
 * same shift.
 */
package com.galrivio.dd.oee;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.galrivio.dd.ApplicationTestBase;
import com.galrivio.dd.oee.dto.OEEConfigurationDTO;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

class OeeTest extends ApplicationTestBase {

	/**
	 * Relative to the working directory, so tests must run from the directory that holds config.
	 */
	private static final Path PROPS = Paths.get("config", "oee.properties");

	@Autowired
	private OEEDataControllerService configService;

	@Autowired
	private OEELogicService logic;

	/** The first shift seen after the start resets the device; tests begin after it. */
	@BeforeEach
	void shiftRuns() throws InterruptedException {
		// Index 0 of getInShift is shift 1.
		await(() -> OEE_DEVICE.getResetCount() > 0 && Boolean.TRUE.equals(logic.getInShift()[0]));
	}

	@Test
	void figuresFollowTheDeviceWhileAShiftRuns() throws Exception {
		JSONObject before = data();
		// Adds 100 to D1 and 90 to F1. The predicate waits until the deltas show and every derived
		// figure matches its integer formula. Example: A1=100 and B1=80 give Availability1=80.
		// D1=100 and F1=90 give Quality1=90. C1=125 gives Performance1=80. OEE1 is then
		// 80*80*90/10000=57, with the fraction dropped. A zero A1 or C1 yields 0 instead of
		// dividing by zero.
		OEE_DEVICE.addCounts(100, 90);
		JSONObject d = awaitData(x -> x.getLong("D1") == before.getLong("D1") + 100 && x.getLong("F1") == before.getLong("F1") + 90
				&& x.getLong("Quality1") == x.getLong("F1") * 100 / x.getLong("D1")
				&& x.getLong("Performance1") == (x.getLong("C1") == 0 ? 0 : x.getLong("D1") * 100 / x.getLong("C1"))
				&& x.getLong("OEE1") == x.getLong("Availability1") * x.getLong("Performance1") * x.getLong("Quality1") / 10000
				&& x.getLong("C1") == x.getLong("TotalExpectedPerShift1") * x.getLong("B1")
						/ (x.getLong("ShiftEndTime1") - x.getLong("ShiftStartTime1"))
				&& x.getLong("Availability1") == (x.getLong("A1") == 0 ? 0 : x.getLong("B1") * 100 / x.getLong("A1")));
		// A counts the seconds since the shift began
		assertThat(d.getLong("A1") - (LocalTime.now().toSecondOfDay() - d.getLong("ShiftStartTime1"))).isBetween(-3L, 1L);
		assertThat(d.getString("CurrentShift1")).startsWith("Shift 1 (");
		assertThat(d.getLong("CurrentShiftNumber")).isEqualTo(1);

		// the runtime grows only while the machine runs
		OEE_DEVICE.setRunning(false);
		try {
			// The predicate samples B1, waits 1.5 s and samples again. It passes only once the
			// runtime has really stopped growing, which allows for a computation still in flight
			// when running was switched off.
			awaitData(x -> {
				long b = x.getLong("B1");
				sleep(1500);
				return data().getLong("B1") == b;
			});
		} finally {
			// Running is restored in finally, so later tests see the machine running.
			OEE_DEVICE.setRunning(true);
		}
		long stopped = data().getLong("B1");
		// Once the machine runs again, the runtime grows past the stopped value.
		awaitData(x -> x.getLong("B1") > stopped);
	}

	@Test
	void errorsShowWhileTheDeviceIsUnreachable() throws Exception {
		JSONObject original = config();
		String file = Files.readString(PROPS);
		int closed = closedPort();
		JSONObject before = data();
		OEE_DEVICE.addCounts(10, 10);
		// The counts are confirmed before the device is made unreachable, so they are part of the
		// baseline compared below.
		JSONObject counted = awaitData(x -> x.getLong("D1") == before.getLong("D1") + 10 && x.getLong("F1") == before.getLong("F1") + 10);
		try {
			// The program accepts a port nothing listens on with ACCEPTED, and /oee-errors then
			// names that address and port.
			assertThat(postV2(new JSONObject(original.toString()).put("port", "" + closed)).getStatusCode())
					.isEqualTo(HttpStatus.ACCEPTED);
			await(() -> as("admin").getForObject("/oee-errors", String.class).contains("127.0.0.1:" + closed));
			// once the device answers again, the counts read while it failed are not added twice
			postV2(original);
			// Leaves the restored connection 3 s to be read again. Then D1 and F1 must equal the
			// baseline, not the baseline plus the same 10 counted again.
			sleep(3000);
			assertThat(data().getLong("D1")).isEqualTo(counted.getLong("D1"));
			assertThat(data().getLong("F1")).isEqualTo(counted.getLong("F1"));
		} finally {
			postV2(original);
			Files.writeString(PROPS, file);
		}
	}

	@Test
	void plannedDowntimeHoldsTheRuntimeOfARunningMachine() throws Exception {
		// Waits until the machine has built up some runtime before the downtime starts.
		awaitData(x -> x.getLong("B1") >= 5);
		// The field is written directly, since no endpoint is used here. Sleeping 1.5 s before
		// reading the held value lets a computation already running finish.
		logic.isPlannedDowntimeActive[0] = true;
		try {
			sleep(1500);
			long held = data().getLong("B1");
			sleep(3000);
			assertThat(data().getLong("B1")).isEqualTo(held);
		} finally {
			// The flag and the accumulated downtime of shift 1 are reset so later tests see normal
			// runtime.
			logic.isPlannedDowntimeActive[0] = false;
			logic.plannedDowntime[0] = 0L;
		}
	}

	@Test
	void configV2IsValidatedWrittenBackAndResetsTheCountersOnAShiftChange() throws Exception {
		JSONObject original = config();
		String file = Files.readString(PROPS);
		try {
			// Each bad patch overlays a copy of the original settings. Every one must be refused
			// with 500 and a body starting Failed, leaving the file unchanged byte for byte.
			for (String bad : new String[] { "{\"id\":\"x\"}", "{\"processName\":\" \"}", "{\"ipAddress\":\"300.1.1.1\"}",
					"{\"port\":\"p\"}", "{\"shiftStartTime\":\"24:00:00\"}", "{\"shiftEndTime\":\"00:00:01\"}",
					"{\"shift2StartTime\":\"12:00:00\",\"shift2EndTime\":\"13:00:00\"}", "{\"shiftTotalExpected\":\"-1\"}" }) {
				JSONObject patch = new JSONObject(bad);
				JSONObject config = new JSONObject(original.toString());
				patch.keySet().forEach(k -> config.put(k, patch.get(k)));
				ResponseEntity<String> refused = postV2(config);
				assertThat(refused.getStatusCode()).as(bad).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
				assertThat(refused.getBody()).startsWith("Failed");
				assertThat(Files.readString(PROPS)).isEqualTo(file);
			}

			// a shift window that no longer holds the present time ends the shift
			int resets = OEE_DEVICE.getResetCount();
			OEE_DEVICE.addCounts(5, 5);
			// The shift starts one hour from now, wrapping past midnight. For example, at 23:30:00
			// (84600 s) start is 88200 % 86400 = 1800, which is 00:30:00, and end is 5400, which
			// is 01:30:00.
			long start = (LocalTime.now().toSecondOfDay() + 3600) % 86400;
			String s = String.format("%02d:%02d:%02d", start / 3600, start / 60 % 60, start % 60);
			long end = (start + 3600) % 86400;
			String e = String.format("%02d:%02d:%02d", end / 3600, end / 60 % 60, end % 60);
			// Shifts 2 and 3 get zero length (start equals end), so no shift holds the present
			// time. Posting this ends the running shift and resets the device.
			assertThat(postV2(new JSONObject(original.toString()).put("shiftStartTime", s).put("shiftEndTime", e)
					.put("shift2StartTime", s).put("shift2EndTime", s).put("shift3StartTime", s).put("shift3EndTime", s)
					.put("shiftTotalExpected", "1000")).getStatusCode()).isEqualTo(HttpStatus.ACCEPTED);
			assertThat(OEE_DEVICE.getResetCount()).isGreaterThan(resets);
			assertThat(OEE_DEVICE.getTotal()).isZero();
			// The file stores the start as seconds of the day, while the v2 settings show it as
			// hh:mm:ss.
			assertThat(Files.readString(PROPS)).contains("oee.shift-start-time[0]=" + start)
					.contains("oee.total-expected-per-shift[0]=1000");
			assertThat(config().getString("shiftStartTime")).isEqualTo(s);
			// out of shift the counters read 0
			awaitData(x -> x.getLong("ShiftStartTime1") == start && x.getLong("B1") == 0 && x.getLong("A1") == 0);
		} finally {
			postV2(original);
			Files.writeString(PROPS, file);
		}
	}

	@Test
	void v1ConfigReadsAndWritesShiftOne() throws Exception {
		JSONObject before = new JSONObject(as("admin").getForObject("/oee-config", String.class));
		String file = Files.readString(PROPS);
		try {
			// v1 accepts loose times such as 0:0:2 and 23.59.58, shows them as 00:00:02, and
			// stores them in seconds.
			assertThat(postV1("0:0:2", "23.59.58", "40001")).contains("updated successfully");
			JSONObject after = new JSONObject(as("admin").getForObject("/oee-config", String.class));
			assertThat(after.getString("shiftStartTime1")).isEqualTo("00:00:02");
			assertThat(Files.readString(PROPS)).contains("oee.shift-start-time[0]=2")
					.contains("oee.total-expected-per-shift[0]=40001");
			// the target stays after the next computation
			sleep(1500);
			// After a computation has run, the target is still the posted 40001.
			assertThat(data().getLong("TotalExpectedPerShift1")).isEqualTo(40001);

			// v1 answers a refusal in the response body, with a message for each case: start after
			// end, a negative total and an unreadable time.
			assertThat(postV1("10:00:00", "09:00:00", "1")).contains("start time is before the end time");
			assertThat(postV1("8", "9", "-4")).contains("non-negative number");
			assertThat(postV1("a", "9", "1")).contains("correct format");
		} finally {
			// Restores shift 1 through v1 from the values read before the test.
			postV1(before.getString("shiftStartTime1"), before.getString("shiftEndTime1"),
					"" + before.getLong("totalExpectedPerShift1"));
			Files.writeString(PROPS, file);
		}
	}

	@Test
	void restDataSourcesReadOeeInProcess() throws Exception {
		// Nothing listens on this port, yet the HTTP data source returns OEE figures. The OEE
		// paths are therefore answered inside the program and not over the network.
		String url = "http://127.0.0.1:" + closedPort();
		JSONObject figures = new JSONObject(fetch("GET", url + "/oee-data/1", "")).getJSONObject("data")
				.getJSONObject("OEE-System-Data");
		assertThat(figures.keySet()).contains("A1", "B1", "D1", "F1", "OEE1", "CurrentShift1", "CurrentShiftNumber");
		JSONObject posted = new JSONObject(fetch("POST", url + "/oee-config-v2", new JSONObject(config().toString())
				.put("id", "x").toString()));
		// The same v2 validation applies through the data source: a config with an id is refused
		// and the message names the ID.
		assertThat(posted.getJSONObject("data").getString("response")).startsWith("Failed").contains("ID");
	}

	@Test
	void figuresAnswerBeforeTheFirstShiftCheckAfterAStart() throws Exception {
		// what the program runs at start; the polls and /oee-data may come before the first shift check
		logic.init();
		logic.getMachineRunStatus();
		assertThat(as("admin").getForEntity("/oee-data/1", String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
		await(() -> Boolean.TRUE.equals(logic.getInShift()[0]));
	}

	@Test
	void shiftWindowsAndLabels() throws Exception {
		LocalDate today = LocalDate.now();
		// Arguments are start and end of shifts 1 to 3 in seconds of the day: 22:00-06:00,
		// 07:00-10:00 and 10:00-10:00.
		Map<Integer, Map<String, LocalDateTime>> w = configService.validateShiftsToBeWithin24Hours(79200, 21600, 25200, 36000,
				36000, 36000);
		// 22:00 to 06:00 ends tomorrow, and shift 2 then starts tomorrow too
		assertThat(Duration.between(w.get(1).get("Start"), w.get(1).get("End"))).isEqualTo(Duration.ofHours(8));
		assertThat(w.get(2).get("Start")).isEqualTo(today.plusDays(1).atTime(7, 0));
		// Shift 3 has zero length, so its start and end are the same moment.
		assertThat(w.get(3).get("Start")).isEqualTo(w.get(3).get("End"));
		// Refusals name the shift that failed validation.
		assertThatThrownBy(() -> configService.validateShiftsToBeWithin24Hours(3600, 3600, 1, 1, 1, 1))
				.hasMessageContaining("Shift 1");
		assertThatThrownBy(() -> configService.validateShiftsToBeWithin24Hours(3600, 7200, 7200, 9000, 1, 1))
				.hasMessageContaining("Shift 2");
		assertThatThrownBy(() -> configService.validateShiftsToBeWithin24Hours(3600, 7200, 8000, 9000, 8500, 9500))
				.hasMessageContaining("Shift 3");

		// The first stored configuration, which is shift 1's.
		OEEConfigurationDTO config = configService.getOeeConfiguration().get(0);
		// with no current shift the label is still a JSON string
		assertThat(new JSONObject("{\"s\":" + logic.currentShiftLabel(0, config) + "}").getString("s"))
				.isEqualTo("Undefined Shift");
		// Labels are returned already quoted, ready to embed in JSON.
		assertThat(logic.currentShiftLabel(2, config)).startsWith("\"Shift 2 (").endsWith("-OEE)\"");
	}

	private JSONObject data() {
		return new JSONObject(as("admin").getForObject("/oee-data/1", String.class)).getJSONObject("OEE-System-Data");
	}

	private JSONObject config() {
		return new JSONObject(as("admin").getForObject("/oee-config-v2", String.class)).getJSONArray("oeeConfigurations")
				.getJSONObject(0);
	}

	private ResponseEntity<String> postV2(JSONObject config) {
		// Returns the whole response so tests can check the status as well as the body.
		return as("admin").postForEntity("/oee-config-v2", json(config.toString()), String.class);
	}

	private String postV1(String start, String end, String total) {
		return as("admin").postForObject("/oee-config", json(new JSONObject().put("shiftStartTime", start)
				.put("shiftEndTime", end).put("totalExpectedPerShift", total).toString()), String.class);
	}

	private String fetch(String method, String url, String body) {
		// A data-source validation request for an HTTP source with no parameters or headers and
		// persistence off. The body is passed as validJson.
		JSONObject source = new JSONObject().put("dataSourceValidationObject", new JSONObject()
				.put("communicationProtocol", "HTTP").put("url", url).put("name", "t" + System.nanoTime())
				.put("requestMethod", method).put("parameter", new org.json.JSONArray())
				.put("additionalParameter", new org.json.JSONArray()).put("requestHeaders", new org.json.JSONArray())
				.put("bodyObject", new JSONObject().put("validJson", body))).put("isPersistEnabled", false);
		return as("admin").postForObject("/api/v1/dd/configure/datasource/fetchdata", json(source.toString()), String.class);
	}

	private static HttpEntity<String> json(String body) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		return new HttpEntity<>(body, headers);
	}

	private static int closedPort() throws Exception {
		// Binds and releases an ephemeral port, so connections to the number returned find nothing
		// listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private JSONObject awaitData(Predicate<JSONObject> condition) throws InterruptedException {
		// Checks at once, then polls every 200 ms for up to 15 s. On timeout the assertion fails
		// with the last figures seen.
		long deadline = System.currentTimeMillis() + 15000;
		JSONObject last = data();
		while (!condition.test(last)) {
			assertThat(System.currentTimeMillis()).as("waited 15 s, last: %s", last).isLessThan(deadline);
			Thread.sleep(200);
			last = data();
		}
		return last;
	}

	private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15000;
		// Polls the condition every 200 ms and fails once 15 s have passed.
		while (!condition.getAsBoolean()) {
			assertThat(System.currentTimeMillis()).as("waited 15 s").isLessThan(deadline);
			Thread.sleep(200);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt flag is set again instead of throwing. Predicates such as the one in
			// `figuresFollowTheDeviceWhileAShiftRuns` can then sleep, since Predicate.test cannot
			// throw InterruptedException.
			Thread.currentThread().interrupt();
		}
	}
}
