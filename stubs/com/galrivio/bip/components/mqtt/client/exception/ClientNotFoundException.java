// Replacement for the maker's MQTT client library: thrown when no MQTT client was given.
package com.galrivio.bip.components.mqtt.client.exception;

public class ClientNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public ClientNotFoundException(String message) {
		super(message);
	}
}
