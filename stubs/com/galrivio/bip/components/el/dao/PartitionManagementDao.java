// Replacement for the maker's event-log library: day-wise maintenance of the event table.
package com.galrivio.bip.components.el.dao;

import com.galrivio.bip.components.el.repository.ApELEventStore;

import java.time.LocalDate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * The event table is not partitioned: a day needs nothing to be created, and dropping an expired
 * day deletes its events and any older ones left behind (buckets with a longer retention of their
 * own keep theirs; buckets with a shorter one are trimmed to it).
 */
@Repository
public class PartitionManagementDao implements IPartitionManagementDao {

	private static final Logger log = LoggerFactory.getLogger(PartitionManagementDao.class);

	private final ApELEventStore store;

	public PartitionManagementDao(ApELEventStore store) {
		this.store = store;
	}

	@Override
	public void createPartitionIfNotExists(LocalDate date) {
		log.debug("No partition needed for {}", date);
	}

	@Override
	public void deletePartitionIfExists(LocalDate date) {
		int deleted = store.deleteExpired(date);
		log.info("Deleted {} events up to the end of {}", deleted, date);
	}
}
