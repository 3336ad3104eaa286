/*
 * Wraps a report, a message and the HttpStatus object itself in one reply; there are no setters,
 * so all three are fixed by the constructor.
 */
package com.galrivio.dd.dto.report;

import org.springframework.http.HttpStatus;

/**
 * Answer of the report endpoints: the report (or null), a message and the HTTP status.
 */
public class ReportResponseDTO {

	private ReportDTO report;
	private String message;
	private HttpStatus status;

	public ReportResponseDTO(ReportDTO report, String message, HttpStatus status) {
		super();
		this.report = report;
		this.message = message;
		this.status = status;
	}

	public ReportDTO getReport() {
		return report;
	}

	public String getMessage() {
		return message;
	}

	public HttpStatus getStatus() {
		return status;
	}

}
