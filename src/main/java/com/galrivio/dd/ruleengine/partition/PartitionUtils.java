/*
 * Creates and drops time-based partitions of the given tables through the partition DAO. It keeps
 * itself running by scheduling its next pass on the TaskScheduler shortly before the current day
 * or hour ends. managePartitions does the work and the rescheduling, and resetTask cancels the
 * pending task for a unit and runs a fresh pass. Both hold the static LOCK, so passes never
 * overlap and the per-unit task map is only touched under it. Partition keys come from
 * CommonUtils, computed on UTC times.
 */
package com.galrivio.dd.ruleengine.partition;

import com.galrivio.ap.components.ruleEngine.entity.hibernate.IPartitionManagementDaoRuleEngine;
import com.galrivio.dd.ruleengine.validator.CommonUtils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

@Component
public class PartitionUtils {

  private static final Logger LOG = LoggerFactory.getLogger(PartitionUtils.class);

  @Autowired private IPartitionManagementDaoRuleEngine partitionManagementDao;

  /*
   * If we want daily table partition , the ideal time to create future partitions would be 30 minutes before current day completion
   */
  private static final int MINUTES_IN_ADVANCE_FOR_DAILY_PARITIONING = 30;

  /*
   * If we want hourly table partition , the ideal time to create future partitions would be 5 minutes before current hour completion
   */
  private static final int MINUTES_IN_ADVANCE_FOR_HOURLY_PARTITIONING = 5;

  /**
   * Partition granularity; it picks both the key generator and the rescheduling interval.
   */
  public enum ParitionUnit {
    DAY,
    HOUR;
  }

  @Autowired private TaskScheduler taskScheduler;

  /**
   * Latest scheduled pass for each unit; read and replaced only while holding LOCK.
   */
  private Map<ParitionUnit, ScheduledFuture<?>> tasks = new EnumMap<>(ParitionUnit.class);

  /**
   * Static, so passes are serialised across all instances. Java monitors are reentrant, which lets
   * resetTask call managePartitions while already holding it.
   */
  private static final Object LOCK = new Object();

  @Autowired private IDatabaseProperties hibernateProperties;

  @Autowired private Environment env;

  /**
   * A null table array returns before any work or scheduling, so the cycle for that unit stops.
   * For the one hard-coded schema name, only the current partition is created and the expired one
   * deleted, in the schema named by the rule engine keyspace property, and nothing is done if that
   * property is empty. Otherwise the previous, current and next partitions are created in the
   * configured keyspace.
   */
  public void managePartitions(ParitionUnit paritionUnit, int ttl, String... paritionTables) {
    if (paritionTables == null) {
      return;
    }
    synchronized (LOCK) {
      if (LOG.isInfoEnabled()) {
        LOG.info("Starting partition management tasks.");
      }
      /*
       * Logic:
       *
       * 1. Always get current and previous partition 2. Create next partition 3. Delete expired
       * partition
       */

      ZonedDateTime current = Instant.now().atZone(ZoneId.of("UTC"));
      // Example, HOUR at 10:57 UTC: the 5-minute advance makes this the key for hour 11, so a pass
      // just before a boundary already names the upcoming hour.
      Integer paritionName = formPartitionName(paritionUnit, current);

      if ((hibernateProperties.getKeyspace().equalsIgnoreCase("dd_sick_dd_application"))) {
        if (!ObjectUtils.isEmpty(
            env.getProperty("ruleEngineModuleComponent.database.ruleEngineKeySpace"))) {
          // CREATE current partition
          paritionName = formPartitionName(paritionUnit, current);
          createPartitionIfNotExists(
              paritionName,
              env.getProperty("ruleEngineModuleComponent.database.ruleEngineKeySpace"),
              paritionTables);

          // DELETE expired partition
          Integer expiredPartitionName = formPartitionName(paritionUnit, current, ttl);
          deletePartitionIfExists(
              expiredPartitionName,
              env.getProperty("ruleEngineModuleComponent.database.ruleEngineKeySpace"),
              paritionTables);
        }
      } else {
        // GET CURRENT partition
        createPartitionIfNotExists(paritionName, hibernateProperties.getKeyspace(), paritionTables);

        // GET Previous partition
        current = paritionUnit == ParitionUnit.DAY ? current.minusDays(1) : current.minusHours(1);
        // At 10:57 this is 09:57 plus 5 minutes, the key for hour 10.
        paritionName = formPartitionName(paritionUnit, current);
        createPartitionIfNotExists(paritionName, hibernateProperties.getKeyspace(), paritionTables);

        // CREATE Next partition
        current = paritionUnit == ParitionUnit.DAY ? current.plusDays(2) : current.plusHours(2);
        // Two units past the shifted time gives 11:57, plus 5 minutes, the key for hour 12.
        paritionName = formPartitionName(paritionUnit, current);
        createPartitionIfNotExists(paritionName, hibernateProperties.getKeyspace(), paritionTables);

        // DELETE expired partition
        current = paritionUnit == ParitionUnit.DAY ? current.minusDays(1) : current.minusHours(1);
        // current is back at the original time here, so the expired key is ttl units before it
        // with no advance; ttl 24 at 10:57 gives hour 10 of the previous day.
        Integer expiredPartitionName = formPartitionName(paritionUnit, current, ttl);
        deletePartitionIfExists(expiredPartitionName, hibernateProperties.getKeyspace(), paritionTables);
      }
      if (LOG.isInfoEnabled()) {
        LOG.info("Finished partition management tasks.");
      }

      ScheduledFuture<?> task = tasks.get(paritionUnit);

      // A new pass is scheduled when no task is stored or the stored one was not cancelled. A
      // scheduled run finds its own uncancelled task and replaces it with the next one.
      if (task == null || !task.isCancelled()) {
        task =
            taskScheduler.schedule(
                () -> managePartitions(paritionUnit, ttl, paritionTables),
                generateScheduledTime(current, paritionUnit));
        tasks.put(paritionUnit, task);
      }
    }
  }

