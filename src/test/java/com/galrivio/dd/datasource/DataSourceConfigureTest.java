/*
 * Exercises data source configuration against the running application. The HTTP create and update
 * endpoints are refused while the service itself creates, and a delete removes the repository row,
 * clears every cache and finishes the poller. The read endpoints list, find and filter sources,
 * and pushed HTTP-SERVER events reach their source. Bad or taken names and incomplete sources are
 * refused, and a row saved straight to the repository is collected once the sources are loaded
 * from the database. Each test uses its own unique name and removes its source in finally, so a
 * failing assertion leaves nothing behind.
 */
package com.galrivio.dd.datasource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.galrivio.dd.controller.exception.DDDataSourceNotFoundException;
import com.galrivio.dd.controller.exception.DDDataSourceValidationException;
import com.galrivio.dd.dao.entity.datasource.DataSourceConfigurationEntity;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.service.datasource.multiplexer.DDRestListener;
import com.galrivio.dd.service.datasource.multiplexer.IHTTPSServerMultiplexer;
import com.galrivio.dd.util.DDRestPoller2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/** Configuring data sources: licence gate, create, delete, reads, validation, loading at start. */
class DataSourceConfigureTest extends DataSourceTestSupport {

	/**
	 * Pushes values into HTTP-SERVER sources as though a device had posted them.
	 */
	@Autowired
	IHTTPSServerMultiplexer pushMultiplexer;

	@Test
	void createAndUpdateAreLicenceGatedWhileTheServiceCreatesAndDeleteStopsThePoller() throws Exception {
		String name = name();
		try (Device device = new Device()) {
			DataSourceDTO dto = dto(name, "HTTP", device.url("/d"));
			String body = MAPPER.writeValueAsString(dto);
			// The POST as admin answers 403 and nothing reaches the repository.
			assertThat(as("admin").postForEntity(BASE, json(body), String.class).getStatusCode())
					.isEqualTo(HttpStatus.FORBIDDEN);
			assertThat(repository.findByName(name)).isEmpty();

			// Created through the service instead; the source is then in the repository, in the
			// source and health caches, and has a DDRestPoller2 that is still running.
			assertThat(create(dto)).isTrue();
			assertThat(repository.findByName(name)).isPresent();
			assertThat(cache.getDataSourceCache()).containsKey(name);
			assertThat(cache.getDataSourceHealthStatusCache()).containsKey(name);
			DDRestPoller2 poller = (DDRestPoller2) cache.getDataPollerCache().get(name);
			assertThat(poller.isFinished()).isFalse();
			assertThat(as("admin").exchange(BASE, HttpMethod.PUT, json(body), String.class).getStatusCode())
					.isEqualTo(HttpStatus.FORBIDDEN);

			// names is one comma-separated string holding an existing name and a missing one. The
			// answer is 202 with one message per name, e.g. "<name> deleted successfully,
			// none<name> not found".
			ResponseEntity<String> deleted = as("admin").exchange(BASE, HttpMethod.DELETE,
					json("{\"names\":\"" + name + ",none" + name + "\"}"), String.class);
			assertThat(deleted.getStatusCode()).isEqualTo(HttpStatus.ACCEPTED);
			assertThat(deleted.getBody()).contains(name + " deleted successfully, none" + name + " not found");
			// The same poller object now reports finished, and every cache has dropped the name.
			assertThat(poller.isFinished()).isTrue();
			assertThat(repository.findByName(name)).isEmpty();
			assertThat(cache.getDataSourceCache()).doesNotContainKey(name);
			assertThat(cache.getDataSourceHealthStatusCache()).doesNotContainKey(name);
			assertThat(cache.getDataPollerCache()).doesNotContainKey(name);
		} finally {
			remove(name);
		}
	}

	@Test
	void readsListFindAndFilterTheSources() throws Exception {
		String name = name();
		try {
			// A persisting HTTP-SERVER source with one stored field v, read from $.v as a number.
			assertThat(createPersisting(name, "HTTP-SERVER", "", "{\"v\":1}",
					field(name, "v", "$.v", "STORE_ALL", "number", ""))).isTrue();
			JSONArray all = new JSONArray(as("admin").getForObject(BASE + "/all", String.class));
			assertThat(all.toString()).contains("\"name\":\"" + name + "\"");
			assertThat(new JSONObject(as("admin").getForObject(BASE + "/" + name, String.class)).getJSONObject("datasource")
					.getJSONObject("dataSourceValidationObject").getString("communicationProtocol")).isEqualTo("HTTP-SERVER");
			assertThat(as("admin").getForEntity(BASE + "/none" + name, String.class).getStatusCode())
					.isEqualTo(HttpStatus.NOT_FOUND);
			assertThat(as("admin").getForObject(BASE + "/" + name + "/exists", Boolean.class)).isTrue();
			assertThat(as("admin").getForObject(BASE + "/none" + name + "/exists", Boolean.class)).isFalse();
			// datasourcenames pairs each source with the names of its storage fields.
			assertThat(as("admin").getForObject(BASE + "/datasourcenames", String.class))
					.contains("{\"dataSourceName\":\"" + name + "\",\"storageFields\":[\"v\"]}");
			assertThat(as("admin").getForObject(BASE + "/data-filters", String.class))
					.contains("\"filterName\":\"" + name + "\"").contains("\"fieldNames\":[\"v\"]");

			// once values are stored the live source keeps its filter; a deleted one is listed from the event log
			pushMultiplexer.storeHTTPSServerEvents(name, "{\"v\":1}");
			pushMultiplexer.storeHTTPSServerEvents(name, "{\"v\":2}");
			// await keeps polling until both pushed values are stored as events.
			assertThat(await(() -> events.find(eventsOf(name)).size(), n -> n == 2)).isEqualTo(2);
			JSONObject live = filterOf(name);
			assertThat(live.getString("eventType")).isEqualTo("Data-Source");
			assertThat(live.getJSONArray("fieldDataTypes").toString()).contains("\"dataType\":\"number\"");
			remove(name);
			// After deletion the filter is still listed, now marked with the deleted-source event
			// type.
			assertThat(filterOf(name).getString("eventType")).isEqualTo("System generated event/Deleted Data-Source");
		} finally {
			remove(name);
			// The stored events outlive the source, so they are deleted separately.
			events.delete(eventsOf(name));
		}
	}

