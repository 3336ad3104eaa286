// Replacement for the maker's shared model library: one event that rules are checked against.
package com.galrivio.ap.global.model;

import java.time.Instant;

public class NotificationEventDetailsDTO {

	private String systemName;

	private String systemLabel;

	private String errorDescription;

	private String type;

	private Instant captureTime;

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getSystemLabel() {
		return systemLabel;
	}

	public void setSystemLabel(String systemLabel) {
		this.systemLabel = systemLabel;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCaptureTime(Instant captureTime) {
		this.captureTime = captureTime;
	}
}
