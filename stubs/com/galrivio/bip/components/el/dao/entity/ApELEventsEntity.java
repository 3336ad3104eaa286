// Replacement for the maker's event-log library: one row of ap_el_events with its names resolved.
package com.galrivio.bip.components.el.dao.entity;

import java.time.LocalDateTime;

/**
 * A stored event as read by the store (ap_el_events joined with ap_el_event_type,
 * ap_el_event_subtype and ap_el_attribute_name). eventTime is UTC.
 */
public class ApELEventsEntity {

	private long id;
	private LocalDateTime eventTime;
	private String type;
	private String typeInfo;
	private String subtype;
	private String subtypeInfo;
	private String attributeName;
	private String attributeValue;
	private String attributeDatatype;
	private String referenceId;
	private String referenceType;
	private String logLevel;
	private String bucketName;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public LocalDateTime getEventTime() {
		return eventTime;
	}

	public void setEventTime(LocalDateTime eventTime) {
		this.eventTime = eventTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeInfo() {
		return typeInfo;
	}

	public void setTypeInfo(String typeInfo) {
		this.typeInfo = typeInfo;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public String getSubtypeInfo() {
		return subtypeInfo;
	}

	public void setSubtypeInfo(String subtypeInfo) {
		this.subtypeInfo = subtypeInfo;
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

	public String getAttributeDatatype() {
		return attributeDatatype;
	}

	public void setAttributeDatatype(String attributeDatatype) {
		this.attributeDatatype = attributeDatatype;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public String getReferenceType() {
		return referenceType;
	}

	public void setReferenceType(String referenceType) {
		this.referenceType = referenceType;
	}

	public String getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}
}
