/*
 * Pairs one stored field name with its configured data type; there is no no-argument constructor,
 * so every instance is built with both values, though either may be null.
 */
package com.galrivio.dd.dto.datasource;

/**
 * The data type configured for one stored field.
 */
public class FieldDataTypesObject {

	private String fieldName;
	private String dataType;

	public FieldDataTypesObject(String fieldName, String dataType) {
		this.fieldName = fieldName;
		this.dataType = dataType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	@Override
	public String toString() {
		return "FieldDataTypesObject [fieldName=" + fieldName + ", dataType=" + dataType + "]";
	}
}
