// Plain stand-in for the pub/sub bridge's data model: an OPC Classic (DA) server the bridge reads.
package com.galrivio.ut.pubsub.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An OPC Classic (DA) server the bridge reads tags from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OpcClassicServer {

	private String id;
	private String url;
	private String serverType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getServerType() {
		return serverType;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}
}
