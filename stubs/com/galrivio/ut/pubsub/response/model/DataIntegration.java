// Plain stand-in for the pub/sub bridge's data model: a set of data sources sent to the bridge.
package com.galrivio.ut.pubsub.response.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A request to the bridge: data sources of one protocol.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataIntegration {

	private String protocol;
	private List<DataSources> dataSources;

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public List<DataSources> getDataSources() {
		return dataSources;
	}

	public void setDataSources(List<DataSources> dataSources) {
		this.dataSources = dataSources;
	}
}
