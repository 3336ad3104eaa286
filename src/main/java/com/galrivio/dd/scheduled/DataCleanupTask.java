/*
 * Keeps a rolling window of date-named partitions through the partition DAO: one hourly job makes
 * sure partitions exist for today and the next three days, and another drops the partition dated
 * exactly the retention period before today. Every public method runs in a read-write transaction.
 * Setting a new retention value triggers a deletion pass at once.
 */
package com.galrivio.dd.scheduled;

import com.galrivio.bip.components.el.dao.IPartitionManagementDao;
import com.galrivio.dd.configuration.EventLoggingProperties;

import java.time.LocalDate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(propagation = Propagation.REQUIRED, readOnly = false, rollbackFor = Throwable.class)
public class DataCleanupTask {
	private static final Logger log = LoggerFactory.getLogger(DataCleanupTask.class);

	@Autowired
	private IPartitionManagementDao partitionManagementDao;

	@Autowired
	private EventLoggingProperties eventLoggingProperties;

	/**
	 * 3,600,000 ms is one hour, and fixedDelay counts from the end of the previous run.
	 */
	private static final int PARTITION_MAINTENANCE_FREQUENCY = 3600000; // one hour

	/**
	 * Falls back to 60 days when the property is absent.
	 */
	@Value("${event-logging.partitioning.data-retention-days:60}")
	private int retentionDays;

	@Scheduled(initialDelay = 10000, fixedDelay = PARTITION_MAINTENANCE_FREQUENCY)
	public void createDailyPartition() {
		LocalDate date = LocalDate.now();

		// Creating three days ahead means a partition already exists for upcoming days even if
		// later runs are missed.
		partitionManagementDao.createPartitionIfNotExists(date);
		partitionManagementDao.createPartitionIfNotExists(date.plusDays(1));
		partitionManagementDao.createPartitionIfNotExists(date.plusDays(2));
		partitionManagementDao.createPartitionIfNotExists(date.plusDays(3));
		log.info("Creating Partitions");

	}

	@Scheduled(fixedDelay = PARTITION_MAINTENANCE_FREQUENCY)
	public void deleteExpiredPartition() {
		// Only the single date at the cut-off is deleted; with 60 days, each run removes the
		// partition dated 60 days before today.
		LocalDate date = LocalDate.now().minusDays(retentionDays);
		partitionManagementDao.deletePartitionIfExists(date);
		log.info("Deleting Partitions");

	}

	public void setRetentionDays(int retentionDays) {
		this.retentionDays = retentionDays;
		// Applies the new cut-off immediately instead of waiting for the next hourly run.
		this.deleteExpiredPartition();
	}

}
