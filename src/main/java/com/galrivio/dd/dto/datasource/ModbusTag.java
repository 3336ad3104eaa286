/*
 * Describes one Modbus tag: the device it belongs to, the function, address and quantity used on
 * the Modbus side, and the data type and access level of its value. Every field is a plain string
 * with no checks, and Jackson ignores unknown JSON properties when reading it.
 */
package com.galrivio.dd.dto.datasource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A Modbus tag as the user enters it (numbers as text); the bridge id is filled in after saving.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModbusTag {

	private String id;
	/**
	 * Links the tag to its device by id as text; nothing here checks that such a device exists.
	 */
	private String modbusDeviceId;
	private String name;
	private String function;
	private String address;
	/**
	 * Text such as "2"; how many registers or coils it covers depends on the function, and it is
	 * not parsed or checked here.
	 */
	private String quantity;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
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

	@Override
	public String toString() {
		return "ModbusTag [id=" + id + ", modbusDeviceId=" + modbusDeviceId + ", name=" + name + ", function=" + function + ", address=" + address + ", quantity=" + quantity + ", dataType=" + dataType + ", accessLevel=" + accessLevel + "]";
	}
}
