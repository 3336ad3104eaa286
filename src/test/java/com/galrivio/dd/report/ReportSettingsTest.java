/*
 * Drives the report-configuration REST endpoints under BASE through the TestRestTemplate returned
 * by as("admin"), and checks each answer against the repository and the service's cache. Each test
 * makes its name unique with System.nanoTime. Each ends in a finally block that deletes any row
 * left under that name, so a failed assertion still leaves the table clean. send carries a JSON
 * body built by body, which nests the configuration as an escaped string, and the read endpoints
 * echo it back in that escaped form.
 */
package com.galrivio.dd.report;

import static org.assertj.core.api.Assertions.assertThat;

import com.galrivio.dd.ApplicationTestBase;
import com.galrivio.dd.dao.entity.datasource.ReportConfigurationEntity;
import com.galrivio.dd.dao.repository.ReportConfigurationRepository;
import com.galrivio.dd.service.report.IDDReportService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

class ReportSettingsTest extends ApplicationTestBase {

	private static final String BASE = "/api/v1/dd/configure/report";

	@Autowired
	private ReportConfigurationRepository repository;

	@Autowired
	private IDDReportService reportService;

	@Test
	void reportIsCreatedReadListedUpdatedAndDeleted() {
		// The prefix plus nanoTime gives a fresh name on every run, so the first POST creates a
		// row instead of clashing with a leftover one.
		String name = "t" + System.nanoTime();
		TestRestTemplate admin = as("admin");
		try {
			// The configuration handed to body is already escaped, so the request carries
			// {"dataFilter":{}} as a JSON string value, not as a nested object.
			assertThat(send(HttpMethod.POST, body(name, "{\\\"dataFilter\\\":{}}")).getStatusCode()).isEqualTo(HttpStatus.OK);
			assertThat(admin.getForObject(BASE + "/all", String.class)).contains("\"name\":\"" + name + "\"");
			// The single read returns the configuration still escaped inside its JSON, together
			// with the "Report Found" message.
			assertThat(admin.getForObject(BASE + "/" + name, String.class)).contains("\\\"dataFilter\\\"", "Report Found");
			assertThat(admin.getForObject(BASE + "/" + name + "/exists", Boolean.class)).isTrue();
			assertThat(admin.getForObject(BASE + "/reportnames", String.class)).contains("\"" + name + "\"");
			ResponseEntity<String> updated = send(HttpMethod.PUT, body(name, "{\\\"v\\\":2}"));
			assertThat(updated.getStatusCode()).isEqualTo(HttpStatus.OK);
			assertThat(updated.getBody()).contains("\\\"v\\\":2");
			// The database holds the unescaped text, which shows that the PUT reached storage and
			// not only the response.
			assertThat(repository.findByName(name).get().getConfiguration()).isEqualTo("{\"v\":2}");
			assertThat(admin.exchange(BASE + "?name=" + name, HttpMethod.DELETE, null, String.class).getStatusCode())
					.isEqualTo(HttpStatus.OK);
			// Both the table and the exists endpoint are checked, because reads can be answered
			// from the service's cache rather than the table.
			assertThat(repository.findByName(name)).isEmpty();
			assertThat(admin.getForObject(BASE + "/" + name + "/exists", Boolean.class)).isFalse();
		} finally {
			// Runs even after a failed assertion; findByName returns an Optional, so nothing
			// happens when the row is already gone.
			repository.findByName(name).ifPresent(repository::delete);
		}
	}

	@Test
	void badRequestsAreRefusedWithTheirStatus() {
		String name = "t" + System.nanoTime();
		TestRestTemplate admin = as("admin");
		try {
			// A blank name and an empty configuration each give 412 and store nothing, which is
			// why the following valid POST under the same name still succeeds.
			assertThat(send(HttpMethod.POST, body(" ", "{}")).getStatusCode()).isEqualTo(HttpStatus.PRECONDITION_FAILED);
			assertThat(send(HttpMethod.POST, body(name, "")).getStatusCode()).isEqualTo(HttpStatus.PRECONDITION_FAILED);
			assertThat(send(HttpMethod.POST, body(name, "{}")).getStatusCode()).isEqualTo(HttpStatus.OK);
			// A second POST with the same name gives 409, so creation refuses duplicates instead
			// of overwriting them.
			assertThat(send(HttpMethod.POST, body(name, "{}")).getStatusCode()).isEqualTo(HttpStatus.CONFLICT);
			assertThat(send(HttpMethod.PUT, body(name, "")).getStatusCode()).isEqualTo(HttpStatus.PRECONDITION_FAILED);
			// The name plus x was never created, so update, read and delete of it all give 404.
			assertThat(send(HttpMethod.PUT, body(name + "x", "{}")).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
			assertThat(admin.getForEntity(BASE + "/" + name + "x", String.class).getStatusCode())
					.isEqualTo(HttpStatus.NOT_FOUND);
			assertThat(admin.exchange(BASE + "?name=" + name + "x", HttpMethod.DELETE, null, String.class)
					.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
		} finally {
			// Deletes through the endpoint first so that the service forgets the name too, then
			// removes any row the endpoint left behind.
			admin.exchange(BASE + "?name=" + name, HttpMethod.DELETE, null, String.class);
			repository.findByName(name).ifPresent(repository::delete);
		}
	}

	/** A row written by another instance is served once the cache is filled again as at start. */
	@Test
	void cacheIsFilledFromTheDatabase() throws Exception {
		String name = "t" + System.nanoTime();
		ReportConfigurationEntity entity = new ReportConfigurationEntity();
		entity.setName(name);
		entity.setConfiguration("{\"stored\":1}");
		// The row is saved straight through the repository, bypassing the service.
		repository.save(entity);
		try {
			// The endpoint answers 404 although the row exists, so reads come from the cache and
			// not from the table.
			assertThat(as("admin").getForEntity(BASE + "/" + name, String.class).getStatusCode())
					.isEqualTo(HttpStatus.NOT_FOUND);
			reportService.buildReportCachefromDB();
			assertThat(as("admin").getForObject(BASE + "/" + name, String.class)).contains("\\\"stored\\\":1");
		} finally {
			as("admin").exchange(BASE + "?name=" + name, HttpMethod.DELETE, null, String.class);
			repository.findByName(name).ifPresent(repository::delete);
		}
	}

	/**
	 * Creates and updates both go to BASE itself with a JSON content type; only the HTTP method
	 * tells them apart.
	 */
	private ResponseEntity<String> send(HttpMethod method, String json) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		return as("admin").exchange(BASE, method, new HttpEntity<>(json, headers), String.class);
	}

	/**
	 * Concatenates without escaping, so callers must pass a configuration already escaped for a
	 * JSON string.
	 */
	private static String body(String name, String configuration) {
		return "{\"name\":\"" + name + "\",\"configuration\":\"" + configuration + "\"}";
	}
}
