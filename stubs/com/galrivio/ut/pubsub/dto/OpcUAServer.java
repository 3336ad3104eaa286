// Plain stand-in for the pub/sub bridge's data model: an OPC UA server the bridge reads.
package com.galrivio.ut.pubsub.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An OPC UA server the bridge reads tags from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OpcUAServer {

	private String id;
	private String url;
	private String securityMode;
	private String securityPolicy;
	private String userIdentityType;
	private String username;
	private String password;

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

	public String getSecurityMode() {
		return securityMode;
	}

	public void setSecurityMode(String securityMode) {
		this.securityMode = securityMode;
	}

	public String getSecurityPolicy() {
		return securityPolicy;
	}

	public void setSecurityPolicy(String securityPolicy) {
		this.securityPolicy = securityPolicy;
	}

	public String getUserIdentityType() {
		return userIdentityType;
	}

	public void setUserIdentityType(String userIdentityType) {
		this.userIdentityType = userIdentityType;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
