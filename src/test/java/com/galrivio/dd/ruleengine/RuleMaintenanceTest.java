/*
 * Calls the rule engine's maintenance entry points directly and checks their effect through JDBC
 * on the tables. Most tests insert their own rows under keys derived from System.nanoTime, call
 * one method, and remove those rows in finally. The partition test is the exception: it rebuilds
 * the partition layout of two tables and leaves what init produced. Rule-request validation uses
 * in-memory DTOs only and touches no table.
 */
package com.galrivio.dd.ruleengine;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowable;

import com.galrivio.ap.components.loginmodule.service.IApLoginGroupService;
import com.galrivio.ap.components.ruleEngine.cache.IRuleCache;
import com.galrivio.ap.components.ruleEngine.dto.AttributeValuesDTO;
import com.galrivio.ap.components.ruleEngine.dto.RuleRequestDTO;
import com.galrivio.ap.global.model.IRuleEnginePostProcessor;
import com.galrivio.dd.ApplicationTestBase;
import com.galrivio.dd.ruleengine.starter.ApplicationStarter;
import com.galrivio.dd.ruleengine.validator.CommonUtils;
import com.galrivio.dd.ruleengine.validator.RuleValidator;
import com.galrivio.dd.scheduled.DataCleanupTask;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The rule engine's upkeep: purge of processed action events, hourly partitions, event-log expiry,
 * rules losing a deleted group, and the validation of rule requests.
 */
class RuleMaintenanceTest extends ApplicationTestBase {

	@Autowired
	@Qualifier("ruleEngineComponentDataSource")
	private DataSource ruleEngineDataSource;

	/**
	 * A separate database holding ap_el_events, used only by the event-log test.
	 */
	@Autowired
	@Qualifier("elDataSource")
	private DataSource elDataSource;

	/**
	 * Schema name of the rule-engine tables, needed in ALTER TABLE and in the information_schema
	 * query.
	 */
	@Value("${ruleEngineModuleComponent.database.ruleEngineKeySpace}")
	private String ruleEngineSchema;

	@Autowired
	private IRuleCache ruleCache;

	@Autowired
	private RuleValidator ruleValidator;

	@Autowired
	private ApplicationStarter applicationStarter;

	@Autowired
	private DataCleanupTask dataCleanupTask;

	@Autowired
	private IRuleEnginePostProcessor ruleEnginePostProcessor;

	@Autowired
	private IApLoginGroupService groupService;

	private RuleTables tables;

	@BeforeEach
	void tables() {
		tables = new RuleTables(ruleEngineDataSource, ruleCache);
	}

	@Test
	void processedActionEventsArePurged() {
		// -1 minus nanoTime modulo one billion; for example a remainder of 42 gives -43, an id
		// that real rules are unlikely to have.
		int rule = -1 - (int) (System.nanoTime() % 1_000_000_000);
		try {
			// One processed and one new event for the same rule, so the purge has to tell them
			// apart by status.
			for (String status : new String[] { "PROCESSED", "NEW" }) {
				tables.jdbc.update("INSERT INTO action_event(captureTime, id, partitionKey, action_status, ruleId)"
						+ " VALUES (NOW(6), ?, 1, ?, ?)", UUID.randomUUID().toString(), status, rule);
			}
			ruleValidator.removeProcessedEvents();
			assertThat(tables.jdbc.queryForList("SELECT action_status FROM action_event WHERE ruleId = ?",
					String.class, rule)).containsExactly("NEW");
		} finally {
			tables.jdbc.update("DELETE FROM action_event WHERE ruleId = ?", rule);
		}
	}

	/**
	 * From an old and a recent partition, the start adds the current hour's (UTC) and drops those
	 * past the 720 hours kept.
	 */
	@Test
	void startupPartitionsTheHourlyTables() {
		Instant now = Instant.now();
		// Keys come from CommonUtils for whole hours; the key 800 hours back lies past the
		// retention, and the key 3 hours back lies within it.
		int expired = CommonUtils.generateHourlyPartitionKey(now.minus(Duration.ofHours(800)));
		int recent = CommonUtils.generateHourlyPartitionKey(now.minus(Duration.ofHours(3)));
		String[] tableNames = { "intermediate_data", "last_message_sent_log" };
		for (String table : tableNames) {
			// Replaces each table's partitioning with exactly two partitions named P plus the key,
			// each bounded above by key + 1, so every partition present before init is known.
			tables.jdbc.execute(String.format("ALTER TABLE `%s`.`%s` PARTITION BY RANGE (partition_key)"
					+ " (PARTITION P%d VALUES LESS THAN (%d), PARTITION P%d VALUES LESS THAN (%d))",
					ruleEngineSchema, table, expired, expired + 1, recent, recent + 1));
		}
		// Runs the start-up work again on the running context.
		applicationStarter.init();
		int current = CommonUtils.generateHourlyPartitionKey(now.plus(Duration.ofMinutes(5)));
		for (String table : tableNames) {
			// Partition names in ordinal order: the expired one must be gone, the recent one kept
			// and a new one added after it.
			assertThat(tables.jdbc.queryForList("SELECT PARTITION_NAME FROM information_schema.partitions"
					+ " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND PARTITION_NAME IS NOT NULL"
					+ " ORDER BY PARTITION_ORDINAL_POSITION", String.class, ruleEngineSchema, table))
					.as(table).containsExactly("P" + recent, "P" + current);
		}
	}

