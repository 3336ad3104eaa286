// Replacement for the maker's event-log library: the relational event store both back-ends share.
package com.galrivio.bip.components.el.repository;

import com.galrivio.bip.components.el.dao.entity.ApELEventsEntity;
import com.galrivio.bip.components.el.objects.ApELEvent;
import com.galrivio.bip.components.el.objects.SortAttribute;
import com.galrivio.bip.components.el.objects.SortType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Repository;

/**
 * Events live in ap_el_events of the event-log database (bean elDataSource); data source (type),
 * tag (subtype) and field (attribute_name) are ids into ap_el_event_type, ap_el_event_subtype and
 * ap_el_attribute_name. Buckets and their retention live in ap_el_bucket. Times are UTC, stored
 * to the millisecond. The tables are created at start.
 */
@Repository
public class ApELEventStore {

	private static final Logger log = LoggerFactory.getLogger(ApELEventStore.class);

	public static final String TYPE_TABLE = "ap_el_event_type";
	public static final String SUBTYPE_TABLE = "ap_el_event_subtype";
	public static final String ATTRIBUTE_TABLE = "ap_el_attribute_name";
	public static final String EVENT_TABLE = "ap_el_events";
	public static final String BUCKET_TABLE = "ap_el_bucket";

	private static final DateTimeFormatter OUT_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

	private static final String[] DDL = {
			"CREATE TABLE IF NOT EXISTS " + TYPE_TABLE + " (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(255) NOT NULL)",
			"CREATE INDEX IF NOT EXISTS " + TYPE_TABLE + "_name ON " + TYPE_TABLE + " (name)",
			"CREATE TABLE IF NOT EXISTS " + SUBTYPE_TABLE + " (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(255) NOT NULL)",
			"CREATE INDEX IF NOT EXISTS " + SUBTYPE_TABLE + "_name ON " + SUBTYPE_TABLE + " (name)",
			"CREATE TABLE IF NOT EXISTS " + ATTRIBUTE_TABLE + " (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(255) NOT NULL)",
			"CREATE INDEX IF NOT EXISTS " + ATTRIBUTE_TABLE + "_name ON " + ATTRIBUTE_TABLE + " (name)",
			"CREATE TABLE IF NOT EXISTS " + EVENT_TABLE + " (id BIGINT AUTO_INCREMENT PRIMARY KEY,"
					+ " event_time DATETIME(3) NOT NULL, type BIGINT NOT NULL, subtype BIGINT, attribute_name BIGINT,"
					+ " attribute_value LONGTEXT, attribute_datatype VARCHAR(64), type_info VARCHAR(1024),"
					+ " subtype_info LONGTEXT, reference_id VARCHAR(255), reference_type VARCHAR(255),"
					+ " log_level VARCHAR(16), bucket_name VARCHAR(255) NOT NULL)",
			"CREATE INDEX IF NOT EXISTS ap_el_events_time ON " + EVENT_TABLE + " (event_time)",
			"CREATE INDEX IF NOT EXISTS ap_el_events_key ON " + EVENT_TABLE + " (type, attribute_name, event_time)",
			"CREATE INDEX IF NOT EXISTS ap_el_events_subtype ON " + EVENT_TABLE + " (subtype)",
			"CREATE INDEX IF NOT EXISTS ap_el_events_attribute ON " + EVENT_TABLE + " (attribute_name)",
			"CREATE TABLE IF NOT EXISTS " + BUCKET_TABLE
					+ " (name VARCHAR(255) NOT NULL PRIMARY KEY, retention_days INT)" };

	private static final String SELECT = "SELECT e.id, e.event_time, tp.name AS type_name, sub.name AS subtype_name,"
			+ " attr.name AS attribute, e.attribute_value, e.attribute_datatype, e.type_info, e.subtype_info,"
			+ " e.reference_id, e.reference_type, e.log_level, e.bucket_name";
	private static final String FROM = " FROM " + EVENT_TABLE + " e JOIN " + TYPE_TABLE + " tp ON tp.id = e.type"
			+ " LEFT JOIN " + SUBTYPE_TABLE + " sub ON sub.id = e.subtype"
			+ " LEFT JOIN " + ATTRIBUTE_TABLE + " attr ON attr.id = e.attribute_name";

