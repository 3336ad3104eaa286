// Plain stand-in for the pub/sub bridge's data model: a broker the bridge publishes to.
package com.galrivio.ut.pubsub.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A broker (queue) the bridge publishes a data source's values to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataQueue {

	private String id;
	private String type;
	private String url;
	private int port;
	private String topic;
	private String userIdentityType;
	private String username;
	private String password;
	private String authenticationCertificatePath;
	private String dataLoggerMode;
	private String transportProfile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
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

	public String getAuthenticationCertificatePath() {
		return authenticationCertificatePath;
	}

	public void setAuthenticationCertificatePath(String authenticationCertificatePath) {
		this.authenticationCertificatePath = authenticationCertificatePath;
	}

	public String getDataLoggerMode() {
		return dataLoggerMode;
	}

	public void setDataLoggerMode(String dataLoggerMode) {
		this.dataLoggerMode = dataLoggerMode;
	}

	public String getTransportProfile() {
		return transportProfile;
	}

	public void setTransportProfile(String transportProfile) {
		this.transportProfile = transportProfile;
	}
}
