package com.galrivio.dd.backuprestore.entity;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Null or empty string fields are left out of the JSON, so clients must read a missing key as
 * unset.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class DDBackupResponseDTO {

	private String frequency;
	private String lastBackedUpTime;
	private String features;
	private String backupLocation;
	private String lastBackupComplete;
	private String backupStartTime;

	/**
	 * 
	 * @return frequency of backup
	 */
	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	/**
	 * 
	 * @return last time the backup was completed
	 */
	public String getLastBackedUpTime() {
		return lastBackedUpTime;
	}

	public void setLastBackedUpTime(String lastBackedUpTime) {
		this.lastBackedUpTime = lastBackedUpTime;
	}

	/**
	 * 
	 * @return list of features backed up
	 */
	public String getFeatures() {
		return features;
	}

	public void setFeatures(String features) {
		this.features = features;
	}

	/**
	 * 
	 * @return the directory the backups are saved to
	 */
	public String getBackupLocation() {
		return backupLocation;
	}

	public void setBackupLocation(String backupLocation) {
		this.backupLocation = backupLocation;
	}

	/**
	 * 
	 * @return whether the last backup completed
	 */
	public String getLastBackupComplete() {
		return lastBackupComplete;
	}

	public void setLastBackupComplete(String lastBackupComplete) {
		this.lastBackupComplete = lastBackupComplete;
	}

	/**
	 * 
	 * @return the time the last backup was started
	 */
	public String getBackupStartTime() {
		return backupStartTime;
	}

	public void setBackupStartTime(String backupStartTime) {
		this.backupStartTime = backupStartTime;
	}

}
