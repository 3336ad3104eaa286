// Replacement for the maker's MQTT client library: builds real Paho clients and connect options
// and subscribes them with a callback.
package com.galrivio.bip.components.mqtt.client.application;

import com.galrivio.bip.components.mqtt.client.exception.ClientNotFoundException;
import com.galrivio.bip.components.mqtt.client.exception.EmptyTopicException;

import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Creates Paho MQTT clients, their connect options and topic subscriptions.
 */
@Component
public class MqttClientConnection {

	private static final Logger LOG = LoggerFactory.getLogger(MqttClientConnection.class);

	/** Persistence type 0: in-flight messages are kept in memory only. */
	public static final int MEMORY_PERSISTENCE = 0;

	/**
	 * Creates a client that is not yet connected. Persistence type 0 keeps in-flight messages in
	 * memory; any other value keeps them in files under java.io.tmpdir.
	 */
	public MqttClient getMqttClient(int persistenceType, String serverUri, String clientId) throws MqttException {
		MqttClientPersistence persistence = persistenceType == MEMORY_PERSISTENCE ? new MemoryPersistence()
				: new MqttDefaultFilePersistence(Paths.get(System.getProperty("java.io.tmpdir"), "mqtt").toString());
		LOG.debug("Creating MQTT client {} for {}", clientId, serverUri);
		return new MqttClient(serverUri, clientId, persistence);
	}

	/**
	 * Connect options; user name and password are set only when not blank. The timeout and keep
	 * alive interval are in seconds.
	 */
	public MqttConnectOptions getMqttConnectOption(boolean cleanSession, String username, String password,
			String connectionTimeoutSeconds, String keepAliveSeconds) {
		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession(cleanSession);
		if (StringUtils.isNotBlank(username)) {
			options.setUserName(username);
		}
		if (StringUtils.isNotBlank(password)) {
			options.setPassword(password.toCharArray());
		}
		if (StringUtils.isNotBlank(connectionTimeoutSeconds)) {
			options.setConnectionTimeout(Integer.parseInt(connectionTimeoutSeconds.trim()));
		}
		if (StringUtils.isNotBlank(keepAliveSeconds)) {
			options.setKeepAliveInterval(Integer.parseInt(keepAliveSeconds.trim()));
		}
		return options;
	}

	/**
	 * Sets the callback on the (connected) client and subscribes it to the topic.
	 */
	public void subscribeTopic(int qos, String topic, MqttClient client, MqttCallback callback)
			throws EmptyTopicException, ClientNotFoundException, MqttException {
		if (StringUtils.isBlank(topic)) {
			throw new EmptyTopicException("MQTT topic must not be empty");
		}
		if (client == null) {
			throw new ClientNotFoundException("No MQTT client to subscribe to " + topic);
		}
		client.setCallback(callback);
		client.subscribe(topic, qos);
		LOG.info("MQTT client {} subscribed to {}", client.getClientId(), topic);
	}
}
