/*
 * Immutable widget type built by a nine-argument constructor whose parameters are all strings:
 * name, icon, url, id, value, groupId, groupLabel, licenseKey and groupLicenseKey. With only
 * getters, a bean serializer writes all nine properties. Because every parameter is a String, a
 * misordered call compiles and silently moves values, so new call sites must follow the declared
 * order.
 */
package com.galrivio.dd.dto;

/**
 * One widget type of the add-widget form as the API answers it.
 */
public class WidgetAddWidgetDTO {

	private String name;
	private String icon;
	private String url;
	private String id;
	private String value;
	private String groupId;
	private String groupLabel;
	private String licenseKey;
	private String groupLicenseKey;

	public WidgetAddWidgetDTO(String name, String icon, String url, String id, String value, String groupId, String groupLabel, String licenseKey, String groupLicenseKey) {
		this.name = name;
		this.icon = icon;
		this.url = url;
		this.id = id;
		this.value = value;
		this.groupId = groupId;
		this.groupLabel = groupLabel;
		this.licenseKey = licenseKey;
		this.groupLicenseKey = groupLicenseKey;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getUrl() {
		return url;
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupLabel() {
		return groupLabel;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public String getGroupLicenseKey() {
		return groupLicenseKey;
	}
}
