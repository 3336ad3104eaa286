// Replacement for the maker's MQTT client library: thrown when the MQTT topic is empty.
package com.galrivio.bip.components.mqtt.client.exception;

public class EmptyTopicException extends Exception {

	private static final long serialVersionUID = 1L;

	public EmptyTopicException(String message) {
		super(message);
	}
}
