/*
 * Bundles the reply of a data source request. The HttpStatus constructor keeps only the numeric
 * code, while the no-argument constructor and setStatus accept any int, including codes that no
 * HttpStatus has.
 */
package com.galrivio.dd.dto.datasource;

import org.springframework.http.HttpStatus;

/**
 * Answer of the data source endpoints: the data source (when one is returned), a message and the
 * HTTP status code.
 */
public class DataSourceResponseDTO {

	private DataSourceDTO datasource;
	private String message;
	/**
	 * A plain int such as 404; it stays 0 when the no-argument constructor is used and setStatus
	 * is never called.
	 */
	private int status;

	public DataSourceResponseDTO() {
	}

	/**
	 * status must not be null; only its code is kept, e.g. HttpStatus.OK gives 200.
	 */
	public DataSourceResponseDTO(DataSourceDTO datasource, String message, HttpStatus status) {
		this.datasource = datasource;
		this.message = message;
		this.status = status.value();
	}

	public DataSourceDTO getDatasource() {
		return datasource;
	}

	public void setDatasource(DataSourceDTO datasource) {
		this.datasource = datasource;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
