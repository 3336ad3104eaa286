/*
 * Describes one Modbus TCP channel by name, IP address and port, all strings with no validation,
 * so a malformed address or port passes through unchanged; Jackson ignores unknown JSON properties
 * when reading it.
 */
package com.galrivio.dd.dto.datasource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A Modbus TCP channel as the user enters it (port as text); the bridge id is filled in after saving.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModbusTcpChannels {

	private String id;
	private String name;
	private String ipAddress;
	/**
	 * Text such as "502"; it is not parsed or range-checked here.
	 */
	private String port;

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

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	@Override
	public String toString() {
		return "ModbusTcpChannels [id=" + id + ", name=" + name + ", ipAddress=" + ipAddress + ", port=" + port + "]";
	}
}
