/*
 * Holds a report's start and end date as plain text. Neither is parsed or compared here, so an end
 * before the start passes through unchanged, and unknown JSON properties are ignored.
 */
package com.galrivio.dd.dto.report;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Time range of a report, as the date texts the event history filter takes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeFilter {

	private String startDate;
	private String endDate;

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
