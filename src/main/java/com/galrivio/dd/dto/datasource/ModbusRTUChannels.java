/*
 * Describes one serial Modbus channel by its name, port and line settings, every field a plain
 * string, so parsing and range checks happen wherever the values are used. Jackson ignores unknown
 * JSON properties when reading it, so extra fields sent by a client do not make deserialization
 * fail.
 */
package com.galrivio.dd.dto.datasource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A Modbus RTU (serial) channel as the user enters it (numbers as text); the bridge id is filled in after saving.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModbusRTUChannels {

	private String id;
	private String name;
	private String port;
	/**
	 * A value such as "9600" stays text; nothing here checks that it parses as a number.
	 */
	private String baudRate;
	private String dataBits;
	/**
	 * Any text is accepted; no fixed set of parity names is enforced here.
	 */
	private String parity;
	private String stopBits;
	private String rtsControl;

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

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getBaudRate() {
		return baudRate;
	}

	public void setBaudRate(String baudRate) {
		this.baudRate = baudRate;
	}

	public String getDataBits() {
		return dataBits;
	}

	public void setDataBits(String dataBits) {
		this.dataBits = dataBits;
	}

	public String getParity() {
		return parity;
	}

	public void setParity(String parity) {
		this.parity = parity;
	}

	public String getStopBits() {
		return stopBits;
	}

	public void setStopBits(String stopBits) {
		this.stopBits = stopBits;
	}

	public String getRtsControl() {
		return rtsControl;
	}

	public void setRtsControl(String rtsControl) {
		this.rtsControl = rtsControl;
	}

	@Override
	public String toString() {
		return "ModbusRTUChannels [id=" + id + ", name=" + name + ", port=" + port + ", baudRate=" + baudRate + ", dataBits=" + dataBits + ", parity=" + parity + ", stopBits=" + stopBits + ", rtsControl=" + rtsControl + "]";
	}
}
