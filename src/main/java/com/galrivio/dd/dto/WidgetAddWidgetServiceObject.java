/*
 * Mutable bean that Jackson fills through the no-argument constructor and one setter per field,
 * ignoring unknown keys. All nine properties are strings, so by default a JSON number is coerced
 * to text, and a missing key leaves its field null. It mirrors WidgetAddWidgetDTO, which takes the
 * same nine values through its constructor in the same order.
 */
package com.galrivio.dd.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One widget type of the add-widget form, read by property name from an entry of the global
 * "widgets" list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetAddWidgetServiceObject {

	private String name;
	private String icon;
	private String url;
	private String id;
	private String value;
	private String groupId;
	private String groupLabel;
	/**
	 * Read and written like the other strings; nothing here checks its content.
	 */
	private String licenseKey;
	private String groupLicenseKey;

	public WidgetAddWidgetServiceObject() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupLabel() {
		return groupLabel;
	}

	public void setGroupLabel(String groupLabel) {
		this.groupLabel = groupLabel;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public String getGroupLicenseKey() {
		return groupLicenseKey;
	}

	public void setGroupLicenseKey(String groupLicenseKey) {
		this.groupLicenseKey = groupLicenseKey;
	}
}
