/*
 * Holds two ints that Jackson reads from the MajorVersion and MinorVersion keys through
 * @JsonProperty. A missing key leaves the primitive field at 0, so an absent version and version 0
 * look the same.
 */
package com.galrivio.dd.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Version of the data set metadata in a pub/sub bridge message; JSON keys are PascalCase.
 */
public class PubSubBridgePayLoadMetaDataVersion {

	@JsonProperty("MajorVersion")
	private int majorVersion;

	@JsonProperty("MinorVersion")
	private int minorVersion;

	public int getMajorVersion() {
		return majorVersion;
	}

	public void setMajorVersion(int majorVersion) {
		this.majorVersion = majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;
	}

	@Override
	public String toString() {
		return "PubSubBridgePayLoadMetaDataVersion [MajorVersion=" + majorVersion + ", MinorVersion=" + minorVersion
				+ "]";
	}
}
