// Replacement for the maker's event-log library: one event as published and as read back.
package com.galrivio.bip.components.el.objects;

import com.galrivio.bip.components.el.constants.ApELLogLevel;
import com.opencsv.bean.CsvBindByPosition;
import com.opencsv.bean.CsvDate;

import java.time.LocalDateTime;

/**
 * An event: data source (type), tag (subtype), field (attributeName) and value at a UTC time. The
 * positions are the columns of the event-log CSV download: Subtype, AttributeName, AttributeValue,
 * Time, Type.
 */
public class ApELEvent {

	@CsvBindByPosition(position = 4)
	private String type;
	private String typeInfo;
	@CsvBindByPosition(position = 0)
	private String subtype;
	/** Free text of the event; the historian keeps a row's note here. */
	private String subtypeInfo;
	@CsvBindByPosition(position = 1)
	private String attributeName;
	@CsvBindByPosition(position = 2)
	private String attributeValue;
	private String attributeDatatype;
	private String bucketName;
	private String referenceId;
	private String referenceType;
	/** UTC. */
	@CsvBindByPosition(position = 3)
	@CsvDate("yyyy-MM-dd HH:mm:ss.SSS")
	private LocalDateTime time;
	private ApELLogLevel logLevel;

	public ApELEvent() {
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

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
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

	public LocalDateTime getTime() {
		return time;
	}

	public void setTime(LocalDateTime time) {
		this.time = time;
	}

	public ApELLogLevel getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(ApELLogLevel logLevel) {
		this.logLevel = logLevel;
	}

	@Override
	public String toString() {
		return "ApELEvent [type=" + type + ", subtype=" + subtype + ", attributeName=" + attributeName
				+ ", attributeValue=" + attributeValue + ", time=" + time + ", bucketName=" + bucketName + "]";
	}

	/**
	 * Builds an event of one data source (type); attribute name and value are set on the result.
	 */
	public static class EventBuilder {
		private final ApELEvent event = new ApELEvent();

		public EventBuilder(String type) {
			event.setType(type);
		}

		public EventBuilder ofTypeInfo(String typeInfo) {
			event.setTypeInfo(typeInfo);
			return this;
		}

		public EventBuilder ofSubtype(String subtype) {
			event.setSubtype(subtype);
			return this;
		}

		public EventBuilder ofSubtypeInfo(String subtypeInfo) {
			event.setSubtypeInfo(subtypeInfo);
			return this;
		}

		public EventBuilder ofReferenceId(String referenceId) {
			event.setReferenceId(referenceId);
			return this;
		}

		public EventBuilder ofReferenceType(String referenceType) {
			event.setReferenceType(referenceType);
			return this;
		}

		public EventBuilder ofLogLevel(ApELLogLevel logLevel) {
			event.setLogLevel(logLevel);
			return this;
		}

		public EventBuilder ofAttributeDatatype(String attributeDatatype) {
			event.setAttributeDatatype(attributeDatatype);
			return this;
		}

		public EventBuilder atTime(LocalDateTime time) {
			event.setTime(time);
			return this;
		}

		public ApELEvent build() {
			return event;
		}
	}
}
