/*
 * Drives the safety-component endpoints under BASE and checks the results both in the service's
 * in-memory state, through the listing endpoints, and in the repository. configure sends the
 * component id, part number, product family and normallyOpen as query parameters along with a JSON
 * body. delete takes a comma-separated list of ids. Each test removes its row by name in finally.
 */
package com.galrivio.dd.sma;

import static org.assertj.core.api.Assertions.assertThat;

import com.galrivio.dd.ApplicationTestBase;
import com.galrivio.dd.dao.entity.sma.SafetyComponentEntity;
import com.galrivio.dd.dao.repository.SafetyComponentRepository;
import com.galrivio.dd.sma.service.DDDataSourceSmaService;

import java.time.LocalDateTime;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

class SafetyComponentsTest extends ApplicationTestBase {

	private static final String BASE = "/api/v1/dd/components";

	@Autowired
	private DDDataSourceSmaService smaService;

	@Autowired
	private SafetyComponentRepository repository;

	@Test
	void componentsAreConfiguredListedKeptAcrossAReloadAndDeleted() {
		String id = "t" + System.nanoTime();
		try {
			// The first configure of an id reports created and the second reports updated; the
			// part number moves from 111 to 222 and normallyOpen from false to true.
			assertThat(configure(id, "111", "{\"interruptMessage\":\"E-stop 1\",\"imageData\":{\"id\":\"i1\"}}").getBody())
					.contains("created");
			assertThat(configure(id, "222", "{\"interruptMessage\":\"E-stop 2\",\"imageData\":{\"id\":\"i2\"}}").getBody())
					.contains("updated");
			// the start loads every stored row again; the update must have reached the database
			smaService.initFromDb();
			// find picks this id's object out of the full listing and fails if the id is absent.
			JSONObject listed = find(as("admin").getForObject(BASE + "/retrieve/all", String.class), id);
			assertThat(listed.getString("partNumber")).isEqualTo("222");
			assertThat(listed.getString("interruptMessage")).isEqualTo("E-stop 2");
			assertThat(listed.getString("imageData")).contains("i2");
			// True because 222 starts with 2.
			assertThat(listed.getBoolean("normallyOpen")).isTrue();
			// createdBy is the calling user.
			assertThat(listed.getString("createdBy")).isEqualTo("admin");
			assertThat(as("admin").getForObject(BASE + "/retrieve/ids", String.class)).contains("\"" + id + "\"");

			assertThat(delete(id).getStatusCode()).isEqualTo(HttpStatus.OK);
			assertThat(as("admin").getForObject(BASE + "/retrieve/ids", String.class)).doesNotContain(id);
			assertThat(repository.findByName(id)).isEmpty();
		} finally {
			repository.deleteByName(id);
		}
	}

	@Test
	void refusedRequestsAndPartialDeletes() {
		String a = "t" + System.nanoTime();
		String b = a + "b";
		try {
			// An empty componentId is refused with 400.
			assertThat(configure("", "1", "{}").getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
			// The operator user gets 403 for a request that admin is allowed to make.
			assertThat(as("operator").exchange(BASE + "/configure?componentId=" + a + "&normallyOpen=true",
					HttpMethod.POST, json("{}"), String.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
			// a body that is not JSON is refused and nothing is stored
			assertThat(configure(a, "1", "not json").getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
			assertThat(repository.findByName(a)).isEmpty();
			// An empty interruptMessage and an empty image object are accepted.
			assertThat(configure(a, "1", "{\"interruptMessage\":\"\",\"imageData\":{}}").getStatusCode()).isEqualTo(HttpStatus.OK);
			// ids before an unknown one are deleted, then the request fails
			assertThat(delete(a + "," + b).getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
			// The row for a is gone even though the response was 400, so the earlier deletion is
			// not undone.
			assertThat(repository.findByName(a)).isEmpty();
		} finally {
			repository.deleteByName(a);
		}
	}

	@Test
	void aRowWithoutOptionalKeysLoadsWithDefaults() {
		String id = "t" + System.nanoTime();
		// a row written before normallyOpen and the image were kept
		repository.save(new SafetyComponentEntity(id, new JSONObject().put("componentId", id).put("partNumber", "9").toString(),
				LocalDateTime.now(), null, "admin", null));
		try {
			// Loading from the database has to supply the missing keys: normallyOpen false and
			// imageData empty.
			smaService.initFromDb();
			JSONObject listed = find(as("admin").getForObject(BASE + "/retrieve/all", String.class), id);
			assertThat(listed.getString("partNumber")).isEqualTo("9");
			assertThat(listed.getBoolean("normallyOpen")).isFalse();
			assertThat(listed.getString("imageData")).isEmpty();
		} finally {
			// Removes the entry from the service as well, since initFromDb put it into memory.
			smaService.deleteComponentInfo(id);
			repository.deleteByName(id);
		}
	}

	private ResponseEntity<String> configure(String id, String partNumber, String body) {
		// normallyOpen follows from the part number: 222 gives true, while 111 or 1 gives false.
		return as("admin").exchange(BASE + "/configure?componentId=" + id + "&partNumber=" + partNumber
				+ "&productFamily=FX3&normallyOpen=" + partNumber.startsWith("2"), HttpMethod.POST, json(body), String.class);
	}

	private ResponseEntity<String> delete(String ids) {
		return as("admin").exchange(BASE + "/delete?componentIdsList=" + ids, HttpMethod.DELETE, null, String.class);
	}

	/**
	 * Wraps the body with a JSON content type and sends the text as given, even when it is not
	 * JSON.
	 */
	static HttpEntity<String> json(String body) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		return new HttpEntity<>(body, headers);
	}

	/**
	 * Linear scan of the listing by componentId; when the id is missing, an AssertionError
	 * carrying the whole listing is thrown.
	 */
	private static JSONObject find(String array, String id) {
		for (Object o : new JSONArray(array)) {
			if (((JSONObject) o).getString("componentId").equals(id)) {
				return (JSONObject) o;
			}
		}
		throw new AssertionError(id + " not listed in " + array);
	}
}