	@Test
	void eventLogDaysPastTheRetentionAreDeleted() {
		JdbcTemplate el = new JdbcTemplate(elDataSource);
		String bucket = "t" + System.nanoTime();
		try {
			// Rows 62 and 58 days old, each storing its age as the attribute value, so the one
			// that survives can be identified.
			for (int daysAgo : new int[] { 62, 58 }) {
				el.update("INSERT INTO ap_el_events(event_time, type, bucket_name, attribute_value) VALUES (?, 0, ?, ?)",
						LocalDateTime.now().minusDays(daysAgo), bucket, String.valueOf(daysAgo));
			}
			// Only the 58-day row is left, so rows are removed by their age.
			dataCleanupTask.deleteExpiredPartition();
			assertThat(el.queryForList("SELECT attribute_value FROM ap_el_events WHERE bucket_name = ?", String.class,
					bucket)).containsExactly("58");
		} finally {
			el.update("DELETE FROM ap_el_events WHERE bucket_name = ?", bucket);
		}
	}

	@Test
	void aDeletedGroupLeavesEveryRuleAndARuleWithoutGroupIsDeleted() {
		// Group ids built from nanoTime offset by a million, with other directly after group.
		long group = 1_000_000 + System.nanoTime() % 1_000_000;
		long other = group + 1;
		try {
			// groups is stored as a comma-separated list; this rule names both groups and holds a
			// recipient value for each.
			int shared = tables.rule(group + "," + other);
			tables.value(shared, "recipientKey", "deleted group", (int) group);
			tables.value(shared, "recipientKey", "other group", (int) other);
			// This rule names only the group about to be deleted.
			int alone = tables.rule(String.valueOf(group));
			tables.value(alone, "recipientKey", "deleted group", (int) group);

			// Reports the group as deleted, passing its id and its name.
			ruleEnginePostProcessor.ruleProcessor(group, "deleted group");

			// The deleted id leaves the list while the other stays, only the other group's
			// recipient value survives, and the rule that named only the deleted group is removed
			// entirely.
			assertThat(tables.jdbc.queryForObject("SELECT `groups` FROM rule_entity WHERE id = ?", String.class, shared))
					.isEqualTo(String.valueOf(other));
			assertThat(tables.jdbc.queryForList("SELECT attributeValuesId FROM attribute_values WHERE ruleId = ?",
					Integer.class, shared)).containsExactly((int) other);
			assertThat(tables.jdbc.queryForObject("SELECT COUNT(*) FROM rule_entity WHERE id = ?", Integer.class, alone))
					.isZero();
		} finally {
			tables.dropAll();
		}
	}

	@Test
	void ruleRequestsAreRefusedWithTheRefusingLicenceOrAnUnknownRecipient() {
		// A group that really exists serves as recipient, so the failures in the loop come from
		// the notification type and not from the group.
		int group = groupService.getGroupsWithSuperAdmin().get(0).getId().intValue();
		for (String type : new String[] { "smsKey", "emailKey", "bothKey" }) {
			assertThat(catchThrowable(() -> ruleValidator.validateRuleRequestDTO(request(group, type))))
					.as(type).hasMessage("NOTIFICATION_TYPE_DISABLED_ERROR");
		}
		// No group has the id Integer.MAX_VALUE, so the recipient lookup fails with
		// userGrpNotFound.
		assertThat(catchThrowable(() -> ruleValidator.validateRuleRequestDTO(request(Integer.MAX_VALUE, "emailKey"))))
				.hasMessage("userGrpNotFound");
		RuleRequestDTO noRecipient = request(group, "emailKey");
		// Removing the first attribute drops recipientKey and leaves only the notification type.
		noRecipient.getAttributes().remove(0);
		assertThat(catchThrowable(() -> ruleValidator.validateRuleRequestDTO(noRecipient)))
				.hasMessage("groupAttributeNotPresentKey");
	}

	/**
	 * Builds the smallest request the checks read: a recipient group id and a notification type.
	 */
	private static RuleRequestDTO request(int recipient, String notificationType) {
		List<AttributeValuesDTO> attributes = new ArrayList<>();
		attributes.add(attribute("recipientKey", "recipient", recipient));
		attributes.add(attribute("notificationTypeKey", notificationType, null));
		RuleRequestDTO request = new RuleRequestDTO();
		request.setAttributes(attributes);
		return request;
	}

	private static AttributeValuesDTO attribute(String key, String value, Integer id) {
		AttributeValuesDTO attribute = new AttributeValuesDTO();
		attribute.setAttributeKey(key);
		attribute.setValues(List.of(value));
		// Only the recipient carries an id; the notification type's id list is null.
		attribute.setValuesId(id == null ? null : List.of(id));
		return attribute;
	}
}
