/*
 * Tests HTTP sources that poll a loopback Device every 200 ms and store selected fields as events,
 * whose event type is the typeValue given to each field. Assertions wait with await until enough
 * events or the expected health states appear, then read stored values back through the event
 * store and health states through the cache and the health REST endpoint. The first test also
 * reloads the cache and checks that the old poller is finished and its replacement is not. The
 * finally blocks delete the sources, their events and their config/cache files.
 */
package com.galrivio.dd.datasource;

import static org.assertj.core.api.Assertions.assertThat;

import com.galrivio.bip.components.el.dao.entity.ApELEventsEntity;
import com.galrivio.bip.components.el.repository.ApELEventStore.EventQuery;
import com.galrivio.dd.service.datasource.DDDataSourceService;
import com.galrivio.dd.service.mediaserver.DDMediaServerConfigurationService;
import com.galrivio.dd.util.DDRestPoller2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

/** Persisting sources: JSON paths, transform functions, store-only-on-change, and health states. */
class DataSourcePersistHealthTest extends DataSourceTestSupport {

	/**
	 * The data source and media server services are only passed to clearAndReloadCache.
	 */
	@Autowired
	DDDataSourceService dataSources;
	@Autowired
	DDMediaServerConfigurationService mediaServers;

	/**
	 * Queries events of one type narrowed to one field name and returns their attribute values in
	 * the order events.find gives them, which the assertions below expect newest first.
	 */
	List<String> stored(String type, String field) {
		EventQuery query = eventsOf(type);
		query.names = List.of(field);
		return events.find(query).stream().map(ApELEventsEntity::getAttributeValue).collect(Collectors.toList());
	}

	void forget(String... types) {
		// Deletes every event of the given types, whatever the field.
		events.delete(eventsOf(types));
	}

	@Test
	void storedFieldsFollowTheirPathsTransformsAndStoreOnlyChanges() throws Exception {
		String name = name();
		try (Device device = new Device()) {
			String first = "{\"t\":1,\"s\":\"a\",\"n\":{\"v\":10}}";
			device.bodies.put("/p", first);
			// Five fields: t is doubled by its transform (1 becomes 2), s is stored on change, v
			// is stored on change with a 0.5 tolerance each way, bad carries type name+"x" and
			// throws in its transform, and u has no variableAction at all.
			assertThat(createPersisting(name, "HTTP", device.url("/p"), first,
					field(name, "t", "$.t", "STORE_ALL", "number", ",\"transformFunction\":\"(x)=>x*2\""),
					field(name, "s", "$.s", "STORE_CHANGE", "string", ""),
					field(name, "v", "$.n.v", "STORE_CHANGE", "number", ",\"accurecyRange\":{\"plus\":0.5,\"minus\":0.5}"),
					field(name + "x", "bad", "$.t", "STORE_ALL", "number", ",\"transformFunction\":\"(x)=>{throw 1}\""),
					// without an action and store-only flags every reading is stored
					field(name, "u", "$.t", "STORE_ALL", "number", "").replace("\"variableAction\":\"STORE_ALL\",", ""))).isTrue();
			// At least three polls at 200 ms; await gives up after 15 s and returns the last
			// count, so the assertion then fails.
			assertThat(await(() -> stored(name, "t").size(), n -> n >= 3)).isGreaterThanOrEqualTo(3);
			assertThat(await(() -> stored(name, "u").size(), n -> n >= 3)).isGreaterThanOrEqualTo(3);
			assertThat(stored(name, "t")).containsOnly("2");
			// Several polls of the unchanged value "a" still leave a single event.
			assertThat(stored(name, "s")).containsExactly("a");
			assertThat(stored(name, "v")).containsExactly("10");
			// The throwing transform stores nothing, and its error is recorded under the source's
			// own name, keyed by the field name.
			assertThat(stored(name + "x", "bad")).isEmpty();
			assertThat(cache.getDataSourceHealthStatusCache().get(name).getPersistDataKeyHealthStatus().get("bad")
					.getErrorCode()).isEqualTo("DATA_TRANSFORMATION_ERROR");
			// Both sides go through JSONObject so they are serialised the same way.
			assertThat(dataOf(name)).isEqualTo(new JSONObject(first).toString());

			// s changes from a to b and is stored, while v moves from 10 to 10.2, inside 10 plus
			// or minus 0.5, and is not.
			device.bodies.put("/p", "{\"t\":1,\"s\":\"b\",\"n\":{\"v\":10.2}}");
			assertThat(await(() -> stored(name, "s").size(), n -> n == 2)).isEqualTo(2);
			device.bodies.put("/p", "{\"t\":1,\"s\":\"b\",\"n\":{\"v\":11}}");
			// 11 lies outside 10 plus or minus 0.5, so a second v event appears ahead of the
			// first.
			assertThat(await(() -> stored(name, "v"), v -> v.size() == 2)).containsExactly("11", "10");
			assertThat(stored(name, "s")).containsExactly("b", "a");
			assertThat(Files.exists(Paths.get("config", "cache", name))).isTrue();

			// The reload after a restore stops the poller that it replaces.
			DDRestPoller2 poller = (DDRestPoller2) cache.getDataPollerCache().get(name);
			cache.clearAndReloadCache(dataSources, mediaServers);
			assertThat(poller.isFinished()).isTrue();
			assertThat(((DDRestPoller2) cache.getDataPollerCache().get(name)).isFinished()).isFalse();
		} finally {
			remove(name);
			// Events are keyed by type, so the name+"x" events of the failing field are deleted
			// too.
			forget(name, name + "x");
			Files.deleteIfExists(Path.of("config", "cache", name));
		}
	}