	private static final RowMapper<ApELEventsEntity> ROW_MAPPER = (rs, rowNum) -> {
		ApELEventsEntity entity = new ApELEventsEntity();
		entity.setId(rs.getLong("id"));
		entity.setEventTime(rs.getObject("event_time", LocalDateTime.class));
		entity.setType(rs.getString("type_name"));
		entity.setSubtype(rs.getString("subtype_name"));
		entity.setAttributeName(rs.getString("attribute"));
		entity.setAttributeValue(rs.getString("attribute_value"));
		entity.setAttributeDatatype(rs.getString("attribute_datatype"));
		entity.setTypeInfo(rs.getString("type_info"));
		entity.setSubtypeInfo(rs.getString("subtype_info"));
		entity.setReferenceId(rs.getString("reference_id"));
		entity.setReferenceType(rs.getString("reference_type"));
		entity.setLogLevel(rs.getString("log_level"));
		entity.setBucketName(rs.getString("bucket_name"));
		return entity;
	};

	private final NamedParameterJdbcTemplate jdbc;
	private final Map<String, Map<String, Long>> nameIds = new ConcurrentHashMap<>();
	private final Set<String> knownBuckets = ConcurrentHashMap.newKeySet();

	@Value("${influxdb.bucket:Historian}")
	private String defaultBucket;

	@Value("${event-logging.partitioning.data-retention-days:60}")
	private long defaultRetentionDays;

	public ApELEventStore(@Qualifier("elDataSource") DataSource elDataSource) {
		this.jdbc = new NamedParameterJdbcTemplate(elDataSource);
	}

	@PostConstruct
	public void createTables() {
		for (String statement : DDL) {
			jdbc.getJdbcOperations().execute(statement);
		}
		ensureBucket(defaultBucket);
		log.info("Event-log tables ready, default bucket {}", defaultBucket);
	}

	public String getDefaultBucket() {
		return defaultBucket;
	}

	/**
	 * Stores the event. An event of the same bucket, data source, tag, field and time replaces the
	 * stored one: value replaced, data type, note and the other texts kept where the new event
	 * carries none. A blank bucket becomes the default bucket, a missing time now (UTC).
	 */
	public synchronized void publish(ApELEvent event) {
		if (event == null || StringUtils.isBlank(event.getType())) {
			throw new IllegalArgumentException("An event needs a type (data source name)");
		}
		String bucket = StringUtils.isBlank(event.getBucketName()) ? defaultBucket : event.getBucketName();
		LocalDateTime time = (event.getTime() != null ? event.getTime() : LocalDateTime.now(ZoneOffset.UTC))
				.truncatedTo(ChronoUnit.MILLIS);
		long typeId = nameId(TYPE_TABLE, event.getType());
		Long subtypeId = StringUtils.isEmpty(event.getSubtype()) ? null : nameId(SUBTYPE_TABLE, event.getSubtype());
		Long attributeId = StringUtils.isEmpty(event.getAttributeName()) ? null
				: nameId(ATTRIBUTE_TABLE, event.getAttributeName());
		String logLevel = event.getLogLevel() != null ? event.getLogLevel().name() : null;
		ensureBucket(bucket);

		MapSqlParameterSource params = new MapSqlParameterSource().addValue("value", event.getAttributeValue())
				.addValue("datatype", event.getAttributeDatatype()).addValue("subtypeInfo", event.getSubtypeInfo())
				.addValue("typeInfo", event.getTypeInfo()).addValue("referenceId", event.getReferenceId())
				.addValue("referenceType", event.getReferenceType()).addValue("logLevel", logLevel)
				.addValue("bucket", bucket).addValue("type", typeId).addValue("time", time)
				.addValue("subtype", subtypeId).addValue("attribute", attributeId);
		int updated = jdbc.update("UPDATE " + EVENT_TABLE + " SET attribute_value = :value,"
				+ " attribute_datatype = COALESCE(:datatype, attribute_datatype),"
				+ " subtype_info = COALESCE(:subtypeInfo, subtype_info),"
				+ " type_info = COALESCE(:typeInfo, type_info),"
				+ " reference_id = COALESCE(:referenceId, reference_id),"
				+ " reference_type = COALESCE(:referenceType, reference_type),"
				+ " log_level = COALESCE(:logLevel, log_level)"
				+ " WHERE bucket_name = :bucket AND type = :type AND event_time = :time"
				+ (subtypeId == null ? " AND subtype IS NULL" : " AND subtype = :subtype")
				+ (attributeId == null ? " AND attribute_name IS NULL" : " AND attribute_name = :attribute"), params);
		if (updated == 0) {
			jdbc.update("INSERT INTO " + EVENT_TABLE + " (event_time, type, subtype, attribute_name, attribute_value,"
					+ " attribute_datatype, type_info, subtype_info, reference_id, reference_type, log_level, bucket_name)"
					+ " VALUES (:time, :type, :subtype, :attribute, :value, :datatype, :typeInfo, :subtypeInfo,"
					+ " :referenceId, :referenceType, :logLevel, :bucket)", params);
		}
	}

