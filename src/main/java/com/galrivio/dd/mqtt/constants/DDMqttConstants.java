package com.galrivio.dd.mqtt.constants;

/**
 * Class that holds the constants for MQTT Component
 */
public class DDMqttConstants {
	
	/**
	 * Invalid MQTT Url error 
	 */
	public static final String INVALID_MQTT_URL = "Invalid MQTT URL.";
	/**
	 * Invalid MQTT Topic error 
	 */
	public static final String INVALID_MQTT_TOPIC = "Invalid MQTT Topic.";
	
	
	/**
	 * Invalid MQTT UserName error 
	 */
	public static final String INVALID_MQTT_USERNAME = "Mqtt Username not Provided";
	
	/**
	 * Invalid MQTT Password error 
	 */
	public static final String INVALID_MQTT_PW = "Mqtt Password not Provided";
	
	
	/**
	 * Invalid MQTT Configuration error
	 */
	public static final String INVALID_MQTT_CONFIG = "Invalid MQTT Configuration";
	
	/**
	 * Invalid SSL Configuration error
	 */
	public static final String INVALID_SSL_CONFIG = "Invalid SSL Configuration";
	
	/**
	 * Connecting To Mqtt Server String
	 */
	public static final String CONNECTING_TO_MQTT = "Connecting to Mqtt Server...";
	
	/**
	 * Mqtt Connection Lost String
	 */
	public static final String CONNECTION_LOST = "Mqtt Connection Lost.";
}
