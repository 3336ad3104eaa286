// Replacement for the maker's MQTT client library: holder of a client with its callback, options
// and topic.
package com.galrivio.bip.components.mqtt.client.object;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * A subscribed MQTT client with what is needed to connect and subscribe it again.
 */
public class MqttClientObject {

	private final MqttClient mqttClient;
	private final MqttCallback mqttCallback;
	private final MqttConnectOptions mqttConnectionOptions;
	private final String topic;

	public MqttClientObject(MqttClient mqttClient, MqttCallback mqttCallback, MqttConnectOptions mqttConnectionOptions,
			String topic) {
		this.mqttClient = mqttClient;
		this.mqttCallback = mqttCallback;
		this.mqttConnectionOptions = mqttConnectionOptions;
		this.topic = topic;
	}

	public MqttClient getMqttClient() {
		return mqttClient;
	}

	public MqttCallback getMqttCallback() {
		return mqttCallback;
	}

	public MqttConnectOptions getMqttConnectionOptions() {
		return mqttConnectionOptions;
	}

	public String getTopic() {
		return topic;
	}
}
