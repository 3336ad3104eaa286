// Plain stand-in for the pub/sub bridge's data model: the mapping of a device tag to a published field.
package com.galrivio.ut.pubsub.response.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Maps a tag of a server or device to a field of the data set the bridge publishes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TagMapping {

	private String publisherTag;
	private String dataType;
	private String valueRank;
	private String publisherUrl;
	private String publisherType;
	private String dataSetId;

	public String getPublisherTag() {
		return publisherTag;
	}

	public void setPublisherTag(String publisherTag) {
		this.publisherTag = publisherTag;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getValueRank() {
		return valueRank;
	}

	public void setValueRank(String valueRank) {
		this.valueRank = valueRank;
	}

	public String getPublisherUrl() {
		return publisherUrl;
	}

	public void setPublisherUrl(String publisherUrl) {
		this.publisherUrl = publisherUrl;
	}

	public String getPublisherType() {
		return publisherType;
	}

	public void setPublisherType(String publisherType) {
		this.publisherType = publisherType;
	}

	public String getDataSetId() {
		return dataSetId;
	}

	public void setDataSetId(String dataSetId) {
		this.dataSetId = dataSetId;
	}
}
