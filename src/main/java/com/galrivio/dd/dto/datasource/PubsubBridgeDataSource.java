package com.galrivio.dd.dto.datasource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.galrivio.ut.pubsub.dto.ModbusDevice;
import com.galrivio.ut.pubsub.dto.OpcClassicServer;
import com.galrivio.ut.pubsub.dto.OpcUAServer;
import com.galrivio.ut.pubsub.response.model.TagMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * Unknown properties in the bridge JSON are dropped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PubsubBridgeDataSource {
	private List<OpcUAServer> opcuaServers;

	private List<OpcClassicServer> opcClassicServers;

	private List<ModbusDevice> modbusDevices;

	private List<ModbusTcpChannels> modbusTCPChannels;

	private List<ModbusRTUChannels> modbusRTUChannels;

	private List<ModbusTag> modbusTags;

	private List<TagMapping> tagMappings;
	
	/**
	 * Starts as an empty list, so the getter returns a non-null list unless the setter was given
	 * null.
	 */
	private List<String> extendedTreeData = new ArrayList<String>();

	/**
	 * With Jackson, JSON objects inside these Object arrays arrive as maps and nested arrays as
	 * lists, so callers must cast each element.
	 */
	private Object[] opcdasampleTreeData;

	private Object[] opcuasampleTreeData;

	/**
	 * @return the opcuaServers
	 */
	public List<OpcUAServer> getOpcuaServers() {
		// Returns the stored list itself, so changes made by the caller show up in this object.
		return opcuaServers;
	}

	/**
	 * @param opcuaServers
	 *            the opcuaServers to set
	 */
	public void setOpcuaServers(List<OpcUAServer> opcuaServers) {
		this.opcuaServers = opcuaServers;
	}

	/**
	 * @return the opcClassicServers
	 */
	public List<OpcClassicServer> getOpcClassicServers() {
		return opcClassicServers;
	}

	/**
	 * @param opcClassicServers
	 *            the opcClassicServers to set
	 */
	public void setOpcClassicServers(List<OpcClassicServer> opcClassicServers) {
		this.opcClassicServers = opcClassicServers;
	}

	/**
	 * @return the modbusDevices
	 */
	public List<ModbusDevice> getModbusDevices() {
		return modbusDevices;
	}

	/**
	 * @param modbusDevices
	 *            the modbusDevices to set
	 */
	public void setModbusDevices(List<ModbusDevice> modbusDevices) {
		this.modbusDevices = modbusDevices;
	}

	/**
	 * @return the modbusTCPChannels
	 */
	public List<ModbusTcpChannels> getModbusTCPChannels() {
		return modbusTCPChannels;
	}

	/**
	 * @param modbusTCPChannels
	 *            the modbusTCPChannels to set
	 */
	public void setModbusTCPChannels(List<ModbusTcpChannels> modbusTCPChannels) {
		this.modbusTCPChannels = modbusTCPChannels;
	}

	/**
	 * @return the modbusRTUChannels
	 */
	public List<ModbusRTUChannels> getModbusRTUChannels() {
		return modbusRTUChannels;
	}

	/**
	 * @param modbusRTUChannels
	 *            the modbusRTUChannels to set
	 */
	public void setModbusRTUChannels(List<ModbusRTUChannels> modbusRTUChannels) {
		this.modbusRTUChannels = modbusRTUChannels;
	}

	/**
	 * @return the modbusTags
	 */
	public List<ModbusTag> getModbusTags() {
		return modbusTags;
	}

	/**
	 * @param modbusTags
	 *            the modbusTags to set
	 */
	public void setModbusTags(List<ModbusTag> modbusTags) {
		this.modbusTags = modbusTags;
	}

	/**
	 * @return the tagMappings
	 */
	public List<TagMapping> getTagMappings() {
		return tagMappings;
	}

	/**
	 * @param tagMappings
	 *            the tagMappings to set
	 */
	public void setTagMappings(List<TagMapping> tagMappings) {
		this.tagMappings = tagMappings;
	}

	/**
	 * @return the extendedTreeData
	 */
	public List<String> getExtendedTreeData() {
		return extendedTreeData;
	}

	/**
	 * @param extendedTreeData the extendedTreeData to set
	 */
	public void setExtendedTreeData(List<String> extendedTreeData) {
		this.extendedTreeData = extendedTreeData;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// extendedTreeData and the two sample tree arrays are left out, so logged output does not
		// show them.
		StringBuilder builder = new StringBuilder();
		builder.append("PubsubBridgeDataSource [opcuaServers=");
		builder.append(opcuaServers);
		builder.append(", opcClassicServers=");
		builder.append(opcClassicServers);
		builder.append(", modbusDevices=");
		builder.append(modbusDevices);
		builder.append(", modbusTCPChannels=");
		builder.append(modbusTCPChannels);
		builder.append(", modbusRTUChannels=");
		builder.append(modbusRTUChannels);
		builder.append(", modbusTags=");
		builder.append(modbusTags);
		builder.append(", tagMappings=");
		builder.append(tagMappings);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * @return the opcdasampleTreeData
	 */
	public Object[] getOpcdasampleTreeData() {
		return opcdasampleTreeData;
	}

	/**
	 * @param opcdasampleTreeData the opcdasampleTreeData to set
	 */
	public void setOpcdasampleTreeData(Object[] opcdasampleTreeData) {
		this.opcdasampleTreeData = opcdasampleTreeData;
	}

	/**
	 * @return the opcuasampleTreeData
	 */
	public Object[] getOpcuasampleTreeData() {
		return opcuasampleTreeData;
	}

	/**
	 * @param opcuasampleTreeData the opcuasampleTreeData to set
	 */
	public void setOpcuasampleTreeData(Object[] opcuasampleTreeData) {
		this.opcuasampleTreeData = opcuasampleTreeData;
	}

}
