// Replacement for the maker's event-log library: one delete request on the historian.
package com.galrivio.bip.components.el.objects;

/**
 * Deletes the events of a bucket, optionally only of one data source (measurement) and only within
 * a time range (ISO-8601, UTC when no offset is given).
 */
public class EventHistoryDeleteDTO {

	private String bucketName;
	private String measurement;
	private String startDate;
	private String endDate;

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getMeasurement() {
		return measurement;
	}

	public void setMeasurement(String measurement) {
		this.measurement = measurement;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
