/*
 * Declares the backup scheduling operations: scheduling recurring backups from a frequency, start
 * time and day; running one backup; disabling the scheduler; and reporting whether it is active.
 */
package com.galrivio.dd.scheduled;

import com.galrivio.dd.backuprestore.entity.DDBackupDTO;
import com.galrivio.dd.controller.exception.DDBackupConfigurationException;

import java.io.IOException;

import org.apache.commons.configuration2.ex.ConfigurationException;

public interface IDDBackupScheduler {
	/**
	 * Frequency, start time and day arrive as raw strings, so implementations must parse and
	 * validate them.
	 */
	public boolean scheduleBackups(DDBackupDTO ddBackupDTO, String frequency, String startTime, String day) throws DDBackupConfigurationException;

	public void backupAppData(DDBackupDTO ddBackupDTO) throws DDBackupConfigurationException, IOException, ConfigurationException;

	public boolean disableScheduler();

	public boolean schedulerCurrentStatus();

}