  /**
   * Cancelling without interrupting lets a pass already running finish. Storing null makes the
   * following managePartitions call schedule a new task.
   */
  public void resetTask(ParitionUnit paritionUnit, int ttl, String... paritionTables) {
    synchronized (LOCK) {
      ScheduledFuture<?> task = tasks.get(paritionUnit);
      if (task != null) {
        task.cancel(false);
        tasks.put(paritionUnit, null);
      }
      managePartitions(paritionUnit, ttl, paritionTables);
    }
  }

  public List<String> getAllPartitionsForTable(String schemaName, String tablename) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Getting all the partitions for table {}.{}", schemaName, tablename);
    }
    return partitionManagementDao.getAllPartitionsForTable(schemaName, tablename);
  }

  /**
   * Time of the next pass. For HOUR, 10:57 gives 11:00 minus 5 minutes, 10:55, which is already
   * past, so it moves to 11:55. For DAY, 10:00 gives 23:30 that day, while 23:45 gives 23:30 the
   * next day.
   */
  private static Date generateScheduledTime(ZonedDateTime current, ParitionUnit partitionUnit) {

    ZonedDateTime temp = null;
    switch (partitionUnit) {
      case DAY:
        temp =
            current
                .plusDays(1)
                .withHour(0)
                .withMinute(0)
                .withSecond(0)
                .withNano(0)
                .minusMinutes(MINUTES_IN_ADVANCE_FOR_DAILY_PARITIONING);
        if (temp.isBefore(current)) {
          temp = temp.plusDays(1);
        }
        break;
      case HOUR:
        temp =
            current
                .plusHours(1)
                .withMinute(0)
                .withSecond(0)
                .withNano(0)
                .minusMinutes(MINUTES_IN_ADVANCE_FOR_HOURLY_PARTITIONING);
        if (temp.isBefore(current)) {
          temp = temp.plusHours(1);
        }
        break;
      default:
        return null;
    }
    return Date.from(temp.toInstant());
  }

  /**
   * Asks the DAO to create the same partition in each listed table of the schema; an empty table
   * list does nothing.
   */
  public void createPartitionIfNotExists(
      Integer paritionName, String schemaName, String... paritionTables) {

    for (String paritionTable : paritionTables) {
      if (LOG.isInfoEnabled()) {
        LOG.info(
            "Creating  partition {} for {}.{} table.", paritionName, schemaName, paritionTable);
      }
      partitionManagementDao.createPartitionIfNotExists(schemaName, paritionTable, paritionName);
    }
  }

  private void deletePartitionIfExists(
      Integer expiredPartitionName, String schemaName, String... partitionTables) {
    for (String tableName : partitionTables) {
      if(LOG.isInfoEnabled()) {
        LOG.info("Deleting  partition {} and older partitions for {}.{} table.",expiredPartitionName, schemaName,tableName);
      }
      partitionManagementDao.deletePartitionIfExists(schemaName, tableName, expiredPartitionName);
    }
  }

  /**
   * Shifts back by ttl days or hours without the advance offset, so the key names the partition
   * that has aged out.
   */
  private static Integer formPartitionName(ParitionUnit paritionUnit, ZonedDateTime time, int ttl) {
    Integer paritionName = null;
    switch (paritionUnit) {
      case DAY:
        ZonedDateTime temp = time.minusDays(ttl);
        paritionName = CommonUtils.generateDailyPartitionKey(temp.toInstant());
        break;
      case HOUR:
        temp = time.minusHours(ttl);
        paritionName = CommonUtils.generateHourlyPartitionKey(temp.toInstant());
        break;
      default:
        return null;
    }
    return paritionName;
  }

  /**
   * Adds the advance minutes before computing the key, so a time within 30 minutes of midnight, or
   * 5 minutes of the hour, names the next day or hour.
   */
  private static Integer formPartitionName(ParitionUnit paritionUnit, ZonedDateTime time) {
    Integer paritionName = null;
    switch (paritionUnit) {
      case DAY:
        ZonedDateTime temp = time.plusMinutes(MINUTES_IN_ADVANCE_FOR_DAILY_PARITIONING);
        paritionName = CommonUtils.generateDailyPartitionKey(temp.toInstant());
        break;
      case HOUR:
        temp = time.plusMinutes(MINUTES_IN_ADVANCE_FOR_HOURLY_PARTITIONING);
        paritionName = CommonUtils.generateHourlyPartitionKey(temp.toInstant());
        break;
      default:
        return null;
    }
    return paritionName;
  }
}
