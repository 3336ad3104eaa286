// Plain stand-in for the pub/sub bridge's data model: a Modbus TCP channel.
package com.galrivio.ut.pubsub.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A Modbus TCP channel (address and port of the devices).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModbusTCPChannels {

	private String id;
	private String name;
	private String ipAddress;
	private int port;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