	/** Id of a name in a lookup table, inserting the name when it is new. */
	private long nameId(String table, String name) {
		Map<String, Long> ids = nameIds.computeIfAbsent(table, t -> new ConcurrentHashMap<>());
		Long id = ids.get(name);
		if (id == null) {
			// Compared in Java: a case-insensitive collation (MariaDB's default) must not merge "Temp"
			// with "temp".
			id = jdbc.getJdbcOperations().query("SELECT id, name FROM " + table + " WHERE name = ? ORDER BY id",
					(ResultSet rs) -> {
						while (rs.next()) {
							if (name.equals(rs.getString(2))) {
								return rs.getLong(1);
							}
						}
						return null;
					}, name);
			if (id == null) {
				KeyHolder keyHolder = new GeneratedKeyHolder();
				jdbc.getJdbcOperations().update(connection -> {
					PreparedStatement statement = connection.prepareStatement(
							"INSERT INTO " + table + " (name) VALUES (?)", Statement.RETURN_GENERATED_KEYS);
					statement.setString(1, name);
					return statement;
				}, keyHolder);
				id = keyHolder.getKeyAs(Number.class).longValue();
			}
			ids.put(name, id);
		}
		return id;
	}

	/** Events matching the query, in its order, paged when it has a limit. */
	public List<ApELEventsEntity> find(EventQuery query) {
		MapSqlParameterSource params = new MapSqlParameterSource();
		StringBuilder sql = new StringBuilder(SELECT).append(FROM).append(where(query, params));
		String direction = query.sortType == SortType.asc ? " ASC" : " DESC";
		if (query.sortAttribute == SortAttribute.type) {
			sql.append(" ORDER BY tp.name").append(direction).append(',');
		} else if (query.sortAttribute == SortAttribute.subtype) {
			sql.append(" ORDER BY sub.name").append(direction).append(',');
		} else {
			sql.append(" ORDER BY");
		}
		sql.append(" e.event_time").append(direction).append(", e.id").append(direction);
		if (query.limit != null) {
			sql.append(" LIMIT :limit OFFSET :offset");
			params.addValue("limit", query.limit).addValue("offset", query.offset);
		}
		return jdbc.query(sql.toString(), params, ROW_MAPPER);
	}

	public long count(EventQuery query) {
		MapSqlParameterSource params = new MapSqlParameterSource();
		Long count = jdbc.queryForObject("SELECT COUNT(*)" + FROM + where(query, params), params, Long.class);
		return count == null ? 0 : count;
	}

