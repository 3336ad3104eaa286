/*
 * Tests that extend this class write their readings into the event log and query them back. Each
 * reading goes through the program's DataPersistanceListener, as a persisting collector would send
 * it. Each test instance has its own data source name `ds` and base time `t0`, so the readings and
 * query windows of one test never overlap another's. The `filter` and `query` helpers cover a
 * three-hour window from `t0`, `call`, `post` and `get` send requests as admin, and `deleteEvents`
 * removes the `ds` measurement after every test.
 */
package com.galrivio.dd.eventlog;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.dd.ApplicationTestBase;
import com.galrivio.dd.dto.datasource.PersistDataKeyDTO;
import com.galrivio.dd.dto.datasource.VariableAction;
import com.galrivio.dd.util.DataPersistanceListener;
import com.galrivio.dd.util.DataPersistenceObject;

import java.beans.PropertyChangeSupport;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * Each test stores the readings of its own data source (a unique name) a day ago, through the
 * listener the program attaches to a persisting data source, and deletes them afterwards.
 */
abstract class EventLogTestBase extends ApplicationTestBase {

	static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * The pattern writes a literal Z and does no zone conversion. This is correct only because
	 * `t0` is already taken in UTC.
	 */
	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	@Autowired
	BeanFactory beanFactory;

	/**
	 * JUnit creates a new instance for each test method by default, so every test gets a fresh
	 * nanoTime-based name and cannot see another test's readings.
	 */
	final String ds = "t" + System.nanoTime();
	/**
	 * Truncating to the hour makes minute offsets land in known hours. For example, with `t0` at
	 * 10:00, minute 61 falls at 11:01, in the second hour.
	 */
	final LocalDateTime t0 = LocalDateTime.now(ZoneOffset.UTC).minusDays(1).truncatedTo(ChronoUnit.HOURS);

	/** A reading of field at t0 + minutes, as a persisting collector hands it to its listener. */
	void store(String tag, String field, String value, int minutes) {
		// Short form: no bucket, and the time is given as minutes after `t0`.
		store(null, tag, field, value, t0.plusMinutes(minutes));
	}

	void store(String bucket, String tag, String field, String value, LocalDateTime time) {
		// The listener is fetched with constructor arguments (`ds` and an empty data-key list), so
		// each call builds its own listener for this data source.
		PersistDataKeyDTO keys = new PersistDataKeyDTO();
		keys.setDataKey(new ArrayList<>());
		// A fresh PropertyChangeSupport per reading means only this call's listener receives the
		// event.
		PropertyChangeSupport collector = new PropertyChangeSupport(this);
		collector.addPropertyChangeListener(beanFactory.getBean(DataPersistanceListener.class, ds, keys));
		DataPersistenceObject reading = new DataPersistenceObject(ds, tag, field, value, VariableAction.STORE_ALL);
		reading.setVariableDataType("Number");
		reading.setEventDateTime(time);
		reading.setBucketName(bucket);
		// PropertyChangeSupport fires only when the old and new values differ. The empty string
		// and the reading always do, so the listener is always called.
		collector.firePropertyChange("response", "", reading);
	}

	/** The readings the historian and pivot tests read: two tags, two fields, three minutes a day ago. */
	void storeSampleReadings() {
		// Tag a has temp at minutes 1, 2 and 61 and hum at minute 1; tag b has temp at minute 2.
		// Minute 61 puts one value in the second hour.
		store("a", "temp", "10", 1);
		store("a", "hum", "50", 1);
		store("a", "temp", "20", 2);
		store("b", "temp", "40", 2);
		store("a", "temp", "30", 61);
	}

	String at(int minutes) {
		return ISO.format(t0.plusMinutes(minutes));
	}

	/** A historian filter on this test's data source from t0 to t0 + 3 h, plus the given members. */
	String filter(String members) {
		// With `t0` at 10:00 this gives startDate 10:00:00.000Z and endDate 13:00:00.000Z, with
		// page 0 of size 10. A non-empty members string is appended after a comma, so it must be
		// one or more complete JSON members.
		return "{\"startDate\":\"" + at(0) + "\",\"endDate\":\"" + at(180) + "\",\"type\":[\"" + ds + "\"],"
				+ "\"pageNo\":0,\"pageSize\":10" + (members.isEmpty() ? "" : "," + members) + "}";
	}

	String query() {
		// The same three-hour window and data source as `filter`, written as URL query parameters.
		return "startDate=" + at(0) + "&endDate=" + at(180) + "&type=" + ds;
	}

	<T> ResponseEntity<T> call(HttpMethod method, String url, String json, Class<T> type) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		// The JSON content type is set explicitly because the body is a plain string and would not
		// be sent as JSON otherwise.
		return as("admin").exchange(url, method, new HttpEntity<>(json, headers), type);
	}

	String post(String url, String json) {
		return call(HttpMethod.POST, url, json, String.class).getBody();
	}

	String get(String url) {
		return as("admin").getForObject(url, String.class);
	}

	@AfterEach
	void deleteEvents() {
		// Runs after every test, passed or failed, and deletes the Historian measurement named
		// after `ds`.
		call(HttpMethod.DELETE, "/api/v1/el/deletehistorian", "[{\"bucketName\":\"Historian\",\"measurement\":\"" + ds + "\"}]",
				String.class);
	}
}
