// Plain stand-in for the pub/sub bridge's data model: a Modbus device the bridge reads.
package com.galrivio.ut.pubsub.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A Modbus device, reached through a TCP or RTU channel.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModbusDevice {

	private String id;
	private String name;
	private int address;
	private String channelType;
	private String channelName;
	private String channelId;
	private String byteOrder;
	private String scanMode;
	private int tagScanRate;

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

	public int getAddress() {
		return address;
	}

	public void setAddress(int address) {
		this.address = address;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getByteOrder() {
		return byteOrder;
	}

	public void setByteOrder(String byteOrder) {
		this.byteOrder = byteOrder;
	}

	public String getScanMode() {
		return scanMode;
	}

	public void setScanMode(String scanMode) {
		this.scanMode = scanMode;
	}

	public int getTagScanRate() {
		return tagScanRate;
	}

	public void setTagScanRate(int tagScanRate) {
		this.tagScanRate = tagScanRate;
	}
}
