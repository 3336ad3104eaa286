/*
 * Writes rule, attribute-value and level rows with plain JDBC and records the rule and level ids
 * it creates, so that dropAll deletes exactly those. sourceRule builds a complete rule from rule
 * plus one value call per attribute. It then refreshes the rule cache so the engine loads the
 * rule, and dropAll refreshes the cache again after its deletes. The lists are never cleared, so
 * each test builds a new instance.
 */
package com.galrivio.dd.ruleengine;

import com.galrivio.ap.components.ruleEngine.cache.IRuleCache;
import com.galrivio.ap.components.ruleEngine.constant.RuleConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Puts rules into the rule-engine tables by SQL, as the library's own rule API would, refreshes the
 * rule cache as the library does after a save, and removes every row it made.
 */
class RuleTables {

	/**
	 * Package-visible so tests can query and change the rule tables directly.
	 */
	final JdbcTemplate jdbc;

	private final IRuleCache ruleCache;

	/**
	 * Rule ids created here, read back by dropAll.
	 */
	private final List<Integer> rules = new ArrayList<>();

	private final List<Integer> levels = new ArrayList<>();

	RuleTables(DataSource ruleEngineDataSource, IRuleCache ruleCache) {
		this.jdbc = new JdbcTemplate(ruleEngineDataSource);
		this.ruleCache = ruleCache;
	}

	/** A rule of the dashboard's event for these groups; its id is above 127. */
	int rule(String groups) {
		// 200 above the current highest id, so an empty table gives 200, beyond 127, and no
		// existing id is reused.
		int id = jdbc.queryForObject("SELECT COALESCE(MAX(id), 0) + 200 FROM rule_entity", Integer.class);
		jdbc.update("INSERT INTO rule_entity(id, eventId, frequencyId, `groups`, systemIds) VALUES (?, ?, 1, ?, '1')",
				id, RuleConstants.DD_EVENT_ID, groups);
		rules.add(id);
		return id;
	}

	void value(int rule, String key, String text, Integer id) {
		// Creates the attribute key only when it is absent, so rules using the same key share one
		// attribute row.
		jdbc.update("INSERT INTO attribute(attributeKey) SELECT ? FROM DUAL"
				+ " WHERE NOT EXISTS (SELECT 1 FROM attribute WHERE attributeKey = ?)", key, key);
		// MIN(id) selects a single attribute row for the key; the value row links the text, the
		// optional id and the rule.
		jdbc.update("INSERT INTO attribute_values(attributeValue, attributeValuesId, attributeId, ruleId)"
				+ " SELECT ?, ?, MIN(id), ? FROM attribute WHERE attributeKey = ?", text, id, rule, key);
	}

	/** A rule on one field of a data source, mailing ops@example.test, its level "System" unless given. */
	int sourceRule(String source, String field, String query, boolean enabled, boolean alertOnData, Integer level) {
		// Every source rule belongs to group 1.
		int rule = rule("1");
		value(rule, "ruleName", source + "_" + rule, null);
		// systemKey holds the source name with id 1.
		value(rule, "systemKey", source, 1);
		value(rule, "fieldName", source + "." + field, null);
		value(rule, "queries", query, null);
		value(rule, "alertOnData", String.valueOf(alertOnData), null);
		value(rule, "isEnabled", String.valueOf(enabled), null);
		value(rule, "notificationTitleKey", "title " + rule, null);
		value(rule, "notificationTypeKey", "emailKey", null);
		value(rule, "dynamicFrequency", "5", null);
		value(rule, "userEmailKey", "ops@example.test", null);
		if (level != null) {
			value(rule, "levelKey", "level", level);
		}
		// Runs after all attribute rows are written, so the cache loads the rule complete.
		ruleCache.refreshEventRules();
		return rule;
	}

	/** A level with an id above 127. */
	int level(String label) {
		// Random id from 1000 to 100,000,999.
		int id = 1000 + ThreadLocalRandom.current().nextInt(100_000_000);
		jdbc.update("INSERT INTO level_entity(id, label) VALUES (?, ?)", id, label);
		levels.add(id);
		return id;
	}

	List<Map<String, Object>> events(int rule) {
		return jdbc.queryForList("SELECT * FROM action_event WHERE ruleId = ?", rule);
	}

	/** The rule's action events, once there are any (at most 15 s). */
	List<Map<String, Object>> awaitEvents(int rule) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15_000;
		List<Map<String, Object>> events = events(rule);
		// Polls every 100 ms and returns the first non-empty result, or an empty list after 15 s,
		// which fails the caller's size check.
		while (events.isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			events = events(rule);
		}
		return events;
	}

	void dropAll() {
		for (Integer rule : rules) {
			// Events and attribute values are deleted before the rule row they refer to.
			jdbc.update("DELETE FROM action_event WHERE ruleId = ?", rule);
			jdbc.update("DELETE FROM attribute_values WHERE ruleId = ?", rule);
			jdbc.update("DELETE FROM rule_entity WHERE id = ?", rule);
		}
		for (Integer level : levels) {
			jdbc.update("DELETE FROM level_entity WHERE id = ?", level);
		}
		// Removes attribute keys that no value row uses any more, including keys created through
		// value for these rules.
		jdbc.update("DELETE FROM attribute WHERE id NOT IN (SELECT attributeId FROM attribute_values)");
		ruleCache.refreshEventRules();
	}
}
