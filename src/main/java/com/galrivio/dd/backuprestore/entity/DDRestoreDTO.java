/*
 * Carries a restore request as two unvalidated strings: the features to restore and the name of
 * the file to restore from. Their order and required flag appear only in generated API docs.
 */
package com.galrivio.dd.backuprestore.entity;

import io.swagger.annotations.ApiModelProperty;

public class DDRestoreDTO {

	String features;
	String fileName;

	@ApiModelProperty(position = 1, required = true, value = "List of FA features to be restored")
	public String getFeatures() {
		return features;
	}

	public void setFeatures(String features) {
		this.features = features;
	}

	@ApiModelProperty(position = 2, required = true, value = "Location of File")
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
