/*
 * Checks the zip downloads of historian data by unpacking them and comparing historian.csv line by
 * line. Before each test, three readings are stored: temp and hum for tag a at one time and temp
 * for tag b at the next. The tests send filters by POST, or query strings by GET, to the historian
 * and pivot download endpoints. csv() pulls out the entry and strips carriage returns, so the
 * lines can be split on "\n".
 */
package com.galrivio.dd.eventlog;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** The zip exports: historian.csv of the historian lists and of the pivot table. */
class EventLogExportTest extends EventLogTestBase {

	@BeforeEach
	void storeReadings() {
		store("a", "temp", "10", 1);
		store("a", "hum", "50", 1);
		store("b", "temp", "40", 2);
	}

	@Test
	void historianExportsHoldTheirRows() throws Exception {
		// at() yields ISO text with T and Z, whereas the CSV writes a space and no Z.
		String time = at(1).replace('T', ' ').replace("Z", "");
		String raw = csv(call(HttpMethod.POST, "/api/v1/el/download/historian_log",
				filter("\"sortType\":\"asc\",\"groupBy\":[\"SUBTYPE\",\"ATTRIBUTE_VALUE\",\"MINUTE\"]"), byte[].class).getBody());
		// The header starts with a byte order mark; the b row was stored one step later, so its
		// time differs only in the ":02:" minute.
		assertThat(raw.split("\n")).containsExactly("\ufeffData Source Name,Field Name,Tag,Value,Date/Timestamp",
				ds + ",temp,a,10," + time, ds + ",hum,a,50," + time, ds + ",temp,b,40," + time.replace(":01:", ":02:"));
		// A count grouped by field name gives hum 1 and temp 2 (the temp rows of tags a and b).
		String counted = csv(call(HttpMethod.POST, "/api/v1/el/download/historian_log",
				filter("\"functions\":[\"count\"],\"groupBy\":[\"ATTRIBUTE_NAME\"],\"sortAttribute\":\"type\",\"sortType\":\"asc\""),
				byte[].class).getBody());
		assertThat(counted.split("\n")).containsExactly("\ufeffData Source Name,Field Name,count", ds + ",hum,1", ds + ",temp,2");
		// The GET form yields the header plus three lines.
		assertThat(csv(as("admin").getForObject("/api/v1/el/download/historian_log?" + query(), byte[].class)).split("\n"))
				.hasSize(4).contains(ds + ",hum");
		assertThat(csv(as("admin").getForObject("/api/v1/el/download/historian?" + query() + "&sortType=asc", byte[].class)))
				.contains(ds + ",temp,a,10," + time);
	}

	@Test
	void pivotExportsHoldOneRowPerTimeSourceAndTag() throws Exception {
		String pivot = csv(call(HttpMethod.POST, "/api/v1/el/pivot/download/historian", filter("\"sortType\":\"asc\""),
				byte[].class).getBody());
		// The pivot export has no byte order mark; an empty Note, and hum missing for tag b, are
		// both written as a single space.
		assertThat(pivot.split("\n")).containsExactly("Date/Timestamp,Data Source Name,Tag,Note,hum,temp",
				t0.plusMinutes(1) + "," + ds + ",a, ,50,10", t0.plusMinutes(2) + "," + ds + ",b, , ,40");
		String old = csv(as("admin").getForObject("/api/v1/el/pivot/download/historian?" + query() + "&sortType=asc",
				byte[].class));
		// The header plus the two pivot rows.
		assertThat(old.split("\n")).hasSize(3);
	}

	/** historian.csv of a zip export. */
	static String csv(byte[] zip) throws Exception {
		// readAllBytes reads only the current entry, so other entries never mix into the text.
		try (ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry = entries.getNextEntry(); entry != null; entry = entries.getNextEntry()) {
				if (entry.getName().equals("historian.csv")) {
					return new String(entries.readAllBytes(), StandardCharsets.UTF_8).replace("\r", "");
				}
			}
		}
		// A zip without that entry fails the test.
		throw new AssertionError("no historian.csv");
	}
}