	/** Deletes the matching events (sort and page ignored); answers how many. */
	public int delete(EventQuery query) {
		MapSqlParameterSource params = new MapSqlParameterSource();
		return jdbc.update("DELETE FROM " + EVENT_TABLE + " WHERE id IN (SELECT e.id" + FROM + where(query, params)
				+ ")", params);
	}

	private static String where(EventQuery query, MapSqlParameterSource params) {
		StringBuilder where = new StringBuilder(" WHERE 1 = 1");
		if (query.start != null) {
			where.append(" AND e.event_time >= :start");
			params.addValue("start", query.start);
		}
		if (query.end != null) {
			where.append(" AND e.event_time <= :end");
			params.addValue("end", query.end);
		}
		if (query.before != null) {
			where.append(" AND e.event_time < :before");
			params.addValue("before", query.before);
		}
		if (isNotEmpty(query.types)) {
			where.append(" AND tp.name IN (:types)");
			params.addValue("types", query.types);
		}
		if (isNotEmpty(query.subtypes)) {
			where.append(" AND sub.name IN (:subtypes)");
			params.addValue("subtypes", query.subtypes);
		}
		if (isNotEmpty(query.names)) {
			where.append(" AND attr.name IN (:names)");
			params.addValue("names", query.names);
		}
		if (StringUtils.isNotBlank(query.bucket)) {
			where.append(" AND e.bucket_name = :bucket");
			params.addValue("bucket", query.bucket);
		}
		return where.toString();
	}

	private static boolean isNotEmpty(Collection<?> values) {
		return values != null && !values.isEmpty();
	}

	/** Names of a lookup table that are used by at least one event, sorted. */
	public List<String> usedNames(String table) {
		String column = TYPE_TABLE.equals(table) ? "type" : SUBTYPE_TABLE.equals(table) ? "subtype" : "attribute_name";
		return jdbc.getJdbcOperations().queryForList("SELECT n.name FROM " + table + " n WHERE EXISTS (SELECT 1 FROM "
				+ EVENT_TABLE + " e WHERE e." + column + " = n.id) ORDER BY n.name", String.class);
	}

	/** Distinct tags of a data source in a bucket, sorted. */
	public List<String> tags(String type, String bucket) {
		return jdbc.getJdbcOperations().queryForList("SELECT DISTINCT sub.name FROM " + EVENT_TABLE + " e JOIN "
				+ TYPE_TABLE + " tp ON tp.id = e.type JOIN " + SUBTYPE_TABLE + " sub ON sub.id = e.subtype"
				+ " WHERE tp.name = ? AND e.bucket_name = ? ORDER BY sub.name", String.class, type, bucket);
	}

