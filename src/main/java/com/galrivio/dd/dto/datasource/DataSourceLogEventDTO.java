/*
 * Carries one attribute reading of a data source for the event log as four strings. It is filled
 * either at once through the four-argument constructor, or field by field through setters after
 * the no-argument constructor, which leaves every field null. toString prints all four fields, the
 * value included, so logging the object logs that value.
 */
package com.galrivio.dd.dto.datasource;

/**
 * One event of a data source for the event log: the event type (data source name), the
 * attribute name and value, and the tag (subtype).
 */
public class DataSourceLogEventDTO {

	private String dataSourceName;
	private String attributeName;
	private String attributeValue;
	private String tag;

	public DataSourceLogEventDTO() {
	}

	/**
	 * No argument is checked, so any of them may be null and stays null.
	 */
	public DataSourceLogEventDTO(String dataSourceName, String attributeName, String attributeValue, String tag) {
		this.dataSourceName = dataSourceName;
		this.attributeName = attributeName;
		this.attributeValue = attributeValue;
		this.tag = tag;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getAttributeValue() {
		return attributeValue;
	}

	public void setAttributeValue(String attributeValue) {
		this.attributeValue = attributeValue;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public String toString() {
		return "DataSourceLogEventDTO [dataSourceName=" + dataSourceName + ", attributeName=" + attributeName
				+ ", attributeValue=" + attributeValue + ", tag=" + tag + "]";
	}
}
