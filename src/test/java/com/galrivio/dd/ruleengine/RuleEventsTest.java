/*
 * Checks end to end that data-source readings produce action_event rows through the rule engine.
 * Each test first writes its rules straight into the rule tables through RuleTables. It then
 * creates a data source from the SOURCE template by calling the service, not the REST endpoint,
 * and either pushes a reading or lets polling fail. Finally it polls action_event for each rule's
 * rows. The finally blocks delete the source first and then every rule and level that RuleTables
 * recorded.
 */
package com.galrivio.dd.ruleengine;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.ap.components.ruleEngine.cache.IRuleCache;
import com.galrivio.dd.ApplicationTestBase;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.service.datasource.IDDDataSourceService;
import com.galrivio.dd.service.datasource.multiplexer.IHTTPSServerMultiplexer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;

/**
 * Readings of real data sources, made as an import makes them (no licence check), reach the rules:
 * CreateEvents evaluates them and RuleValidator writes action_event rows.
 */
class RuleEventsTest extends ApplicationTestBase {

	/**
	 * The template has three slots: protocol, source name and url. The url goes in raw, so the
	 * caller passes null or an already quoted string. %2$s reuses the source name as the typeValue
	 * of both data keys, temp as a Number and mode as a String.
	 */
	private static final String SOURCE = """
			{"dataSourceValidationObject": {"communicationProtocol": "%s", "name": "%s", "url": %s,
			 "requestMethod": "GET", "parameter": [], "additionalParameter": [], "requestHeaders": [],
			 "bodyObject": {"validJson": ""}},
			 "isPersistEnabled": true, "persistDataKeyErrorThreshold": 50, "sampleDataResponse": "{}",
			 "persistDataKeyObject": {"pollingFrequencyInMilliseconds": 1000, "dataKey": [
			  {"fieldName": "temp", "fieldPath": "$.temp", "typeValue": "%2$s", "variableAction": "MONITOR",
			   "storeOnlyChanges": false, "storeOnlyPositiveIncrements": false, "fieldDataType": "Number"},
			  {"fieldName": "mode", "fieldPath": "$.mode", "typeValue": "%2$s", "variableAction": "MONITOR",
			   "storeOnlyChanges": false, "storeOnlyPositiveIncrements": false, "fieldDataType": "String"}]}}""";

	/**
	 * The rule engine's own database, chosen by qualifier because the context holds more than one
	 * DataSource.
	 */
	@Autowired
	@Qualifier("ruleEngineComponentDataSource")
	private DataSource ruleEngineDataSource;

	@Autowired
	private IRuleCache ruleCache;

	@Autowired
	private IDDDataSourceService dataSourceService;

	@Autowired
	private IHTTPSServerMultiplexer httpServerMultiplexer;

	private RuleTables tables;

	@BeforeEach
	void tables() {
		// A new RuleTables for every test, so its lists hold only what that test made and dropAll
		// removes nothing else.
		tables = new RuleTables(ruleEngineDataSource, ruleCache);
	}