	/** Distinct (type, tag, field, data type) rows of the given buckets. */
	public List<String[]> sourceShapes(List<String> buckets) {
		return jdbc.query("SELECT DISTINCT tp.name AS type_name, sub.name AS subtype_name, attr.name AS attribute,"
				+ " e.attribute_datatype" + FROM + " WHERE e.bucket_name IN (:buckets)",
				new MapSqlParameterSource("buckets", buckets),
				(rs, rowNum) -> new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) });
	}

	/** Per bucket: number of events, first and last event time. */
	public List<Object[]> bucketFigures() {
		return jdbc.getJdbcOperations().query("SELECT bucket_name, COUNT(*), MIN(event_time), MAX(event_time) FROM "
				+ EVENT_TABLE + " GROUP BY bucket_name ORDER BY bucket_name", (ResultSet rs, int rowNum) -> new Object[] {
						rs.getString(1), rs.getLong(2), rs.getObject(3, LocalDateTime.class),
						rs.getObject(4, LocalDateTime.class) });
	}

	public List<String> bucketNames() {
		return jdbc.getJdbcOperations().queryForList("SELECT name FROM " + BUCKET_TABLE + " ORDER BY name",
				String.class);
	}

	/** Registers a bucket (with the default retention) unless it exists. */
	public void ensureBucket(String bucket) {
		if (!knownBuckets.contains(bucket)) {
			jdbc.getJdbcOperations().update("INSERT IGNORE INTO " + BUCKET_TABLE + " (name, retention_days) VALUES (?, NULL)",
					bucket);
			knownBuckets.add(bucket);
		}
	}

	/** Retention of a bucket in days; the configured default when none is set. */
	public long retentionDays(String bucket) {
		List<Integer> days = jdbc.getJdbcOperations()
				.queryForList("SELECT retention_days FROM " + BUCKET_TABLE + " WHERE name = ?", Integer.class, bucket);
		return days.isEmpty() || days.get(0) == null ? defaultRetentionDays : days.get(0);
	}

	/** Sets the retention of a bucket and deletes its events older than that; answers the days set. */
	public long setRetentionDays(String bucket, long days) {
		ensureBucket(bucket);
		jdbc.getJdbcOperations().update("UPDATE " + BUCKET_TABLE + " SET retention_days = ? WHERE name = ?", days,
				bucket);
		EventQuery expired = new EventQuery();
		expired.bucket = bucket;
		expired.before = LocalDateTime.now(ZoneOffset.UTC).minusDays(days);
		int deleted = delete(expired);
		log.info("Retention of bucket {} set to {} days, {} older events deleted", bucket, days, deleted);
		return days;
	}

	/**
	 * Deletes the events up to the end of an expired day (UTC), except in buckets whose own
	 * retention still keeps that day; then applies each bucket's own retention. Answers how many.
	 */
	public int deleteExpired(LocalDate day) {
		long age = ChronoUnit.DAYS.between(day, LocalDate.now(ZoneOffset.UTC));
		int deleted = jdbc.getJdbcOperations().update("DELETE FROM " + EVENT_TABLE + " WHERE event_time < ?"
				+ " AND bucket_name NOT IN (SELECT name FROM " + BUCKET_TABLE
				+ " WHERE retention_days IS NOT NULL AND retention_days > ?)", day.plusDays(1).atStartOfDay(), age);
		List<Map<String, Object>> retentions = jdbc.getJdbcOperations()
				.queryForList("SELECT name, retention_days FROM " + BUCKET_TABLE + " WHERE retention_days IS NOT NULL");
		for (Map<String, Object> bucket : retentions) {
			EventQuery expired = new EventQuery();
			expired.bucket = (String) bucket.get("name");
			expired.before = LocalDateTime.now(ZoneOffset.UTC).minusDays(((Number) bucket.get("retention_days")).longValue());
			deleted += delete(expired);
		}
		return deleted;
	}

	/**
	 * UTC time of an ISO-8601 text: date-time with or without seconds, fraction and offset (a text
	 * without offset is taken as UTC), a date, or epoch milliseconds. Null for a blank text.
	 */
	public static LocalDateTime parseTime(String text) {
		if (StringUtils.isBlank(text)) {
			return null;
		}
		String value = text.trim();
		try {
			if (value.matches("\\d{9,}")) {
				return LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(value)), ZoneOffset.UTC);
			}
			if (value.length() == 10) {
				return LocalDate.parse(value).atStartOfDay();
			}
			TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parseBest(value.replace(' ', 'T'),
					ZonedDateTime::from, LocalDateTime::from);
			if (parsed instanceof ZonedDateTime) {
				return ((ZonedDateTime) parsed).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
			}
			return (LocalDateTime) parsed;
		} catch (DateTimeParseException | NumberFormatException e) {
			throw new IllegalArgumentException("Invalid date: " + text, e);
		}
	}

	/** "yyyy-MM-dd HH:mm:ss.SSS", or null. */
	public static String format(LocalDateTime time) {
		return time == null ? null : time.format(OUT_FORMAT);
	}

	/** Criteria of a store query; null or empty members select all. */
	public static class EventQuery {
		public LocalDateTime start;
		public LocalDateTime end;
		public LocalDateTime before;
		public List<String> types;
		public List<String> subtypes;
		public List<String> names;
		public String bucket;
		public SortAttribute sortAttribute = SortAttribute.date;
		public SortType sortType = SortType.desc;
		public Integer limit;
		public int offset;
	}
}
