/*
 * Checks the pivot table on both back ends, note editing as seen in the pivot, and reports that
 * run a stored filter. Going by the assertions, storeSampleReadings leaves five events for ds:
 * temp 10, 20, 30 and hum 50 on tag a, and temp 40 on tag b, with temp 30 in the second hour.
 * pivot() sends the same filter JSON either to the REST endpoint or straight to
 * IPivotHistorianTableService, so a single loop covers both. The note test puts a source into
 * DDCacheManager's data source cache for as long as it runs.
 */
package com.galrivio.dd.eventlog;

import static org.assertj.core.api.Assertions.assertThat;

import com.galrivio.bip.components.el.objects.EventHistoryFilterDTO;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.historian.IPivotHistorianTableService;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/** The pivot table of both back-ends, notes seen in it, and the report endpoints. */
class EventLogPivotTest extends EventLogTestBase {

	@Autowired
	private IPivotHistorianTableService pivotService;

	@Autowired
	private DDCacheManager cacheManager;

	@BeforeEach
	void storeReadings() {
		storeSampleReadings();
	}

	@Test
	void pivotRowsPerTimeSourceAndTagOnBothBackEnds() throws Exception {
		// Runs identical assertions for the REST path (false) and the service path (true).
		for (boolean influx : new boolean[] { false, true }) {
			JSONObject table = pivot(filter("\"sortType\":\"asc\""), influx);
			assertThat(table.getJSONArray("columns").toString()).endsWith("\"hum\",\"temp\"]");
			JSONArray rows = table.getJSONArray("rows");
			// One row per time, source and tag, in ascending time: four rows for five events,
			// since temp 10 and hum 50 share a row.
			assertThat(EventLogQueryTest.values(rows, "tag")).isEqualTo("[a, a, b, a]");
			assertThat(rows.getJSONObject(0).getString("dateTime")).isEqualTo(t0.plusMinutes(1).toString());
			assertThat(rows.getJSONObject(0).getJSONObject("keyValues").toMap()).containsEntry("temp", 10)
					.containsEntry("hum", 50);

			// Grouped by field, tag and hour, columns read "field (max)": tag a in the first hour
			// gives hum 50 and temp max(10, 20) = 20, tag b gives 40, and tag a in the next hour
			// gives 30.
			JSONObject maxima = pivot(filter("\"functions\":[\"max\"],\"groupBy\":[\"ATTRIBUTE_NAME\",\"SUBTYPE\",\"HOUR\"],"
					+ "\"sortType\":\"asc\""), influx);
			assertThat(maxima.getJSONArray("columns").toString()).isEqualTo("[\"hum (max)\",\"temp (max)\"]");
			assertThat(EventLogQueryTest.values(maxima.getJSONArray("rows"), "keyValues"))
					.isEqualTo("[{\"hum (max)\":50,\"temp (max)\":20}, {\"temp (max)\":40}, {\"temp (max)\":30}]");
			// Grouped by tag, a holds four events (three temps and hum) and b one.
			JSONObject counts = pivot(filter("\"functions\":[\"count\"],\"groupBy\":[\"SUBTYPE\"],\"sortAttribute\":\"subtype\","
					+ "\"sortType\":\"asc\""), influx);
			assertThat(EventLogQueryTest.values(counts.getJSONArray("rows"), "keyValues")).isEqualTo("[{\"count\":4}, {\"count\":1}]");
		}
		// The older GET endpoint returns the same row tags.
		JSONObject old = new JSONObject(get("/api/v1/el/pivot/event/history?" + query() + "&sortType=asc"));
		assertThat(EventLogQueryTest.values(old.getJSONArray("rows"), "tag")).isEqualTo("[a, a, b, a]");
	}