	@Test
	void aReadingThatMeetsARuleRaisesAnActionEvent() throws Exception {
		String source = "t" + System.nanoTime();
		// HTTP-SERVER with a null url is paired with storeHTTPSServerEvents below, which pushes
		// the reading in directly.
		String json = String.format(SOURCE, "HTTP-SERVER", source, "null");
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		// The REST endpoint refuses this source with 403, so the test builds it through create
		// instead.
		assertThat(as("admin").postForEntity("/api/v1/dd/configure/datasource", new HttpEntity<>(json, headers),
				String.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
		try {
			// The query reads d.<source>.temp, so the reading is addressed under the source name.
			int rule = tables.sourceRule(source, "temp", "d => d." + source + ".temp > 5", true, false, null);
			create(json);
			// One reading with temp 7, which meets the rule's "> 5".
			httpServerMultiplexer.storeHTTPSServerEvents(source, "{\"temp\":7}");

			// Waits up to 15 s for the first row; one reading must give exactly one event.
			List<Map<String, Object>> events = tables.awaitEvents(rule);
			assertThat(events).hasSize(1);
			// The label is the source name in brackets, the notification comes from the rule's
			// attributes, the status is NEW, and summaryStatistic is empty because this rule does
			// not alert on data.
			assertThat(events.get(0)).containsEntry("systemLabel", "[" + source + "]")
					.containsEntry("notificationTypeKey", "emailKey").containsEntry("recipientValue", "ops@example.test")
					.containsEntry("notificationTitle", "title " + rule).containsEntry("action_status", "NEW")
					.containsEntry("summaryStatistic", null);
		} finally {
			dataSourceService.deleteDataSource(source);
			tables.dropAll();
		}
	}

	/**
	 * Several rules on one source, evaluated together from one reading: only the enabled one whose
	 * query (holding quotes) gives true, at a level matching the event, raises an event. It comes
	 * fifth of six and the last query is false, so a task given another rule's query misses it.
	 */
	@Test
	void onlyAnEnabledRuleWhoseQueryIsTrueRaisesAnEvent() throws Exception {
		String source = "t" + System.nanoTime();
		String data = "d => d." + source;
		try {
			List<Integer> quiet = new ArrayList<>();
			// False, since 7 is not above 100.
			quiet.add(tables.sourceRule(source, "temp", data + ".temp > 100", true, false, null));
			// Yields a number rather than true, so it raises nothing.
			quiet.add(tables.sourceRule(source, "temp", data + ".temp", true, false, null));
			// True, but its Warning level does not match the event's level.
			quiet.add(tables.sourceRule(source, "temp", data + ".temp > 5", true, false, tables.level("Warning")));
			// True but disabled.
			quiet.add(tables.sourceRule(source, "temp", data + ".temp > 5", false, false, null));
			// True, holds quotes, and has the System level, so it is the only rule expected to
			// fire.
			int hit = tables.sourceRule(source, "mode", data + ".mode == \"RUN\"", true, false, tables.level("System"));
			quiet.add(tables.sourceRule(source, "mode", data + ".mode == \"STOP\"", true, false, null));
			create(String.format(SOURCE, "HTTP-SERVER", source, "null"));
			httpServerMultiplexer.storeHTTPSServerEvents(source, "{\"temp\":7,\"mode\":\"RUN\"}");

			assertThat(tables.awaitEvents(hit)).hasSize(1);
			// Gives the other rules a second to raise anything they would; an empty result
			// straight after the hit could only mean they had not run yet.
			Thread.sleep(1000);
			for (int rule : quiet) {
				assertThat(tables.events(rule)).as("rule %d", rule).isEmpty();
			}
		} finally {
			dataSourceService.deleteDataSource(source);
			tables.dropAll();
		}
	}

	@Test
	void aConnectionFailureRaisesAnAlertWithTheLocalizedError() throws Exception {
		String source = "t" + System.nanoTime();
		int closedPort;
		// Binds a free port and closes it at once, leaving an address where nothing listens, so
		// polling it fails to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		try {
			// Same query on two rules; only the first alerts on data, so only it should turn the
			// connection failure into an event.
			int alert = tables.sourceRule(source, "temp", "d => d." + source + ".temp > 5", true, true, null);
			int quiet = tables.sourceRule(source, "temp", "d => d." + source + ".temp > 5", true, false, null);
			// Protocol HTTP with a real url makes the source poll that address instead of waiting
			// for pushed readings.
			create(String.format(SOURCE, "HTTP", source, "\"http://127.0.0.1:" + closedPort + "/d\""));

			List<Map<String, Object>> events = tables.awaitEvents(alert);
			assertThat(events).hasSize(1);
			// summaryStatistic is JSON text holding the error texts in the en_US wording that
			// create passes as its locale.
			JSONObject summary = new JSONObject((String) events.get(0).get("summaryStatistic"));
			assertThat(summary.getString("Error")).isEqualTo("Connection error");
			assertThat(summary.getString("Reason")).isEqualTo("The configured address is unreachable.");
			assertThat(summary.getString("Potential solution")).isNotBlank();
			Thread.sleep(1000);
			assertThat(tables.events(quiet)).isEmpty();
		} finally {
			dataSourceService.deleteDataSource(source);
			tables.dropAll();
		}
	}

	/**
	 * Parses the template into the DTO that the service takes and calls createDataSource directly
	 * with en_US; the call must return true.
	 */
	private void create(String json) throws Exception {
		DataSourceDTO dto = new ObjectMapper().readValue(json, DataSourceDTO.class);
		assertThat(dataSourceService.createDataSource(dto, false, "en_US", true)).isTrue();
	}
}
