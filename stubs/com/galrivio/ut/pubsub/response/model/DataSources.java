// Plain stand-in for the pub/sub bridge's data model: one data source configured in the bridge.
package com.galrivio.ut.pubsub.response.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.galrivio.ut.pubsub.dto.DataQueue;
import com.galrivio.ut.pubsub.dto.ModbusDevice;
import com.galrivio.ut.pubsub.dto.ModbusRTUChannels;
import com.galrivio.ut.pubsub.dto.ModbusTCPChannels;
import com.galrivio.ut.pubsub.dto.ModbusTag;
import com.galrivio.ut.pubsub.dto.OpcClassicServer;
import com.galrivio.ut.pubsub.dto.OpcUAServer;

import java.util.List;

/**
 * One data source of the bridge: where it reads, what it maps and where it publishes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataSources {

	private String name;
	private int publishingInterval;
	private String dataSetFieldContentMask;
	private List<DataQueue> broker;
	private List<OpcUAServer> opcuaServers;
	private List<OpcClassicServer> opcClassicServers;
	private List<ModbusDevice> modbusDevices;
	private List<ModbusTag> modbusTags;
	private List<ModbusTCPChannels> modbusTCPChannels;
	private List<ModbusRTUChannels> modbusRTUChannels;
	private List<TagMapping> tagMappings;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPublishingInterval() {
		return publishingInterval;
	}

	public void setPublishingInterval(int publishingInterval) {
		this.publishingInterval = publishingInterval;
	}

	public String getDataSetFieldContentMask() {
		return dataSetFieldContentMask;
	}

	public void setDataSetFieldContentMask(String dataSetFieldContentMask) {
		this.dataSetFieldContentMask = dataSetFieldContentMask;
	}

	public List<DataQueue> getBroker() {
		return broker;
	}

	public void setBroker(List<DataQueue> broker) {
		this.broker = broker;
	}

	public List<OpcUAServer> getOpcuaServers() {
		return opcuaServers;
	}

	public void setOpcuaServers(List<OpcUAServer> opcuaServers) {
		this.opcuaServers = opcuaServers;
	}

	public List<OpcClassicServer> getOpcClassicServers() {
		return opcClassicServers;
	}

	public void setOpcClassicServers(List<OpcClassicServer> opcClassicServers) {
		this.opcClassicServers = opcClassicServers;
	}

	public List<ModbusDevice> getModbusDevices() {
		return modbusDevices;
	}

	public void setModbusDevices(List<ModbusDevice> modbusDevices) {
		this.modbusDevices = modbusDevices;
	}

	public List<ModbusTag> getModbusTags() {
		return modbusTags;
	}

	public void setModbusTags(List<ModbusTag> modbusTags) {
		this.modbusTags = modbusTags;
	}

	public List<ModbusTCPChannels> getModbusTCPChannels() {
		return modbusTCPChannels;
	}

	public void setModbusTCPChannels(List<ModbusTCPChannels> modbusTCPChannels) {
		this.modbusTCPChannels = modbusTCPChannels;
	}

	public List<ModbusRTUChannels> getModbusRTUChannels() {
		return modbusRTUChannels;
	}

	public void setModbusRTUChannels(List<ModbusRTUChannels> modbusRTUChannels) {
		this.modbusRTUChannels = modbusRTUChannels;
	}

	public List<TagMapping> getTagMappings() {
		return tagMappings;
	}

	public void setTagMappings(List<TagMapping> tagMappings) {
		this.tagMappings = tagMappings;
	}
}
