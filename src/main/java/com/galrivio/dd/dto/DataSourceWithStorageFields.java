/*
 * Pairs a data source name with a list of storage field names, with no logic beyond accessors and
 * toString.
 */
package com.galrivio.dd.dto;

import java.util.List;

public class DataSourceWithStorageFields {
	private String dataSourceName;
	private List<String> storageFields;
	
	
	/**
	 * Stores the list reference as given rather than a copy, so later changes the caller makes to
	 * that list show through here.
	 */
	public DataSourceWithStorageFields(String dataSourceName, List<String> storageFields) {
		this.dataSourceName = dataSourceName;
		this.storageFields = storageFields;
	}
	public String getDataSourceName() {
		return dataSourceName;
	}
	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}
	public List<String> getStorageFields() {
		return storageFields;
	}
	public void setStorageFields(List<String> storageFields) {
		this.storageFields = storageFields;
	}
	
	@Override
	public String toString() {
		return "DataSourceWithStorageFields [dataSourceName=" + dataSourceName + ", storageFields=" + storageFields
				+ "]";
	}
}