	@Test
	void healthShowsOkConnectionErrorAndMappingError() throws Exception {
		String ok = name();
		String down = name();
		String unmapped = name();
		String sample = "{\"t\":1}";
		try (Device device = new Device()) {
			device.bodies.put("/h", sample);
			assertThat(createPersisting(ok, "HTTP", device.url("/h"), sample, field(ok, "t", "$.t", "STORE_ALL", "number", "")))
					.isTrue();
			// freePort returns a port whose socket is already closed, so nothing listens there and
			// the poll cannot connect.
			assertThat(create(dto(down, "HTTP", "http://127.0.0.1:" + freePort() + "/h"))).isTrue();
			// The field gone has a path absent from every response, so only it fails.
			assertThat(createPersisting(unmapped, "HTTP", device.url("/h"), sample,
					field(unmapped, "t", "$.t", "STORE_ALL", "number", ""),
					field(unmapped, "gone", "$.gone", "STORE_ALL", "number", ""))).isTrue();
			String url = "/api/v1/dd/health-status/data-source?name=" + ok + "," + down + "," + unmapped;
			// Polls the endpoint until all three sources reach their expected states, since the
			// first polls may not have run yet.
			JSONObject health = await(() -> new JSONObject(as("admin").getForObject(url, String.class)),
					h -> h.getJSONObject(ok).getString("healthState").equals("OK")
							&& h.getJSONObject(down).getString("healthState").equals("ERROR")
							&& h.getJSONObject(unmapped).getString("healthState").equals("ERROR"));
			assertThat(health.getJSONObject(ok).getString("healthState")).isEqualTo("OK");
			assertThat(health.getJSONObject(down).getString("healthState")).isEqualTo("ERROR");
			assertThat(cache.getDataSourceHealthStatusCache().get(down).getErrorDescription())
					.isEqualTo("CONNECTION_ERROR_UNREACHABLE_DESCPRPTION");
			JSONObject keys = health.getJSONObject(unmapped).getJSONObject("persistDataKeyHealthStatus");
			assertThat(keys.getJSONObject("t").getString("healthState")).isEqualTo("OK");
			assertThat(keys.getJSONObject("gone").getString("healthState")).isEqualTo("ERROR");
			assertThat(cache.getDataSourceHealthStatusCache().get(unmapped).getPersistDataKeyHealthStatus().get("gone")
					.getErrorCode()).isEqualTo("DATA_VALIDATION_ERROR");
			// One failing key puts the whole source in ERROR even though t is OK.
			assertThat(health.getJSONObject(unmapped).getString("healthState")).isEqualTo("ERROR");
			assertThat(as("admin").getForEntity("/api/v1/dd/health-status/data-source?name=none" + ok, String.class)
					.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
		} finally {
			remove(ok, down, unmapped);
			// down has persistence off and stores no events, so only the other two are cleared.
			forget(ok, unmapped);
			Files.deleteIfExists(Path.of("config", "cache", ok));
			Files.deleteIfExists(Path.of("config", "cache", unmapped));
		}
	}
}
