/*
 * Checks the raw event log (paging, filters, name lists, CSV download) and the historian queries,
 * comparing the REST path with IEventLogHistorianService directly. Before each test the base class
 * stores five events for ds: temp 10, 20, 30 and hum 50 on tag a, temp 40 on tag b, with temp 30
 * alone in the second hour. history() takes the same filter JSON for either path, so one loop
 * asserts both give identical lists, aggregates and series. values() renders a single key of each
 * array element as one string, so a whole column is compared at once.
 */
package com.galrivio.dd.eventlog;

import static org.assertj.core.api.Assertions.assertThat;

import com.galrivio.bip.components.el.objects.EventHistoryFilterDTO;
import com.galrivio.dd.historian.IEventLogHistorianService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The raw event log, its lists and CSV, and the historian queries of both back-ends. */
class EventLogQueryTest extends EventLogTestBase {

	@Autowired
	private IEventLogHistorianService historian;

	@BeforeEach
	void storeReadings() {
		storeSampleReadings();
	}

	@Test
	void eventLogPagesFiltersAndDownloads() {
		// Pages are numbered from 0; with two rows per page, page 2 holds only the fifth event,
		// 30.
		String url = "/api/v1/el/event/eventlog?" + query() + "&sortType=asc&pageSize=2";
		JSONObject first = new JSONObject(get(url + "&pageNo=0"));
		assertThat(first.getLong("totalRows")).isEqualTo(5);
		assertThat(values(first.getJSONArray("data"), "attributeValue")).isEqualTo("[10, 50]");
		assertThat(values(new JSONObject(get(url + "&pageNo=2")).getJSONArray("data"), "attributeValue"))
				.isEqualTo("[30]");
		// Filtering by tag b or by field hum each leaves one event.
		assertThat(new JSONObject(get(url + "&subtype=b")).getLong("totalRows")).isEqualTo(1);
		assertThat(new JSONObject(get(url + "&attributeName=hum")).getLong("totalRows")).isEqualTo(1);
		// Moving the start from at(0) to at(60) leaves only temp 30.
		assertThat(new JSONObject(get(url.replace(at(0), at(60)))).getLong("totalRows")).isEqualTo(1);

		// The CSV holds a header plus five rows, with times written with a space and no Z.
		String csv = get("/api/v1/el/download/eventlog.CSV?" + query() + "&sortType=asc");
		assertThat(csv.split("\n")).hasSize(6).startsWith("Subtype,AttributeName,AttributeValue,Time,Type",
				"a,temp,10," + at(1).replace('T', ' ').replace("Z", "") + "," + ds);
	}

	@Test
	void listsNameWhatWasStored() {
		// The distinct tag and field names prove the list endpoints reflect what was stored.
		store(ds + "-tag", ds + "-field", "1", 3);
		assertThat(get("/api/v1/el/event/eventlog/types")).contains("\"" + ds + "\"");
		assertThat(get("/api/v1/el/event/eventlog/subtypes")).contains("\"" + ds + "-tag\"");
		assertThat(get("/api/v1/el/event/eventlog/attributeNames")).contains("\"" + ds + "-field\"");
		assertThat(get("/api/v1/el/event/eventlog/columns")).contains("\"ATTRIBUTE_NAME\"", "\"HOUR\"");
		JSONArray functions = new JSONArray(get("/api/v1/el/event/eventlog/aggregate-list?locale=en-US"));
		// For en-US there are six function groups, running from aggregation to data filtering.
		assertThat(functions.length()).isEqualTo(6);
		assertThat(functions.getJSONObject(0).getString("groupName")).isEqualTo("Aggregation function");
		assertThat(functions.getJSONObject(5).getString("groupName")).isEqualTo("Data filtering function");
	}

