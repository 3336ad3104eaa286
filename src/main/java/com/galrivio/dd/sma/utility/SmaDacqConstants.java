/*
 * Holds shared constants for SMA data acquisition: hex and byte sizes used to measure datasets,
 * the expected byte count of each dataset, and MQTT log text, key names and topic suffixes.
 */
package com.galrivio.dd.sma.utility;

public class SmaDacqConstants {

  /**
   * A byte count times this gives a hex-digit count. For example, DS2's 32 bytes take 64 hex
   * digits.
   */
  public static final int HEX_DIGITS_PER_BYTE = 2;
  /**
   * In dataset 2 each checksum is CHECKSUM_LENGTH_BYTES long (8 hex digits), and the
   * RESERVED_BYTES_LENGTH reserved bytes (32 digits) follow them.
   */
  public static final int CHECKSUM_LENGTH_BYTES = 4;
  public static final int BITS_PER_BYTE = 8;
  /**
   * 15 modules at DS3_NUMBER_OF_MODULE_BYTES (4) bytes each make 60, which matches
   * DS3_EXPECTED_BYTES.
   */
  public static final int DS3_NUMBER_OF_MODULES = 15;
  public static final int RESERVED_BYTES_LENGTH = 16;
  public static final int HEXIDECIMAL_RADIX = 16;


  public static final int DATASET_OFFSET = 20;
  public static final int DS1_BYTES = 50;
  public static final int DS3_NUMBER_OF_MODULE_BYTES = 4;


  /**
   * DS1_EXPECTED_BYTES has the same value as DS1_BYTES.
   */
  public static final int DS1_EXPECTED_BYTES = 50;
  public static final int DS2_EXPECTED_BYTES = 32;
  public static final int DS3_EXPECTED_BYTES = 60;
  public static final int DS4_EXPECTED_BYTES = 32;

  public static final String MQTT_CONNECTION_LOST_MESSAGE = "Connection to MQTT Broker lost";
  public static final String MQTT_MESSAGE_RECIEVED_MESSAGE = "MQTT Recieved: ";
  public static final String MQTT_SCANNER_TOPIC_ROOT = "mqtt_scanner_id";
  public static final String MQTT_CLIENT_CONNECTED_MESSAGE = "MQTT Connected: ";
  public static final String MQTT_BROKER_URL = "mqtt_url";
  /**
   * In MQTT topic filters, "#" is the multi-level wildcard and matches every level below its
   * position.
   */
  public static final String MQTT_TOPIC_WILDCARD_EXTENTION = "#";
  /**
   * Both suffixes start with "/", so they are appended directly to a topic root.
   */
  public static final String MQTT_TOPIC_FIELD_DATA_EXTENTION = "/fieldData";
  public static final String MQTT_TOPIC_SCAN_DATA_EXTENTION = "/scanData";
  public static final String MQTT_CLIENT_ID = "mqtt_client_id";
}
