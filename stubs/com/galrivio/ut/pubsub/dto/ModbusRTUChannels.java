// Plain stand-in for the pub/sub bridge's data model: a Modbus RTU (serial) channel.
package com.galrivio.ut.pubsub.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A Modbus RTU (serial) channel.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModbusRTUChannels {

	private String id;
	private String name;
	private String port;
	private int baudRate;
	private int dataBits;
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

	public int getBaudRate() {
		return baudRate;
	}

	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	public int getDataBits() {
		return dataBits;
	}

	public void setDataBits(int dataBits) {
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
}
