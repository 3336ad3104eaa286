// Replacement for the maker's rule-engine library: the partition DAO of the rule-engine tables.
package com.galrivio.ap.components.ruleEngine.dao;

import com.galrivio.ap.components.ruleEngine.entity.hibernate.IPartitionManagementDaoRuleEngine;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Hourly range partitions of intermediate_data and last_message_sent_log on MariaDB/MySQL: partition
 * P&lt;key&gt; holds partition_key values up to key (keys are yyyyMMddHH in UTC). Creates both tables
 * at start if they are missing. On any other database (HSQL) nothing is partitioned and every call
 * is a no-op. Errors are logged, not thrown, so the self-rescheduling partition task keeps running.
 */
@Repository
public class PartitionManagementDaoRuleEngine implements IPartitionManagementDaoRuleEngine {

	private static final Logger LOG = LoggerFactory.getLogger(PartitionManagementDaoRuleEngine.class);

	static final String[] PARTITIONED_TABLES = { "intermediate_data", "last_message_sent_log" };

	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS %s (id VARCHAR(36) NOT NULL,"
			+ " rule_id INT, capture_time DATETIME, partition_key INT NOT NULL, PRIMARY KEY (id, partition_key))";

	private static final String GET_PARTITIONS = "SELECT PARTITION_NAME FROM information_schema.partitions"
			+ " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND PARTITION_NAME IS NOT NULL"
			+ " ORDER BY PARTITION_ORDINAL_POSITION DESC";

	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z0-9_$]+");

	private static final Pattern PARTITION_NAME = Pattern.compile("[Pp]\\d+");

	private final JdbcTemplate jdbcTemplate;

	private boolean partitioningSupported;

	@Autowired
	public PartitionManagementDaoRuleEngine(@Qualifier("ruleEngineComponentDataSource") DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	@PostConstruct
	public void init() {
		String product = jdbcTemplate
				.execute((ConnectionCallback<String>) c -> c.getMetaData().getDatabaseProductName());
		partitioningSupported = product != null
				&& (product.toLowerCase().contains("mariadb") || product.toLowerCase().contains("mysql"));
		String firstPartition = "";
		if (partitioningSupported) {
			int key = Integer.parseInt(
					DateTimeFormatter.ofPattern("yyyyMMddHH").withZone(ZoneOffset.UTC).format(Instant.now()));
			firstPartition = String.format(" PARTITION BY RANGE (partition_key) (PARTITION P%d VALUES LESS THAN (%d))",
					key, key + 1);
		}
		for (String table : PARTITIONED_TABLES) {
			jdbcTemplate.execute(String.format(CREATE_TABLE, table) + firstPartition);
		}
		LOG.info("Rule-engine tables ready on {}; partitioning {}", product,
				partitioningSupported ? "on" : "off");
	}

	@Override
	public List<String> getAllPartitionsForTable(String schemaName, String tableName) {
		if (!partitioningSupported) {
			return new ArrayList<>();
		}
		try {
			return new ArrayList<>(jdbcTemplate.queryForList(GET_PARTITIONS, String.class, schemaName, tableName));
		} catch (DataAccessException e) {
			LOG.error("Cannot read the partitions of {}.{}: {}", schemaName, tableName, e.getMessage());
			return new ArrayList<>();
		}
	}

	@Override
	public void createPartitionIfNotExists(String schemaName, String tableName, Integer partitionKey) {
		if (!partitioningSupported || partitionKey == null || !validNames(schemaName, tableName)) {
			return;
		}
		List<Integer> keys = partitionKeys(schemaName, tableName);
		if (keys.isEmpty()) {
			LOG.warn("{}.{} is missing or not partitioned; partition P{} not created", schemaName, tableName,
					partitionKey);
			return;
		}
		// Range partitions must grow: an existing key at or above this one already covers it.
		if (keys.get(0) >= partitionKey) {
			LOG.debug("{}.{} already covers partition key {}", schemaName, tableName, partitionKey);
			return;
		}
		execute(String.format("ALTER TABLE `%s`.`%s` ADD PARTITION (PARTITION P%d VALUES LESS THAN (%d))",
				schemaName, tableName, partitionKey, partitionKey + 1));
	}

	@Override
	public void deletePartitionIfExists(String schemaName, String tableName, Integer partitionKey) {
		if (!partitioningSupported || partitionKey == null || !validNames(schemaName, tableName)) {
			return;
		}
		List<Integer> keys = partitionKeys(schemaName, tableName);
		List<Integer> expired = keys.stream().filter(k -> k <= partitionKey).collect(Collectors.toList());
		// A table keeps at least one partition.
		if (expired.size() == keys.size() && !expired.isEmpty()) {
			expired.remove(0);
		}
		if (expired.isEmpty()) {
			return;
		}
		execute(String.format("ALTER TABLE `%s`.`%s` DROP PARTITION %s", schemaName, tableName,
				expired.stream().map(k -> "P" + k).collect(Collectors.joining(","))));
	}

	/** Keys of the table's P&lt;key&gt; partitions, highest first. */
	private List<Integer> partitionKeys(String schemaName, String tableName) {
		List<Integer> keys = getAllPartitionsForTable(schemaName, tableName).stream()
				.filter(name -> PARTITION_NAME.matcher(name).matches())
				.map(name -> Integer.valueOf(name.substring(1))).sorted(Collections.reverseOrder())
				.collect(Collectors.toList());
		return keys;
	}

	private void execute(String ddl) {
		try {
			jdbcTemplate.execute(ddl);
			LOG.info("Executed: {}", ddl);
		} catch (DataAccessException e) {
			LOG.error("Partition change failed: {}: {}", ddl, e.getMessage());
		}
	}

	private static boolean validNames(String schemaName, String tableName) {
		if (schemaName == null || tableName == null || !IDENTIFIER.matcher(schemaName).matches()
				|| !IDENTIFIER.matcher(tableName).matches()) {
			LOG.error("Invalid schema or table name: {}.{}", schemaName, tableName);
			return false;
		}
		return true;
	}
}