	@Test
	void historyListsAggregatesAndSeriesOnBothBackEnds() throws Exception {
		for (boolean influx : new boolean[] { false, true }) {
			// Both paths return an array whose first element holds totalRows and the requested
			// page of events.
			JSONObject table = history(filter("\"sortType\":\"asc\",\"pageSize\":2"), influx).getJSONObject(0);
			assertThat(table.getLong("totalRows")).isEqualTo(5);
			assertThat(values(table.getJSONArray("events"), "value")).isEqualTo("[10, 50]");

			// By field and hour: temp in the second hour gives count 1 and max 30; hum gives 50;
			// temp in the first hour gives 10, 20 and 40, so count 3, max 40 and average 70/3.
			JSONArray groups = history(filter("\"functions\":[\"count\",\"avg\",\"max\",\"last\"],"
					+ "\"groupBy\":[\"ATTRIBUTE_NAME\",\"HOUR\"]"), influx).getJSONObject(0).getJSONArray("events");
			assertThat(values(groups, "attributeName")).isEqualTo("[temp, hum, temp]");
			assertThat(values(groups, "count")).isEqualTo("[1, 1, 3]");
			assertThat(values(groups, "max")).isEqualTo("[30.0, 50.0, 40.0]");
			assertThat(values(groups, "last")).isEqualTo("[30, 50, 40]");
			assertThat(groups.getJSONObject(2).getDouble("avg")).isCloseTo(70.0 / 3, org.assertj.core.data.Offset.offset(1e-9));
			// The first group's date is the start of the second hour, at(60), written with a space
			// and no Z.
			assertThat(groups.getJSONObject(0).getString("date")).isEqualTo(at(60).replace('T', ' ').replace("Z", ""));

			JSONArray tags = history(filter("\"name\":[\"temp\"],\"functions\":[\"sum\"],\"groupBy\":[\"SUBTYPE\"],"
					+ "\"sortAttribute\":\"subtype\",\"sortType\":\"asc\""), influx).getJSONObject(0).getJSONArray("events");
			// Summing temp by tag gives a 10+20+30 = 60 and b 40.
			assertThat(values(tags, "subtype") + values(tags, "sum")).isEqualTo("[a, b][60.0, 40.0]");

			// A WIDGET query yields one series per field, with points in time order and the latest
			// value as last.
			JSONArray series = history(filter("\"queryType\":\"WIDGET\""), influx);
			assertThat(values(series, "attributeName")).isEqualTo("[hum, temp]");
			assertThat(values(series.getJSONObject(1).getJSONArray("data"), "value")).isEqualTo("[10, 20, 40, 30]");
			assertThat(series.getJSONObject(1).get("last")).isEqualTo(30);
			JSONArray hourly = history(filter("\"queryType\":\"WIDGET\",\"name\":[\"temp\"],\"functions\":[\"sum\"],"
					+ "\"groupBy\":[\"HOUR\"]"), influx);
			// Hourly temp sums: 10+20+40 = 70, then 30.
			assertThat(values(hourly.getJSONObject(0).getJSONArray("data"), "value")).isEqualTo("[70.0, 30.0]");
		}
		String params = query() + "&sortType=asc&pageSize=2";
		// Both older GET endpoints return the same first page.
		for (String url : new String[] { "/api/v1/el/event/view_history?", "/api/v1/el/event/history?" }) {
			JSONObject table = new JSONArray(get(url + params)).getJSONObject(0);
			assertThat(table.getLong("totalRows")).isEqualTo(5);
			assertThat(values(table.getJSONArray("events"), "value")).isEqualTo("[10, 50]");
		}
	}

	@Test
	void emptyHistoryIsOneEmptyResult() throws Exception {
		// Renaming ds in the filter matches a source that holds no events.
		String none = filter("").replace(ds, ds + "-none");
		assertThat(post("/api/v1/el/event/view_history_events", none)).contains("\"totalRows\":0", "\"events\":null");
		// The service path answers an empty events array, while REST gives null.
		assertThat(history(none, true).getJSONObject(0).getJSONArray("events").length()).isZero();
	}

	/** POST view_history_events (use.database=mysql here) or the historian service of "influx". */
	private JSONArray history(String json, boolean influx) throws Exception {
		if (!influx) {
			return new JSONArray(post("/api/v1/el/event/view_history_events", json));
		}
		// getEvents is called here with false as its second argument.
		return new JSONArray(MAPPER.writeValueAsString(historian.getEvents(MAPPER.readValue(json, EventHistoryFilterDTO.class), false)));
	}

	/**
	 * Output looks like List.toString, for example "[10, 50]"; a missing key prints null.
	 */
	static String values(JSONArray array, String key) {
		StringBuilder values = new StringBuilder("[");
		for (int i = 0; i < array.length(); i++) {
			values.append(i > 0 ? ", " : "").append(array.getJSONObject(i).opt(key));
		}
		return values.append(']').toString();
	}
}
