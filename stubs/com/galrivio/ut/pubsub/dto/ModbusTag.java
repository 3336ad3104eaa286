// Plain stand-in for the pub/sub bridge's data model: a Modbus tag.
package com.galrivio.ut.pubsub.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A Modbus register or coil range read from a device.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModbusTag {

	private String id;
	private String modbusDeviceId;
	private String name;
	private String function;
	private int address;
	private int quantity;
	private String dataType;
	private String accessLevel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModbusDeviceId() {
		return modbusDeviceId;
	}

	public void setModbusDeviceId(String modbusDeviceId) {
		this.modbusDeviceId = modbusDeviceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public int getAddress() {
		return address;
	}

	public void setAddress(int address) {
		this.address = address;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(String accessLevel) {
		this.accessLevel = accessLevel;
	}
}
