/*
 * Holds the settings that describe one data source: its name, URL, communication protocol and HTTP
 * method, headers and parameter lists, authorization and body objects, TLS and port settings, and
 * protocol-specific extras such as an MQTT topic or websocket channel. It is a mutable bean with
 * no logic of its own. Jackson fills it through the setters. The Swagger annotations on the
 * getters shape the API documentation, and toString renders the object for logs with the
 * certificate password masked.
 */
package com.galrivio.dd.dto.datasource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Jackson ignores any JSON property that has no matching setter here instead of raising an error,
 * whatever the mapper's own setting for unknown properties.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataSourceValidationDTO {
	private String communicationProtocol;
	private String url;
	private String name;
	private String wsChannel;
	private String mqttTopic;
	private String requestMethod;
	private String authenticationProtocol;
	/**
	 * Fields without a modifier, like this one, are package-private, so other classes in this
	 * package can read and write them directly without going through the accessors.
	 */
	AuthorizationDTO authorizationObject;
	/**
	 * A primitive, so when the JSON omits it the value stays false; unlike port it can never be
	 * null.
	 */
	private boolean enableSsl;
	/**
	 * Boxed, so null means no port was given; code that unboxes it must handle null first.
	 */
	private Integer port;
	String certificateName;
	String certificatePw;
	/**
	 * parameter and additionalParameter hold RequestParameterDTOV2 entries, while requestHeaders
	 * holds RequestParameterDTO entries, so the lists cannot be swapped for one another.
	 */
	List<com.galrivio.dd.dto.datasource.RequestParameterDTOV2> parameter;
	List<com.galrivio.dd.dto.datasource.RequestParameterDTOV2> additionalParameter;
	List<RequestParameterDTO> requestHeaders;
	List<String> additionalParameterState;
	BodyDTO bodyObject;
	PubsubBridgeDataSource pubsubBridgeDataSourceObject;
	/**
	 * Entries are plain strings; no format is checked here.
	 */
	List<String> requestFlexiSoftIP;
	String bucketName;

	/**
	 * The position values order properties in the generated documentation, starting with name at
	 * 1; they do not follow the order of the getters in this class.
	 */
	@ApiModelProperty(position = 2, required = true, value = "Communication protocol", allowEmptyValue = false, allowableValues = "HTTP,HTTP_SERVER,MQTT")
	public String getCommunicationProtocol() {
		return communicationProtocol;
	}
	public void setCommunicationProtocol(String communicationProtocol) {
		this.communicationProtocol = communicationProtocol;
	}
	@ApiModelProperty(position = 3, required = true, value = "URL, example http://localhost:8080/example or https://localhost:8080/example or ws:// ... or wss:// or mqtt URL", allowEmptyValue = false)
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	@ApiModelProperty(position = 1, required = true, value = "Unique Data Source Name", allowEmptyValue = false)
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * hidden = true keeps this property out of the generated documentation, though Jackson still
	 * binds it from JSON.
	 */
	@ApiModelProperty(position = 4, required = false, value = "websocket name channel", allowEmptyValue = true, hidden = true)
	public String getWsChannel() {
		return wsChannel;
	}
	public void setWsChannel(String wsChannel) {
		this.wsChannel = wsChannel;
	}
	@ApiModelProperty(position = 5, required = true, value = "MQTT Topic name", allowEmptyValue = true, hidden = true)
	public String getMqttTopic() {
		return mqttTopic;
	}
	public void setMqttTopic(String mqttTopic) {
		this.mqttTopic = mqttTopic;
	}
	@ApiModelProperty(position = 6, required = true, value = "HTTP request method", allowEmptyValue = false, allowableValues = "GET,POST")
	public String getRequestMethod() {
		return requestMethod;
	}
	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}
	@ApiModelProperty(position = 7, required = true, value = "Type of Authorization", allowEmptyValue = false, allowableValues = "OAuth2,OpenID,SOPAS,Basic", hidden = true)
	public String getAuthenticationProtocol() {
		return authenticationProtocol;
	}
	public void setAuthenticationProtocol(String authenticationProtocol) {
		this.authenticationProtocol = authenticationProtocol;
	}
	@ApiModelProperty(position = 8, required = true, value = "Authorization Definition", allowEmptyValue = false, hidden = true)
	public AuthorizationDTO getAuthorizationObject() {
		return authorizationObject;
	}
	public void setAuthorizationObject(AuthorizationDTO authorizationObject) {
		this.authorizationObject = authorizationObject;
	}
	@ApiModelProperty(position = 10, required = true, value = "List of HTTP GET/POST Header(s)", allowEmptyValue = true)
	public List<com.galrivio.dd.dto.datasource.RequestParameterDTOV2> getParameter() {
		return parameter;
	}
	public void setParameter(List<com.galrivio.dd.dto.datasource.RequestParameterDTOV2> parameter) {
		this.parameter = parameter;
	}
	@ApiModelProperty(position = 9, required = true, value = "List of HTTP GET/POST Parameter(s)", allowEmptyValue = true)
	public List<RequestParameterDTO> getRequestHeaders() {
		return requestHeaders;
	}
	
	public void setRequestHeaders(List<RequestParameterDTO> requestHeaders) {
		this.requestHeaders = requestHeaders;
	}

	public BodyDTO getBodyObject() {
		return bodyObject;
	}
	public void setBodyObject(BodyDTO bodyObject) {
		this.bodyObject = bodyObject;
	}
	@ApiModelProperty(position = 11, required = true, value = "List of HTTP GET/POST Path Variable Parameter(s)", allowEmptyValue = true)
	public List<com.galrivio.dd.dto.datasource.RequestParameterDTOV2> getAdditionalParameter() {
		return additionalParameter;
	}
	public void setAdditionalParameter(List<com.galrivio.dd.dto.datasource.RequestParameterDTOV2> additionalParameter) {
		this.additionalParameter = additionalParameter;
	}
	@ApiModelProperty(position = 12, required = true, value = "List of Paramter State", allowEmptyValue = true)
	public List<String> getAdditionalParameterState() {
		return additionalParameterState;
	}
	public void setAdditionalParameterState(List<String> additionalParameterState) {
		this.additionalParameterState = additionalParameterState;
	}
	@ApiModelProperty(position = 13, required = false, value = "Certificate name for Certificate Management", allowEmptyValue = true)
	public String getCertificateName() {
		return certificateName;
	}
	public void setCertificateName(String certificateName) {
		this.certificateName = certificateName;
	}	
	
	/**
	 * The is prefix on a primitive boolean getter gives the JSON property name enableSsl.
	 */
	@ApiModelProperty(position = 14, required = false, value = "boolean for if ssl is enabled", allowEmptyValue = true)
	public boolean isEnableSsl() {
		return enableSsl;
	}
	public void setEnableSsl(boolean enableSsl) {
		this.enableSsl = enableSsl;
	}
	
	@ApiModelProperty(position = 15, required = false, value = "int for the port number of TCP Server", allowEmptyValue = true)
	public Integer getPort() {
		return port;
	}
	public void setPort(Integer port) {
		this.port = port;
	}
	
	@ApiModelProperty(position = 16, required = false, value = "Certificate pw for Certificate Management", allowEmptyValue = true)
	public String getCertificatePw() {
		return certificatePw;
	}
	public void setCertificatePw(String certificatePw) {
		this.certificatePw = certificatePw;
	}
	
	@ApiModelProperty(position = 17, required = false, value = "Ipaddresses for Flexi config", allowEmptyValue = true)
	public List<String> getRequestFlexiSoftIP() {
		return requestFlexiSoftIP;
	}
	public void setRequestFlexiSoftIP(List<String> requestFlexiSoftIP) {
		this.requestFlexiSoftIP = requestFlexiSoftIP;
	}
	public PubsubBridgeDataSource getPubsubBridgeDataSourceObject() {
		return pubsubBridgeDataSourceObject;
	}
	public void setPubsubBridgeDataSourceObject(PubsubBridgeDataSource pubsubBridgeDataSourceObject) {
		this.pubsubBridgeDataSourceObject = pubsubBridgeDataSourceObject;
	}
	@Override
	public String toString() {
		return "DataSourceValidationDTO [communicationProtocol=" + communicationProtocol + ", url=" + url + ", name="
				+ name + ", wsChannel=" + wsChannel + ", mqttTopic=" + mqttTopic + ", requestMethod=" + requestMethod
				+ ", authenticationProtocol=" + authenticationProtocol + ", authorizationObject=" + authorizationObject
				+ ", enableSsl=" + enableSsl + ", port=" + port + ", certificateName=" + certificateName
				+ ", certificatePw=" + (certificatePw == null ? null : "****") + ", parameter=" + parameter + ", additionalParameter="
				+ additionalParameter + ", requestHeaders=" + requestHeaders + ", additionalParameterState="
				+ additionalParameterState + ", bodyObject=" + bodyObject + ", pubsubBridgeDataSourceObject="
				+ pubsubBridgeDataSourceObject + ", requestFlexiSoftIP=" + requestFlexiSoftIP + "]";
	}
	public String getBucketName() {
		return bucketName;
	}
	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}
	
	
}