	@Test
	void noteIsStoredOnTheRowsFieldsAndReplacedWhenEdited() throws Exception {
		// A minimal persisting source declaring temp as Number; edited values then come back as
		// numbers, as containsEntry("temp", 12) shows.
		DataSourceDTO source = MAPPER.readValue("{\"dataSourceValidationObject\":{\"name\":\"" + ds + "\","
				+ "\"communicationProtocol\":\"HTTP\"},\"isPersistEnabled\":true,\"persistDataKeyObject\":{\"dataKey\":"
				+ "[{\"fieldName\":\"temp\",\"fieldDataType\":\"Number\"}]}}", DataSourceDTO.class);
		cacheManager.getDataSourceCache().put(ds, source);
		try {
			// The row to edit is identified by time, source and tag.
			String url = "/api/v1/el/notes/edit?dateTime=" + t0.plusMinutes(1) + "&dsName=" + ds + "&tag=a";
			assertThat(post(url, "{\"keyValues\":{\"temp\":\"11\"},\"note\":\"first\"}")).contains("Note Edited");
			// The second edit replaces both the note and temp, while hum keeps its stored 50.
			assertThat(post(url, "{\"keyValues\":{\"temp\":\"12\"},\"note\":\"checked\"}")).contains("Note Edited");
			JSONObject table = pivot(filter("\"sortType\":\"asc\""), false);
			assertThat(table.getJSONArray("columns").toString()).isEqualTo("[\"Note\",\"hum\",\"temp\"]");
			assertThat(table.getJSONArray("rows").getJSONObject(0).getJSONObject("keyValues").toMap())
					.containsEntry("Note", "checked").containsEntry("temp", 12).containsEntry("hum", 50);
			// The event count is still five after two edits.
			assertThat(new JSONObject(get("/api/v1/el/event/eventlog?" + query())).getLong("totalRows")).isEqualTo(5);
		} finally {
			cacheManager.getDataSourceCache().remove(ds);
		}
		// A request without a tag, sent once the source has left the cache, is rejected with 400.
		assertThat(call(HttpMethod.POST, "/api/v1/el/notes/edit?dateTime=" + t0 + "&dsName=" + ds,
				"{\"keyValues\":{\"temp\":\"1\"},\"note\":\"x\"}", String.class).getStatusCode())
				.isEqualTo(HttpStatus.BAD_REQUEST);
	}

	@Test
	void reportQueriesItsStoredFilter() {
		// The configuration is JSON carried inside a JSON string, so its quotes are escaped twice:
		// once for Java, once for JSON.
		String configuration = "{\\\"dataFilter\\\":{\\\"type\\\":[\\\"" + ds + "\\\"],\\\"functions\\\":[\\\"count\\\"],"
				+ "\\\"groupByList\\\":[\\\"ATTRIBUTE_NAME\\\"]},\\\"timeFilter\\\":{\\\"startDate\\\":\\\"" + at(0)
				+ "\\\",\\\"endDate\\\":\\\"" + at(180) + "\\\"}}";
		assertThat(call(HttpMethod.POST, "/api/v1/dd/configure/report",
				"{\"name\":\"" + ds + "\",\"configuration\":\"" + configuration + "\"}", String.class).getStatusCode())
				.isEqualTo(HttpStatus.OK);
		try {
			// Runs the report's stored filter, a count per field name: hum 1, and temp 4 as the
			// second series.
			JSONArray series = new JSONArray(get("/api/v1/el/" + ds));
			assertThat(EventLogQueryTest.values(series, "attributeName")).isEqualTo("[hum, temp]");
			assertThat(series.getJSONObject(1).getJSONArray("data").getJSONObject(0).getInt("value")).isEqualTo(4);
			JSONObject pivot = new JSONObject(get("/api/v1/el/pivot/" + ds + "?queryType=TABLE"));
			assertThat(pivot.getJSONArray("rows").getJSONObject(0).getJSONObject("keyValues").toMap())
					.containsEntry("temp (count)", 4).containsEntry("hum (count)", 1);
		} finally {
			call(HttpMethod.DELETE, "/api/v1/dd/configure/report?name=" + ds, null, String.class);
		}
		// Once the report is deleted, its name yields 404.
		assertThat(call(HttpMethod.GET, "/api/v1/el/" + ds, null, String.class).getStatusCode())
				.isEqualTo(HttpStatus.NOT_FOUND);
	}

	/** POST pivot/event/history_events (use.database=mysql here) or the pivot service of "influx". */
	private JSONObject pivot(String json, boolean influx) throws Exception {
		if (!influx) {
			return new JSONObject(post("/api/v1/el/pivot/event/history_events", json));
		}
		EventHistoryFilterDTO filter = MAPPER.readValue(json, EventHistoryFilterDTO.class);
		// The service path needs pivoting set explicitly before building the table.
		filter.setPivoting(true);
		return new JSONObject(MAPPER.writeValueAsString(pivotService.getEventsInPivoting(filter, null)));
	}
}
