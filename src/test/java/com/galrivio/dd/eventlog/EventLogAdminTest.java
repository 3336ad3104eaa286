/*
 * Checks event log administration over REST, backed by the elDataSource database: per-bucket
 * retention, deleting history by bucket or by measurement and time range, the back end in use, ETL
 * figures, the DataCleanupTask partition jobs, and refusal of the push endpoints. Events are
 * written under the test's ds name with the base class's store helpers, at ages measured from one
 * UTC instant. The retention test cleans up its own bucket by deleting its history and then its
 * ap_el_bucket row through JdbcTemplate.
 */
package com.galrivio.dd.eventlog;

import static org.assertj.core.api.Assertions.assertThat;

import com.galrivio.dd.scheduled.DataCleanupTask;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

import javax.sql.DataSource;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

/** Retention, buckets, deleting history, the back-end setting, ETL figures, the cleanup task, the push gate. */
class EventLogAdminTest extends EventLogTestBase {

	@Autowired
	@Qualifier("elDataSource")
	private DataSource elDataSource;

	@Autowired
	private DataCleanupTask cleanupTask;

	/**
	 * Fixed once per test instance, so ages such as minusDays(10) and minusDays(1) measure from
	 * the same instant.
	 */
	private final LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);

	@Test
	void retentionOfABucketDeletesOlderEvents() {
		// Stored in bucket ds at ten days and one day old; a 5-day retention leaves only the newer
		// one, which is why eventsPerBucket shows 1.
		store(ds, "a", "temp", "1", now.minusDays(10));
		store(ds, "a", "temp", "2", now.minusDays(1));
		try {
			// The day count is appended to this URL per call.
			String url = "/api/v1/el/event/eventlog/set-data-retention?bucketName=" + ds + "&retention-days=";
			ResponseEntity<String> set = call(HttpMethod.PUT, url + 5, null, String.class);
			assertThat(set.getStatusCode()).isEqualTo(HttpStatus.OK);
			assertThat(set.getBody()).contains("Data retention set to 5 days.");
			assertThat(new JSONObject(get("/api/v1/el/event/eventlog/get-data-retention?bucketName=" + ds)).getLong("data"))
					.isEqualTo(5);
			assertThat(get("/api/v1/el/buckets")).contains("\"" + ds + "\"");
			assertThat(new JSONObject(get("/api/etl-stats")).getJSONObject("eventsPerBucket").getLong(ds)).isEqualTo(1);
			// A retention of zero days is rejected with a non-2xx status.
			assertThat(call(HttpMethod.PUT, url + 0, null, String.class).getStatusCode().is2xxSuccessful()).isFalse();
		} finally {
			// History goes first, then the bucket row itself.
			call(HttpMethod.DELETE, "/api/v1/el/deletehistorian", "[{\"bucketName\":\"" + ds + "\"}]", String.class);
			new JdbcTemplate(elDataSource).update("DELETE FROM ap_el_bucket WHERE name = ?", ds);
		}
	}

	@Test
	void historyIsDeletedBySourceAndTimeRange() {
		// Two readings fall inside at(0)–at(30) and one at 61 lies outside, so the delete reports
		// 2 and one row remains.
		store("a", "temp", "1", 1);
		store("a", "temp", "2", 2);
		store("a", "temp", "3", 61);
		String deleted = call(HttpMethod.DELETE, "/api/v1/el/deletehistorian", "[{\"bucketName\":\"Historian\","
				+ "\"measurement\":\"" + ds + "\",\"startDate\":\"" + at(0) + "\",\"endDate\":\"" + at(30) + "\"}]",
				String.class).getBody();
		assertThat(new JSONObject(deleted).getString("Historian/" + ds)).isEqualTo("Deleted 2 events");
		assertThat(new JSONObject(get("/api/v1/el/event/eventlog?type=" + ds)).getLong("totalRows")).isEqualTo(1);
		// This setup answers mysql as the back end, and the ETL status is NOT_REQUIRED.
		assertThat(get("/api/v1/el/database")).isEqualTo("{\"database\":\"mysql\"}");
		assertThat(new JSONObject(get("/api/etl-stats")).getString("status"))
				.isEqualTo("NOT_REQUIRED");
	}

	@Test
	void cleanupTaskDropsTheExpiredDays() {
		// Without a bucket, a 61-day-old and a 59-day-old reading; after both jobs only "2"
		// remains, so the cut-off lies between those ages.
		store(null, "a", "temp", "1", now.minusDays(61));
		store(null, "a", "temp", "2", now.minusDays(59));
		cleanupTask.createDailyPartition();
		cleanupTask.deleteExpiredPartition();
		JSONObject left = new JSONObject(get("/api/v1/el/event/eventlog?type=" + ds));
		assertThat(left.getLong("totalRows")).isEqualTo(1);
		assertThat(left.getJSONArray("data").getJSONObject(0).getString("attributeValue")).isEqualTo("2");
	}

	@Test
	void pushEndpointsAreRefusedByTheLicence() {
		// Both push forms, named fields and a raw body, answer 403.
		assertThat(call(HttpMethod.POST, "/ds-event", "{\"dataSourceName\":\"" + ds + "\",\"attributeName\":\"temp\","
				+ "\"attributeValue\":\"1\"}", String.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
		assertThat(call(HttpMethod.POST, "/ds-event-body?dsName=" + ds, "{\"temp\":1}", String.class).getStatusCode())
				.isEqualTo(HttpStatus.FORBIDDEN);
	}
}
