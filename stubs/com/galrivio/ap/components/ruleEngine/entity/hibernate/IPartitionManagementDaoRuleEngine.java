// Replacement for the maker's rule-engine library: the partition DAO of the rule-engine tables.
package com.galrivio.ap.components.ruleEngine.entity.hibernate;

import java.util.List;

/**
 * Range partitions named P&lt;key&gt; holding the rows whose partition_key is at most key. On a
 * database without partitions (HSQL) there is nothing to do.
 */
public interface IPartitionManagementDaoRuleEngine {

	/** Partition names of the table, newest first; empty if it has none. */
	List<String> getAllPartitionsForTable(String schemaName, String tableName);

	void createPartitionIfNotExists(String schemaName, String tableName, Integer partitionKey);

	/** Drops the partition of this key and every older one, keeping at least the newest. */
	void deletePartitionIfExists(String schemaName, String tableName, Integer partitionKey);
}