	/**
	 * Looks up the data filter by filterName and fails with an AssertionError when it is missing,
	 * rather than returning null.
	 */
	private JSONObject filterOf(String name) {
		for (Object filter : new JSONArray(as("admin").getForObject(BASE + "/data-filters", String.class))) {
			if (name.equals(((JSONObject) filter).getString("filterName"))) {
				return (JSONObject) filter;
			}
		}
		throw new AssertionError("No data filter " + name);
	}

	@Test
	void httpServerSourceAnswersThePushedEvents() throws Exception {
		String name = name();
		try {
			assertThat(create(dto(name, "HTTP-SERVER", ""))).isTrue();
			// An HTTP-SERVER source gets a DDRestListener instead of a poller; a pushed value is
			// readable at once without await, and pushing to an unknown name throws.
			assertThat(cache.getDataListenerCache().get(name)).isInstanceOf(DDRestListener.class);
			pushMultiplexer.storeHTTPSServerEvents(name, "{\"p\":1}");
			assertThat(dataOf(name)).isEqualTo("{\"p\":1}");
			assertThat(cache.getDataSourceHealthStatusCache().get(name).getHealthState()).isEqualTo("OK");
			assertThatThrownBy(() -> pushMultiplexer.storeHTTPSServerEvents("none" + name, "{}"))
					.isInstanceOf(DDDataSourceNotFoundException.class);
		} finally {
			remove(name);
		}
	}

	@Test
	void createRefusesBadOrTakenNamesAndIncompleteSources() throws Exception {
		String name = name();
		String other = name();
		try {
			assertThat(create(dto(name, "HTTP-SERVER", ""))).isTrue();
			// A name starting with "1-" is refused with false rather than an exception.
			assertThat(asAdmin(() -> service.createDataSource(dto("1-" + other, "HTTP-SERVER", ""), false, "en_US", false)))
					.isFalse();
			// A name already taken is refused with false, even when the protocol differs.
			assertThat(create(dto(name, "MQTT", ""))).isFalse();
			DataSourceDTO noMethod = dto(other, "HTTP", "http://127.0.0.1:1/x");
			// A blank request method fails validation with a message about the request method.
			noMethod.getDataSourceValidationObject().setRequestMethod(" ");
			assertThatThrownBy(() -> create(noMethod)).isInstanceOf(DDDataSourceValidationException.class)
					.hasMessageContaining("Request method");
			DataSourceDTO noFields = dto(other, "HTTP-SERVER", "");
			// Persistence turned on with no storage fields is refused.
			noFields.setIsPersistEnabled(true);
			assertThatThrownBy(() -> create(noFields)).hasMessageContaining("Missing list of attribute storage");
			assertThat(repository.findByName(other)).isEmpty();
			assertThat(repository.findByName("1-" + other)).isEmpty();
			// The failed attempts left the first source unchanged as HTTP-SERVER.
			assertThat(cache.getDataSourceCache().get(name).getDataSourceValidationObject().getCommunicationProtocol())
					.isEqualTo("HTTP-SERVER");
		} finally {
			// All three names are removed, since any of them may exist if an assertion failed part
			// way.
			remove(name, other, "1-" + other);
		}
	}

	@Test
	void aStoredSourceIsCollectedWhenTheProgramLoadsItsSources() throws Exception {
		String name = name();
		try (Device device = new Device()) {
			device.bodies.put("/r", "{\"r\":7}");
			// The row is saved directly through the repository, bypassing the service, so only
			// loading from the database can build its caches.
			DataSourceConfigurationEntity row = new DataSourceConfigurationEntity();
			row.setName(name);
			row.setConfiguration(MAPPER.writeValueAsString(dto(name, "HTTP", device.url("/r"))));
			repository.save(row);
			// what DDDataSourceService.init runs at start
			service.buildDataSourceCachefromDB();
			assertThat(cache.getDataPollerCache().get(name)).isInstanceOf(DDRestPoller2.class);
			// Health starts as INITIALIZATION_ERROR right after loading, yet dataOf still answers
			// the device's value.
			assertThat(cache.getDataSourceHealthStatusCache().get(name).getErrorCode()).isEqualTo("INITIALIZATION_ERROR");
			assertThat(dataOf(name)).isEqualTo("{\"r\":7}");
		} finally {
			remove(name);
		}
	}
}
