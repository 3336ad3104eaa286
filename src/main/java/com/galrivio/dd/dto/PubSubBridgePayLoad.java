/*
 * Jackson bean for one network message: @JsonProperty maps each PascalCase key to a camelCase
 * field, and Messages becomes a list of PubSubBridgePayLoadMessages entries. The setters let
 * Jackson fill it. toString prints the values under their JSON key names and nests each message's
 * own toString.
 */
package com.galrivio.dd.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A pub/sub bridge network message ("ua-data") with its data set messages; JSON keys are
 * PascalCase.
 */
public class PubSubBridgePayLoad {

	@JsonProperty("MessageId")
	private String messageId;

	@JsonProperty("MessageType")
	private String messageType;

	@JsonProperty("PublisherId")
	private String publisherId;

	/**
	 * Kept as the raw string from the JSON. Nothing here parses the date, so any format passes
	 * through unchanged.
	 */
	@JsonProperty("Timestamp")
	private String timeStamp;

	/**
	 * Stays null when the JSON has no Messages key, rather than becoming an empty list.
	 */
	@JsonProperty("Messages")
	private List<PubSubBridgePayLoadMessages> messages;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getPublisherId() {
		return publisherId;
	}

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public List<PubSubBridgePayLoadMessages> getMessages() {
		return messages;
	}

	public void setMessages(List<PubSubBridgePayLoadMessages> messages) {
		this.messages = messages;
	}

	@Override
	public String toString() {
		return "PubSubBridgePayLoad [MessageId=" + messageId + ", MessageType=" + messageType + ", PublisherId="
				+ publisherId + ", Timestamp=" + timeStamp + ", Messages=" + messages + "]";
	}
}
