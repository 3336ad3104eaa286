/*
 * Mutable bean carrying one data source name. toString prints it so a request can be logged, and a
 * name that was never set shows as null.
 */
package com.galrivio.dd.dto;

/**
 * Request for the latest data of a configured data source.
 */
public class DataRequestDTO {

	private String dataSourceName;

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	@Override
	public String toString() {
		return "DataRequestDTO [dataSourceName=" + dataSourceName + "]";
	}
}
