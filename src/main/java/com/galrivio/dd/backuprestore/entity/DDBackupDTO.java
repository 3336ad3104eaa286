/*
 * Carries a backup request as three plain strings: which features to back up, how often, and the
 * target directory. The Swagger annotations on the getters only order and describe these
 * properties in generated API docs, and nothing here validates them.
 */
package com.galrivio.dd.backuprestore.entity;

import io.swagger.annotations.ApiModelProperty;

public class DDBackupDTO {

	String backupFeatures;
	String backupFrequency;
	String backupDirectory;

	@ApiModelProperty(position = 1, required = true, value = "List of FA features to be backed up")
	public String getBackupFeatures() {
		return backupFeatures;
	}

	public void setBackupFeatures(String backupFeatures) {
		this.backupFeatures = backupFeatures;
	}

	/**
	 * Frequency stays free text; daily or weekly is only stated in the docs.
	 */
	@ApiModelProperty(position = 2, required = true, value = "Frequency of Backup, backup frequency can be daily or weekly")
	public String getBackupFrequency() {
		return backupFrequency;
	}

	public void setBackupFrequency(String backupFrequency) {
		this.backupFrequency = backupFrequency;
	}

	@ApiModelProperty(position = 3, required = true, value = "Backup Location")
	public String getBackupDirectory() {
		return backupDirectory;
	}

	public void setBackupDirectory(String backupDirectory) {
		this.backupDirectory = backupDirectory;
	}

}
