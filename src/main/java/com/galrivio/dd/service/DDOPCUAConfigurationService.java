/*
 * Turns a data-source DTO into the pub/sub bridge's DataIntegration model, validates it according
 * to its communication protocol (OPCUA, OPCDA, MODBUSTCP or MODBUSRTU), and creates, updates,
 * fetches or removes it through IPubSubBridgeDataIntegration. On create, a new DataSources gets an
 * MQTT broker queue built from injected settings, the sections for its own protocol, and one blank
 * default entry in each section that belongs to another protocol. On update, the stored source is
 * fetched by name and its sections are overwritten in place, keeping the ids the bridge already
 * assigned. In both paths, pubsubBridgeValidations runs before anything is built, and the bridge's
 * error map is turned into a DDDataSourceValidationException. Helpers also build a sample JSON
 * payload, a health-topic DTO, and a DTO trimmed to the sections of its protocol.
 */
package com.galrivio.dd.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.ap.services.decryption.service.IDecryptionService;
import com.galrivio.dd.controller.exception.DDDataSourceValidationException;
import com.galrivio.dd.dto.PubSubBridgePayLoad;
import com.galrivio.dd.dto.PubSubBridgePayLoadMessages;
import com.galrivio.dd.dto.PubSubBridgePayLoadMetaDataVersion;
import com.galrivio.dd.dto.datasource.AuthorizationDTO;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.datasource.DataSourceValidationDTO;
import com.galrivio.dd.dto.datasource.ModbusTcpChannels;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;
import com.galrivio.dd.util.DDLocalizationUtils;
import com.galrivio.ut.pubsub.dao.IPubSubBridgeDataIntegration;
import com.galrivio.ut.pubsub.dto.DataQueue;
import com.galrivio.ut.pubsub.dto.ModbusDevice;
import com.galrivio.ut.pubsub.dto.ModbusRTUChannels;
import com.galrivio.ut.pubsub.dto.ModbusTCPChannels;
import com.galrivio.ut.pubsub.dto.ModbusTag;
import com.galrivio.ut.pubsub.dto.OpcClassicServer;
import com.galrivio.ut.pubsub.dto.OpcUAServer;
import com.galrivio.ut.pubsub.response.model.DataIntegration;
import com.galrivio.ut.pubsub.response.model.DataSources;
import com.galrivio.ut.pubsub.response.model.TagMapping;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.RestClientException;

/**
 * The Class DDOPCUAConfigurationService.
 */
@Service
public class DDOPCUAConfigurationService implements IDDOPCUAConfigurationService {

	/**
	 * Broker URL used only as the url of the health-status DTO built in getHealthStatusMqttTopic;
	 * broker queues use the address and port fields below.
	 */
	@Value("${mqtt.url:tcp://127.0.0.1:1883}")
	private String mqtturl;

	/**
	 * Written as the url of the MQTT DataQueue that mqttConfiguration attaches to each created
	 * data source.
	 */
	@Value("${mqtt.ipaddress:127.0.0.1}")
	private String mqtt_ipaddress;

	/**
	 * Kept as text and parsed with Short.parseShort on every create, so a value that is not a
	 * number or is above 32767 makes each store throw NumberFormatException.
	 */
	@Value("${mqtt.port:1883}")
	private String mqtt_port;
	
	/**
	 * Copied to the broker queue; only the exact, case-sensitive value
	 * "UsernamePasswordAndCertificate" also adds a certificate path.
	 */
	@Value("${mqtt.useridentitype:UsernamePassword}")
	private String mqtt_useridentitype;
	
	/**
	 * Passed through decryptUsernamePassword and used as the health-status username; broker queues
	 * use the SSL pair further down instead.
	 */
	@Value("${mqtt.username:QH0pBhEKBsK6/YiGrz1IEHOjB0b7qZZCug3FkRVhp6MEKQlyQjzgJuGoWVciZTd1JnL8yNMEO9Xw6TS9KJE12Q==}")
	private  String mqttUserName;
	
	/**
	 * Decrypted like mqttUserName and used only as the health-status password.
	 */
	@Value("${mqtt.password:W2j1+LehuHwCM4FRD5t8NUzN4wOM5rXLaeupisOxpabO25rfU/gTZCrsUr1LLEWbQ8v2pguN0EdMCmTE2ila2Z==}")
	private  String mqttPassword;
	
	/**
	 * Comma-separated list; validateOpcUAServer splits it and requires an exact, case-sensitive
	 * match, and appends the whole list to the error text.
	 */
	@Value("${opc.pubsub.securitypolicy:None,Basic128Rsa15,Basic256Sha256}")
	private String pubsubSecurityPolicy;
	
	/**
	 * Allowed OPC UA security modes, matched and reported the same way as the policy list.
	 */
	@Value("${opc.pubsub.secruitysettings:None,Sign,SignAndEncrypt}")
	private String pubsubSecurityMode;
	
	/**
	 * Allowed user identity types for OPC UA servers, matched and reported the same way as the
	 * policy list.
	 */
	@Value("${opc.pubsub.authenticationsettings:Anonymous,UsernamePassword}")
	private String pubsubauthenticationSettings;
	
	/**
	 * Copied unchanged into the broker queue of each created source.
	 */
	@Value("${mqtt.dataloggermode:FallBack}")
	private String mqtt_dataloggermode;
	
	/**
	 * Used as both the name and the MQTT topic of the health-status DTO.
	 */
	@Value("${opc.health.topic:PubSubHealthStatus}")
	private  String pubsubTopicHealthStatus;

	/**
	 * Turned into an absolute path with File.getAbsolutePath, so a relative value is resolved
	 * against the process working directory.
	 */
	@Value("${mqtt.caFilePath:certificate/keystore.p12}")
	private  String mqtt_SSLCertificate;

	/**
	 * Tag mapping data types must appear in this comma-separated list, compared case-sensitively;
	 * the OPC DA check also accepts "Single" in any case.
	 */
	@Value("${opc.pubsub.valid.datatype:Int16,Int32,Int64,UInt16,UInt32,UInt64,BooleanArray,ShortArray,UShortArray,IntArray,UIntArray,LongArray,ULongArray,FloatArray,DoubleArray,StringArray,Boolean,Float,Double,String}")
	private String allowedDataTypesforTagMapping;

	/**
	 * Set on each DataSources built by storeDataSourceIntoPubsubBridge; the update path leaves the
	 * stored interval as it is.
	 */
	@Value("${opc.pubsub.publishingInterval:1000}")
	private int publishingInterval;
	
	/**
	 * Decrypted and set as the password of every broker queue built by mqttConfiguration.
	 */
	@Value("${mqtt.pubsub.ssl.password:UUr9M2Yv4/CE82NVUPqCaeR1cbfzNu/7J6F+0EolGlr1so36QtU53RynIdxOl07S0he+Giy4R5CEqqFnUqc3uU==}")
	private String mqttPubsubSSLPassword;

	/**
	 * Decrypted and set as the username of every broker queue built by mqttConfiguration.
	 */
	@Value("${mqtt.pubsub.ssl.username:Mejq3ISEZWqPKNNNZRjpXIbCnvrzJdd44oY6CzwF6A4KmDMOIB8V7DGgfK6LPgr6UGr0s/A3YGOcjObYETWZnA==}")
	private String mqttPubsubSSLUsername;

	/**
	 * Bridge client behind every fetch, add, update and remove in this class.
	 */
	@Autowired
	IPubSubBridgeDataIntegration pubSubBridgeDataIntegration;

	/**
	 * Decrypts the configured credential strings through decryptUsernamePassword.
	 */
	@Autowired
	private IDecryptionService decryptionService;

	@Autowired(required = true)
	private DDCacheManager cacheManager;

	/**
	 * Resolves each *_ERROR key below into a message for the caller's locale.
	 */
	@Autowired
	DDLocalizationUtils localizationUtils;

	/** The Constant LOG. */
	public static final Logger LOG = LoggerFactory.getLogger(DDOPCUAConfigurationService.class);

	/**
	 * Written as the dataSetFieldContentMask of each data source this class creates.
	 */
	private static final String DATA_SOURCE_EVENT_TYPE = "Data-Source";

	/**
	 * Protocol names are compared with String.equals against getCommunicationProtocol(), so
	 * matching is case-sensitive and a null protocol throws NullPointerException at the first
	 * comparison.
	 */
	private final String MQTT = "MQTT";
	private final String OPCUA = "OPCUA";
	private final String OPCDA = "OPCDA";
	private final String MODBUSRTU = "MODBUSRTU";
	private final String MODBUSTCP = "MODBUSTCP";

	/**
	 * VALUE and the five fields after it are fixed strings placed into the sample payload, so
	 * every call to formingExpectPayloadIntoJson returns the same header fields.
	 */
	private final String VALUE = "Value";
	private final String DATASET_WRITER_ID = "101";
	private final String MESSAGE_ID = "196150b5-e7b9-4736-baff-f12689f0c705";
	private final String MESSAGE_TYPE = "ua-data";
	private final String PUBLISHER_ID = "1e2d0e0e-bdbd-4471-af2e-0f4923577d79";
	private final String TIME_STAMP = "1670828364";

	/**
	 * Compared ignoring case with the server's identity type; on a match both username and
	 * password become required.
	 */
	private final String USERNAMEPASSWORD = "UsernamePassword";
	
	/**
	 * Thrown as the exception message as it stands, without going through localizationUtils, when
	 * no tag mapping exists for the sample payload.
	 */
	private final String TAGMAPPING_ERROR = "TAGMAPPING_ERROR";
	/**
	 * Localized and then followed by the list of rejected publisher tags and the accepted data
	 * types.
	 */
	private final String TAG_DATATYPE_MAPPING_ERROR = "TAG_DATATYPE_MAPPING_ERROR";

	/**
	 * The OPC UA keys below are localized in validateOpcUAServer; the mode, policy and identity
	 * messages also get the allowed values appended.
	 */
	private final String OPCUASERVER_URL_ERROR = "OPCUASERVER_URL_ERROR";	
	private final String OPCUASERVER_SECURITYMODE_ERROR = "OPCUASERVER_SECURITYMODE_ERROR ";
	private final String OPCUASERVER_SECURITYPOLICY_ERROR = "OPCUASERVER_SECURITYPOLICY_ERROR ";
	private final String OPCUASERVER_USERIDENTITYPE_ERROR = "OPCUASERVER_USERIDENTITYPE_ERROR  ";
	private final String OPCUASERVER_USERNAME_ERROR = "OPCUASERVER_USERNAME_ERROR";
	private final String OPCUASERVER_PASSWORD_ERROR = "OPCUASERVER_PASSWORD_ERROR";
	
	private final String OPCDASERVER_URL_ERROR = "OPCDASERVER_URL_ERROR";
	
	/**
	 * These keys are checked in validateOpcModbusTags in declaration order, and the first blank
	 * field decides which message is thrown.
	 */
	private final String TAGMAPPING_DATATYPE_ERROR = "TAGMAPPING_DATATYPE_ERROR";
	private final String TAGMAPPING_PUBLISHERTAG_ERROR = "TagMapping PublisherTag cannot be null or empty";
	private final String TAGMAPPING_VALUERANK_ERROR = "TAGMAPPING_PUBLISHERTAG_ERROR";
	private final String TAGMAPPING_PUBLISHERURL_ERROR = "TAGMAPPING_PUBLISHERURL_ERROR";
	private final String TAGMAPPING_PUBLISHERTYPE_ERROR = "TAGMAPPING_PUBLISHERTYPE_ERROR";
	
	/**
	 * Device keys follow the order of the checks in validateModbusDevices.
	 */
	private final String MODBUSDEVICE_NAME_ERROR = "MODBUSDEVICE_NAME_ERROR";
	private final String MODBUSDEVICE_CHANNELTYPE_ERROR = "MODBUSDEVICE_CHANNELTYPE_ERROR";
	private final String MODBUSDEVICE_CHANNELNAME_ERROR = "MODBUSDEVICE_CHANNELNAME_ERROR";
	private final String MODBUSDEVICE_BYTEORDER_ERROR = "MODBUSDEVICE_BYTEORDER_ERROR";
	private final String MODBUSDEVICE_SCANMODE_ERROR = "MODBUSDEVICE_SCANMODE_ERROR";
	
	/**
	 * Tag keys follow the order of the checks in validateModbusTags.
	 */
	private final String MODBUSTAG_NAME_ERROR = "MODBUSTAG_NAME_ERROR";
	private final String MODBUSTAG_FUNCTION_ERROR = "MODBUSTAG_FUNCTION_ERROR";
	private final String MODBUSTAG_DATATYPE_ERROR = "MODBUSTAG_DATATYPE_ERROR";
	private final String MODBUSTAG_ACCESSLEVEL_ERROR = "MODBUSTAG_ACCESSLEVEL_ERROR";
	private final String MODBUSTAG_QUANTITY_ERROR = "MODBUSTAG_QUANTITY_ERROR";
	
	/**
	 * TCP channel keys follow the order of the checks in validateModbusTcpChannels.
	 */
	private final String MODBUSTCPCHANNEL_NAME_ERROR = "MODBUSTCPCHANNEL_NAME_ERROR";
	private final String MODBUSTCPCHANNEL_IPADDRESS_ERROR = "MODBUSTCPCHANNEL_IPADDRESS_ERROR";
	private final String MODBUSTCPCHANNEL_PORT_ERROR = "MODBUSTCPCHANNEL_PORT_ERROR";
	
	/**
	 * RTU channel keys follow the order of the checks in validateModbusRtuChannels.
	 */
	private final String MODBUSRTUCHANNEL_NAME_ERROR = "MODBUSRTUCHANNEL_NAME_ERROR";
	private final String MODBUSRTUCHANNEL_PARITY_ERROR = "MODBUSRTUCHANNEL_PARITY_ERROR";
	private final String MODBUSRTUCHANNEL_PORT_ERROR = "MODBUSRTUCHANNEL_PORT_ERROR";
	private final String MODBUSRTUCHANNEL_STOPBITS_ERROR = "MODBUSRTUCHANNEL_STOPBITS_ERROR";
	private final String MODBUSRTUCHANNEL_RTSCONTROLLER_ERROR = "MODBUSRTUCHANNEL_RTSCONTROLLER_ERROR";
	private final String MODBUSRTUCHANNEL_BAUDRATE_ERROR = "MODBUSRTUCHANNEL_BAUDRATE_ERROR";
	private final String MODBUSRTUCHANNEL_DATABITS_ERROR = "MODBUSRTUCHANNEL_DATABITS_ERROR";
	/**
	 * Raised when another stored source uses the same serial port with different line settings.
	 */
	private final String MODBUSRTUCHANNEL_DUPLICATE_PORT = "MODBUSRTUCHANNEL_DUPLICATE_PORT";
	
	
	/**
	 * Server type given to an updated OPC DA server when the stored server has a blank type.
	 */
	public  static final String  DA = "DA";


	/**
	 * Builds one DataSources from the DTO and sends it to the bridge. If the validation object or
	 * its bridge object is null, nothing is validated or sent and false is returned. Otherwise the
	 * result is whatever creatDataSourceInPubsubbridge returns, or one of its exceptions.
	 */
	@Override
	public boolean storeDataSourceIntoPubsubBridge(DataSourceDTO datasources,String locale)
			throws RestClientException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException,
			InvocationTargetException, IOException, DDDataSourceValidationException {
		boolean storeSucessfully = false;
		if (datasources.getDataSourceValidationObject() != null
				&& datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject() != null) {
			DataIntegration dataIntegration = new DataIntegration();
			List<DataSources> listOfDataSources = new ArrayList<>();
			// Validation runs first with isUpdate false, so any invalid field throws before a
			// model object is sent.
			pubsubBridgeValidations(datasources,false,locale);
			DataSources emptySource = new DataSources();
			// The data source name also becomes the MQTT topic in mqttConfiguration.
			emptySource.setName(datasources.getDataSourceValidationObject().getName());
			emptySource.setDataSetFieldContentMask(DATA_SOURCE_EVENT_TYPE);
			emptySource.setPublishingInterval(publishingInterval);
			// Attaches the single broker queue before the protocol sections are filled.
			mqttConfiguration(datasources, emptySource);
			// OPC protocols fill their own server list and blank defaults for the other sections;
			// Modbus protocols go through populateModBusData. Any other protocol leaves those
			// sections unset.
			if (datasources.getDataSourceValidationObject().getCommunicationProtocol().equals(OPCUA)
					|| datasources.getDataSourceValidationObject().getCommunicationProtocol().equals(OPCDA)) {
				populateOPCUADAdata(datasources, emptySource);
			}
			if (datasources.getDataSourceValidationObject().getCommunicationProtocol().equals(MODBUSTCP)
					|| datasources.getDataSourceValidationObject().getCommunicationProtocol().equals(MODBUSRTU)) {
				populateModBusData(datasources, emptySource);
			}
			// Tag mappings are handed over as the same list the DTO holds, with no conversion.
			emptySource.setTagMappings(datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject()
					.getTagMappings());
			listOfDataSources.add(emptySource);
			// The integration always carries exactly one data source on create.
			dataIntegration.setDataSources(listOfDataSources);
			try {
				// The bridge's reply is interpreted there: an empty reply means success, and any
				// error entry becomes an exception.
				storeSucessfully = creatDataSourceInPubsubbridge(dataIntegration);
			} catch (DDDataSourceValidationException e) {
			// Rethrown as a new exception that carries only the original message.
			throw new DDDataSourceValidationException(e.getMessage());
			}		
		}
		return storeSucessfully;
	}

	/**
	 * For MODBUSTCP the RTU placeholder is set inside populateModbusTcpChannels. For MODBUSRTU the
	 * TCP placeholder is set here, before the real RTU channels. A null or empty modbus tag list
	 * leaves the source's tags unset.
	 */
	private void populateModBusData(DataSourceDTO datasources, DataSources emptySource) {
		// Both OPC server lists get one blank entry so the OPC sections are never empty for a
		// Modbus source.
		configureDefaultOpcDAServer(emptySource);
		configureDefaultOPCUAServer(emptySource);
		// Devices are passed through as the DTO's own objects; unlike tags and channels, they are
		// not converted.
		emptySource.setModbusDevices(datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject()
				.getModbusDevices());
		// With a null or empty tag list, populateModbusTags is skipped.
		if (datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().getModbusTags() != null
				&& !datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().getModbusTags().isEmpty()) {
			populateModbusTags(datasources, emptySource);
		}
		if (datasources.getDataSourceValidationObject().getCommunicationProtocol()
				.equals("MODBUSTCP")) {
			populateModbusTcpChannels(datasources, emptySource);
		}
		if (datasources.getDataSourceValidationObject().getCommunicationProtocol()
				.equals("MODBUSRTU")) {
			configueDefaultModbusTCPchannels(emptySource);
			populateModbusRTUChannels(datasources, emptySource);
		}
	}

	/**
	 * Converts each DTO RTU channel into the bridge type. Baud rate and data bits are parsed from
	 * text and left unset when null or empty, so "9600" becomes 9600. A non-numeric value throws
	 * NumberFormatException, and a null channel list makes the loop throw NullPointerException.
	 */
	private void populateModbusRTUChannels(DataSourceDTO datasources, DataSources emptySource) {
		List<ModbusRTUChannels> finalValues = new ArrayList<>();
		List<com.galrivio.dd.dto.datasource.ModbusRTUChannels> channels = datasources.getDataSourceValidationObject()
				.getPubsubBridgeDataSourceObject().getModbusRTUChannels();
		for (com.galrivio.dd.dto.datasource.ModbusRTUChannels channel : channels) {
			ModbusRTUChannels emptyRTUChannel = new ModbusRTUChannels();
			if (channel.getBaudRate() != null && !channel.getBaudRate().equals("")) {
				emptyRTUChannel.setBaudRate(Integer.valueOf(channel.getBaudRate()));
			}
			if (channel.getDataBits() != null && !channel.getDataBits().equals("")) {
				emptyRTUChannel.setDataBits(Integer.valueOf(channel.getDataBits()));
			}
			emptyRTUChannel.setName(channel.getName());
			emptyRTUChannel.setParity(channel.getParity());
			emptyRTUChannel.setPort(channel.getPort());
			emptyRTUChannel.setRtsControl(channel.getRtsControl());
			emptyRTUChannel.setStopBits(channel.getStopBits());
			finalValues.add(emptyRTUChannel);
		}
		emptySource.setModbusRTUChannels(finalValues);
	}

	/**
	 * Converts TCP channels in the same way, parsing the port from text (for example "502" becomes
	 * 502) and leaving it unset when null or empty, then adds the blank RTU channel default that a
	 * TCP source needs.
	 */
	private void populateModbusTcpChannels(DataSourceDTO datasources, DataSources emptySource) {
		List<ModbusTCPChannels> finalValues = new ArrayList<>();
		List<ModbusTcpChannels> channels = datasources.getDataSourceValidationObject()
				.getPubsubBridgeDataSourceObject().getModbusTCPChannels();
		for (ModbusTcpChannels channel : channels) {
			ModbusTCPChannels emptyTcpChannel = new ModbusTCPChannels();
			emptyTcpChannel.setName(channel.getName());
			emptyTcpChannel.setIpAddress(channel.getIpAddress());
			if (channel.getPort() != null && !channel.getPort().equals("")) {
				emptyTcpChannel.setPort(Integer.valueOf(channel.getPort()));
			}
			finalValues.add(emptyTcpChannel);
		}
		emptySource.setModbusTCPChannels(finalValues);
		configureDefaultModbusRTUDevices(emptySource);
	}

	/**
	 * Converts each DTO Modbus tag into the bridge type. Address and quantity are parsed from text
	 * and left unset when null or empty; other fields are copied unchanged. A non-numeric address
	 * or quantity throws NumberFormatException.
	 */
	private void populateModbusTags(DataSourceDTO datasources, DataSources emptySource) {
		List<ModbusTag> finalList = new ArrayList<>();
		List<com.galrivio.dd.dto.datasource.ModbusTag> tags = datasources.getDataSourceValidationObject()
				.getPubsubBridgeDataSourceObject().getModbusTags();
		for (com.galrivio.dd.dto.datasource.ModbusTag tag : tags) {
			ModbusTag emptyValue = new ModbusTag();
			emptyValue.setAccessLevel(tag.getAccessLevel());
			if (tag.getAddress() != null && !tag.getAddress().equals("")) {
				emptyValue.setAddress(Integer.valueOf(tag.getAddress()));
			}
			emptyValue.setDataType(tag.getDataType());
			emptyValue.setFunction(tag.getFunction());
			emptyValue.setName(tag.getName());
			if (tag.getQuantity() != null && !tag.getQuantity().equals("")) {
				emptyValue.setQuantity(Integer.valueOf(tag.getQuantity()));
			}
			finalList.add(emptyValue);
		}
		emptySource.setModbusTags(finalList);
	}

	/**
	 * Copies the server list for the chosen OPC protocol and gives the other OPC list one blank
	 * entry. All four Modbus sections always get a blank default, so every section of the outgoing
	 * source holds at least one element.
	 */
	private void populateOPCUADAdata(DataSourceDTO datasources, DataSources emptySource) {
		if (datasources.getDataSourceValidationObject().getCommunicationProtocol().equals(OPCUA)) {
			emptySource.setOpcuaServers(datasources.getDataSourceValidationObject()
					.getPubsubBridgeDataSourceObject().getOpcuaServers());
			configureDefaultOpcDAServer(emptySource);
		}
		if (datasources.getDataSourceValidationObject().getCommunicationProtocol().equals(OPCDA)) {
			emptySource.setOpcClassicServers(datasources.getDataSourceValidationObject()
					.getPubsubBridgeDataSourceObject().getOpcClassicServers());
			configureDefaultOPCUAServer(emptySource);
		}
		configureDefaultModbusDevices(emptySource);
		configureDefaultModbusRTUDevices(emptySource);
		configueDefaultModbusTCPchannels(emptySource);
		configureDefaultModbusTags(emptySource);
	}

	/**
	 * One tag with blank strings, address 0 and quantity 1.
	 */
	private void configureDefaultModbusTags(DataSources emptySource) {
		List<ModbusTag> listOfModbusTags = new ArrayList<ModbusTag>();
		ModbusTag tag = new ModbusTag();
		tag.setName("");
		tag.setFunction("");
		tag.setAddress(0);
		tag.setDataType("");
		tag.setAccessLevel("");
		tag.setQuantity(1);
		listOfModbusTags.add(tag);
		emptySource.setModbusTags(listOfModbusTags);
	}

	/**
	 * One TCP channel with a blank name and address and port 0.
	 */
	private void configueDefaultModbusTCPchannels(DataSources emptySource) {
		List<ModbusTCPChannels> listOfTcps = new ArrayList<ModbusTCPChannels>();
		ModbusTCPChannels emptytcp = new ModbusTCPChannels();
		emptytcp.setIpAddress("");
		emptytcp.setPort(0);
		emptytcp.setName("");
		listOfTcps.add(emptytcp);
		emptySource.setModbusTCPChannels(listOfTcps);
	}

	/**
	 * One RTU channel with blank strings and zero baud rate and data bits.
	 */
	private void configureDefaultModbusRTUDevices(DataSources emptySource) {
		List<ModbusRTUChannels> listOfRtus = new ArrayList<ModbusRTUChannels>();
		ModbusRTUChannels emprty = new ModbusRTUChannels();
		emprty.setName("");
		emprty.setPort("");
		emprty.setBaudRate(0);
		emprty.setParity("");
		emprty.setStopBits("");
		emprty.setDataBits(0);
		emprty.setRtsControl("");
		listOfRtus.add(emprty);
		emptySource.setModbusRTUChannels(listOfRtus);
	}

	/**
	 * One device with blank strings and zero address and scan rate.
	 */
	private void configureDefaultModbusDevices(DataSources emptySource) {
		List<ModbusDevice> listOfDevices = new ArrayList<>();
		ModbusDevice device = new ModbusDevice();
		device.setName("");
		device.setAddress(0);
		device.setChannelType("");
		device.setByteOrder("");
		device.setScanMode("");
		device.setTagScanRate(0);
		device.setChannelName("");
		listOfDevices.add(device);
		emptySource.setModbusDevices(listOfDevices);
	}

	/**
	 * One OPC UA server whose url, security fields and credentials are all empty strings.
	 */
	private void configureDefaultOPCUAServer(DataSources emptySource) {
		List<OpcUAServer> listOfEmpty = new ArrayList<>();
		OpcUAServer opcUAServer = new OpcUAServer();
		opcUAServer.setUrl("");
		opcUAServer.setSecurityMode("");
		opcUAServer.setSecurityPolicy("");
		opcUAServer.setUserIdentityType("");
		opcUAServer.setUsername("");
		opcUAServer.setPassword("");
		listOfEmpty.add(opcUAServer);
		emptySource.setOpcuaServers(listOfEmpty);
	}

	/**
	 * One OPC classic server with an empty url.
	 */
	private void configureDefaultOpcDAServer(DataSources emptySource) {
		List<OpcClassicServer> listOfemptyclassic = new ArrayList<OpcClassicServer>();
		OpcClassicServer opcClassicServer = new OpcClassicServer();
		opcClassicServer.setUrl("");
		listOfemptyclassic.add(opcClassicServer);
		emptySource.setOpcClassicServers(listOfemptyclassic);
	}

	/**
	 * Builds the single MQTT broker queue for a created source. The topic equals the data source
	 * name, and address, port, identity type and logger mode come from configuration. Credentials
	 * come from decrypting the SSL username and password properties on each call.
	 */
	private void mqttConfiguration(DataSourceDTO datasources, DataSources emptySource) {
		List<DataQueue> queues = new ArrayList<>();
		DataQueue empty = new DataQueue();
		empty.setTopic(datasources.getDataSourceValidationObject().getName());
		empty.setType(MQTT);
		empty.setUrl(mqtt_ipaddress);
		// Parsed on every call; an out-of-range or non-numeric port throws NumberFormatException
		// here.
		empty.setPort(Short.parseShort(mqtt_port));
		empty.setUserIdentityType(mqtt_useridentitype);
		empty.setDataLoggerMode(mqtt_dataloggermode);
		// Only an exact, case-sensitive match adds the certificate path.
		if (mqtt_useridentitype.equals("UsernamePasswordAndCertificate")) {
			File certFile = new File(mqtt_SSLCertificate);
			empty.setAuthenticationCertificatePath(certFile.getAbsolutePath());
		}
		empty.setPassword(decryptUsernamePassword(mqttPubsubSSLPassword));
		empty.setUsername(decryptUsernamePassword(mqttPubsubSSLUsername));
		// Id and transport profile are sent as empty strings rather than left null.
		empty.setId("");
		empty.setTransportProfile("");
		queues.add(empty);
		emptySource.setBroker(queues);
	}

	/**
	 * Builds a sample bridge message in which only the first tag mapping appears, as publisherTag
	 * mapped to {"Value":1}, with the fixed header constants, sequence number 1 and metadata
	 * version 1.1. A null or empty mapping list throws TAGMAPPING_ERROR; a null bridge object
	 * throws NullPointerException.
	 */
	@Override
	public String formingExpectPayloadIntoJson(DataSourceDTO datasource)
			throws JsonProcessingException, DDDataSourceValidationException {
		PubSubBridgePayLoad empty = new PubSubBridgePayLoad();
		ObjectMapper mapper = new ObjectMapper();
		List<PubSubBridgePayLoadMessages> messages = new ArrayList<>();
		PubSubBridgePayLoadMessages opcUAPayLoadMessages = new PubSubBridgePayLoadMessages();
		PubSubBridgePayLoadMetaDataVersion opcUaPayLoadMetaDataVersion = new PubSubBridgePayLoadMetaDataVersion();
		JSONObject payLoad = new JSONObject();
		JSONObject tagValue = new JSONObject();
		tagValue.put(VALUE, 1);
		if (datasource.getDataSourceValidationObject().getPubsubBridgeDataSourceObject()
				.getTagMappings() != null
				&& !datasource.getDataSourceValidationObject().getPubsubBridgeDataSourceObject()
						.getTagMappings().isEmpty()) {
			payLoad.put(datasource.getDataSourceValidationObject().getPubsubBridgeDataSourceObject()
					.getTagMappings().get(0).getPublisherTag(), tagValue);
			opcUaPayLoadMetaDataVersion.setMajorVersion(1);
			opcUaPayLoadMetaDataVersion.setMinorVersion(1);
			opcUAPayLoadMessages.setDataSetWriterId(DATASET_WRITER_ID);
			opcUAPayLoadMessages.setMetaDataVersion(opcUaPayLoadMetaDataVersion);
			// The payload is stored as a JSON string, so Jackson writes it quoted and escaped; the
			// return statement unwraps it.
			opcUAPayLoadMessages.setPayload(payLoad.toString());
			opcUAPayLoadMessages.setSequenceNumber(1);
			messages.add(opcUAPayLoadMessages);
			empty.setMessageId(MESSAGE_ID);
			empty.setMessages(messages);
			empty.setMessageType(MESSAGE_TYPE);
			empty.setPublisherId(PUBLISHER_ID);
			empty.setTimeStamp(TIME_STAMP);
			String sampleResponse = mapper.writeValueAsString(empty);
			// Turns the quoted payload back into a nested object. For example
			// "payload":"{\"T1\":{\"Value\":1}}" becomes "payload":{"T1":{"Value":1}}. Every
			// backslash in the output is removed, including any inside tag names.
			return sampleResponse.replace("\"{", "{").replaceAll("}\"", "}").replaceAll("\\\\", "");
		} else {
			throw new DDDataSourceValidationException(TAGMAPPING_ERROR);
		}
	}

	/**
	 * Fetches the stored source by name and overwrites its sections with the DTO's values, keeping
	 * the stored ids, then sends the result through updateDataSourceInPubsubbridge. An empty fetch
	 * throws before anything else is checked; a null bridge object returns false after the fetch.
	 */
	@Override
	public boolean updateDataSourceIntoPubsubBridge(DataSourceDTO datasources,String locale)
			throws RestClientException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException,
			InvocationTargetException, IOException, DDDataSourceValidationException {
		List<DataSources> currentDs = pubSubBridgeDataIntegration.fetchDataIntegration(
		        List.of(datasources.getDataSourceValidationObject().getName())
		);
		if (currentDs.isEmpty()) {
		    LOG.error("No valid cached data source found for: {}", 
		            datasources.getDataSourceValidationObject().getName());
		    throw new DDDataSourceValidationException("Cached data source is missing or invalid.");
		}
		boolean storeSucessfully = false;
		if (datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject() != null) {
			List<DataSources> listOfDataSources = new ArrayList<>();
			DataIntegration dataIntegration = new DataIntegration();
			// Each non-null stored source is validated and rewritten; with the usual single match,
			// this happens once.
			for (DataSources cachedDataSource : currentDs) {
				if (cachedDataSource == null) {
					LOG.warn("Encountered null cached data source, skipping.");
					continue;
				}
				// Validation runs inside the loop, so it repeats once for each stored source.
				pubsubBridgeValidations(datasources,true,locale);
				if (datasources.getDataSourceValidationObject().getCommunicationProtocol().equals(OPCUA)) {
					updateOPCUAserver(datasources, cachedDataSource);
				}
				if (datasources.getDataSourceValidationObject().getCommunicationProtocol().equals(OPCDA)) {
					updateOPCDAServer(datasources, cachedDataSource);
				}
				// Filled by updateModbusDevice and read by the three-argument updateModbusTags,
				// which takes the first device's id from it.
				List<ModbusDevice> listofModbusDevies = new ArrayList<ModbusDevice>();
				if (datasources.getDataSourceValidationObject().getCommunicationProtocol().equals(MODBUSTCP)
						|| datasources.getDataSourceValidationObject().getCommunicationProtocol().equals(MODBUSRTU)) {
					// These lists start empty and are filled by the channel updates, and
					// updateModbusDevice then reads the first entry's id, so channels must be
					// rewritten before devices.
					List<ModbusTCPChannels> tcpChannels = new ArrayList<>();
					List<ModbusRTUChannels> rtuChannels = new ArrayList<>();
					if (datasources.getDataSourceValidationObject().getCommunicationProtocol()
							.equals(MODBUSTCP)) {
						updateModbusTcpChannels(datasources, cachedDataSource, tcpChannels);
					}
					if (datasources.getDataSourceValidationObject().getCommunicationProtocol()
							.equals(MODBUSRTU)) {
						updateModbusRtuChannels(datasources, cachedDataSource, rtuChannels);
					}
					// Runs for both Modbus protocols; for the channel type that was not rewritten,
					// the list stays empty.
					updateModbusDevice(datasources, cachedDataSource, tcpChannels, rtuChannels,
							listofModbusDevies);
					if (datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().getModbusTags() != null
							&& !datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject()
							.getModbusTags().isEmpty()) {
						updateModbusTags(datasources, cachedDataSource, listofModbusDevies);
					}
				}
				// Runs for every protocol and rewrites the tag mappings, not the Modbus tags.
				updateModbusTags(datasources, cachedDataSource);
				listOfDataSources.add(cachedDataSource);
				// Set on every pass with the same protocol and the same growing list.
				dataIntegration.setProtocol(datasources.getDataSourceValidationObject().getCommunicationProtocol());			
				dataIntegration.setDataSources(listOfDataSources);
		}
			try {
			    // True only when the bridge reply is empty or its first map is empty; every other
			    // reply throws.
			    if(updateDataSourceInPubsubbridge(dataIntegration)) {
			        storeSucessfully = true;
			    }
			} catch (DDDataSourceValidationException e) {
				throw new DDDataSourceValidationException(e.getLocalizedMessage());
			}
		}
		return storeSucessfully;
	}

	/**
	 * Rewrites the tag mappings so each incoming mapping carries the dataSetId of the first stored
	 * mapping. The incoming objects are changed in place rather than copied. An empty stored
	 * mapping list throws IndexOutOfBoundsException, and a null incoming list throws
	 * NullPointerException.
	 */
	private void updateModbusTags(DataSourceDTO datasources, DataSources cachedDataSource) {
		List<TagMapping> taglist = new ArrayList<>();
		for (TagMapping tags : datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject()
				.getTagMappings()) {
			TagMapping tag = tags;
			tag.setDataSetId(cachedDataSource.getTagMappings().get(0).getDataSetId());
			taglist.add(tag);
		}
		cachedDataSource.setTagMappings(taglist);

	}

	/**
	 * Replaces the stored Modbus tags with the converted incoming ones, each linked to the id of
	 * the first device in listofModbusDevies. An empty device list throws
	 * IndexOutOfBoundsException.
	 */
	private void updateModbusTags(DataSourceDTO datasources, DataSources cachedDataSource,
			List<ModbusDevice> listofModbusDevies) {
		List<ModbusTag> finalList = new ArrayList<>();
		List<com.galrivio.dd.dto.datasource.ModbusTag> tags = datasources.getDataSourceValidationObject()
				.getPubsubBridgeDataSourceObject().getModbusTags();
		for (com.galrivio.dd.dto.datasource.ModbusTag tag : tags) {
			// Tags with an empty name are dropped, and a null name throws a NullPointerException.
			// A blank address is left unset. Quantity must be numeric, otherwise Integer.valueOf
			// throws NumberFormatException.
			if (!tag.getName().isEmpty()) {
				ModbusTag emptyTag = new ModbusTag();
				emptyTag.setAccessLevel(tag.getAccessLevel());
				if (tag.getAddress() != null && !tag.getAddress().equals("")) {
					emptyTag.setAddress(Integer.valueOf(tag.getAddress()));
				}
				emptyTag.setDataType(tag.getDataType());
				emptyTag.setFunction(tag.getFunction());
				emptyTag.setName(tag.getName());
				emptyTag.setQuantity(Integer.valueOf(tag.getQuantity()));
				emptyTag.setModbusDeviceId(listofModbusDevies.get(0).getId());
				finalList.add(emptyTag);
			}
		}
		cachedDataSource.setModbusTags(finalList);

	}

	/**
	 * Only the first incoming device is read. One new device is produced for each stored device,
	 * keeping the stored id and taking every other field from the incoming device. For example,
	 * two stored devices and one incoming device give two devices, both carrying the incoming
	 * name.
	 */
	private void updateModbusDevice(DataSourceDTO datasources, DataSources cachedDataSource,
			List<ModbusTCPChannels> tcpChannels, List<ModbusRTUChannels> rtuChannels,
			List<ModbusDevice> listofModbusDevies) {
		ModbusDevice modbusDevice = datasources.getDataSourceValidationObject()
				.getPubsubBridgeDataSourceObject().getModbusDevices().get(0);
		for (ModbusDevice device : cachedDataSource.getModbusDevices()) {
			ModbusDevice newModbusDevice = new ModbusDevice();
			newModbusDevice.setId(device.getId());
			newModbusDevice.setName(modbusDevice.getName());
			newModbusDevice.setAddress(modbusDevice.getAddress());
			newModbusDevice.setChannelType(modbusDevice.getChannelType());
			newModbusDevice.setByteOrder(modbusDevice.getByteOrder());
			newModbusDevice.setScanMode(modbusDevice.getScanMode());
			newModbusDevice.setTagScanRate(modbusDevice.getTagScanRate());
			newModbusDevice.setChannelName(modbusDevice.getChannelName());
			// The channel type is compared exactly; "ModbusTCPChannel" and "ModbusRTUChannel" take
			// the id of the first rebuilt channel of that kind, and any other value leaves
			// channelId unset.
			if (modbusDevice.getChannelType().equals("ModbusTCPChannel")) {
				newModbusDevice.setChannelId(tcpChannels.get(0).getId());
			}
			if (modbusDevice.getChannelType().equals("ModbusRTUChannel")) {
				newModbusDevice.setChannelId(rtuChannels.get(0).getId());
			}
			listofModbusDevies.add(newModbusDevice);
		}
		cachedDataSource.setModbusDevices(listofModbusDevies);
	}

	/**
	 * Rebuilds the RTU channels from the DTO, skipping channels with an empty name. Every kept
	 * channel receives the id of the first stored RTU channel, so two incoming channels would
	 * share one id. Baud rate and data bits are parsed without a blank check;
	 * validateModbusRtuChannels rejects blanks before this runs.
	 */
	private void updateModbusRtuChannels(DataSourceDTO datasources, DataSources cachedDataSource,
			List<ModbusRTUChannels> rtuChannels) {
		List<com.galrivio.dd.dto.datasource.ModbusRTUChannels> rtuchannels = datasources
				.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().getModbusRTUChannels();
		for (com.galrivio.dd.dto.datasource.ModbusRTUChannels channel : rtuchannels) {
			if (!channel.getName().isEmpty()) {
				ModbusRTUChannels emptyRTUChannel = new ModbusRTUChannels();
				emptyRTUChannel.setBaudRate(Integer.valueOf(channel.getBaudRate()));
				emptyRTUChannel.setDataBits(Integer.valueOf(channel.getDataBits()));
				emptyRTUChannel.setName(channel.getName());
				emptyRTUChannel.setParity(channel.getParity());
				emptyRTUChannel.setPort(channel.getPort());
				emptyRTUChannel.setRtsControl(channel.getRtsControl());
				emptyRTUChannel.setStopBits(channel.getStopBits());
				emptyRTUChannel.setId(cachedDataSource.getModbusRTUChannels().get(0).getId());
				rtuChannels.add(emptyRTUChannel);
			}
		}
		cachedDataSource.setModbusRTUChannels(rtuChannels);

	}

	/**
	 * Rebuilds the TCP channels in the same way as the RTU channels. Names that are empty are
	 * skipped, the port is parsed from text, and every kept channel takes the id of the first
	 * stored TCP channel.
	 */
	private void updateModbusTcpChannels(DataSourceDTO datasources, DataSources cachedDataSource,
			List<ModbusTCPChannels> tcpChannels) {
		List<ModbusTcpChannels> channels = datasources.getDataSourceValidationObject()
				.getPubsubBridgeDataSourceObject().getModbusTCPChannels();
		for (ModbusTcpChannels channel : channels) {
			if (!channel.getName().isEmpty()) {
				ModbusTCPChannels emptyChannel = new ModbusTCPChannels();
				emptyChannel.setName(channel.getName());
				emptyChannel.setIpAddress(channel.getIpAddress());
				emptyChannel.setPort(Integer.valueOf(channel.getPort()));
				emptyChannel.setId(cachedDataSource.getModbusTCPChannels().get(0).getId());
				tcpChannels.add(emptyChannel);
			}
		}
		cachedDataSource.setModbusTCPChannels(tcpChannels);

	}

	/**
	 * Replaces the stored OPC classic servers with one server built from the first incoming
	 * server. It keeps the stored id, keeps the stored server type when it is not blank, and uses
	 * DA otherwise. An empty stored or incoming list throws IndexOutOfBoundsException.
	 */
	private void updateOPCDAServer(DataSourceDTO datasources, DataSources cachedDataSource) {
		OpcClassicServer datasourceOpcuaserver = datasources.getDataSourceValidationObject()
				.getPubsubBridgeDataSourceObject().getOpcClassicServers().get(0);

		List<OpcClassicServer> opcdaServer = new ArrayList<>();
		OpcClassicServer opcda = new OpcClassicServer();
		opcdaServer = cachedDataSource.getOpcClassicServers();
		opcda.setId(opcdaServer.get(0).getId());
		opcda.setUrl(datasourceOpcuaserver.getUrl());
		if (StringUtils.isNotBlank(opcdaServer.get(0).getServerType())) {
			opcda.setServerType(opcdaServer.get(0).getServerType());
		} else {
			opcda.setServerType(DA);
		}

		// A fresh single-element list replaces the stored one, so extra stored servers are
		// dropped.
		cachedDataSource.setOpcClassicServers(new ArrayList<>());
		cachedDataSource.getOpcClassicServers().add(opcda);
	}

	/**
	 * Replaces the stored OPC UA servers with one server built from the first incoming server and
	 * keeps the first stored id. A missing or empty stored list throws IllegalStateException
	 * before anything is changed.
	 */
	private void updateOPCUAserver(DataSourceDTO datasources, DataSources cachedDataSource) {
	    if (cachedDataSource == null || cachedDataSource.getOpcuaServers() == null || cachedDataSource.getOpcuaServers().isEmpty()) {
	        throw new IllegalStateException("Cached OPC UA Server configuration is missing.");
	    }

	    OpcUAServer datasourceOpcuaserver = datasources.getDataSourceValidationObject()
	        .getPubsubBridgeDataSourceObject().getOpcuaServers().get(0);

	    OpcUAServer opc = new OpcUAServer();
	    OpcUAServer opcuaServer = cachedDataSource.getOpcuaServers().get(0);
	    opc.setId(opcuaServer.getId());

	    // A blank password or username is sent as "" instead of null or whitespace.
	    if (StringUtils.isNotBlank(datasourceOpcuaserver.getPassword())) {
	        opc.setPassword(datasourceOpcuaserver.getPassword());
	    } else {
	        opc.setPassword("");
	    }

	    if (StringUtils.isNotBlank(datasourceOpcuaserver.getUsername())) {
	        opc.setUsername(datasourceOpcuaserver.getUsername());
	    } else {
	        opc.setUsername("");
	    }

	    opc.setUrl(datasourceOpcuaserver.getUrl());
	    opc.setUserIdentityType(datasourceOpcuaserver.getUserIdentityType());
	    opc.setSecurityMode(datasourceOpcuaserver.getSecurityMode());
	    opc.setSecurityPolicy(datasourceOpcuaserver.getSecurityPolicy());

	    // A fresh single-element list replaces the stored one, so extra stored servers are
	    // dropped.
	    cachedDataSource.setOpcuaServers(new ArrayList<>());
	    cachedDataSource.getOpcuaServers().add(opc);
	}


	/**
	 * Sends the integration to the bridge and reads only the first map of the reply. An empty
	 * reply or an empty first map means success. Otherwise the first non-null entry among
	 * modbusDevices_400, modbusTags_400, modbusDevices, tagMappings and modbusTags, in that order,
	 * becomes the exception message.
	 */
	@Override
	public boolean creatDataSourceInPubsubbridge(DataIntegration dataintegration) throws RestClientException,
			KeyManagementException, NoSuchAlgorithmException, KeyStoreException, InvocationTargetException, IOException, DDDataSourceValidationException {

		List<HashMap<String, Object>> data = pubSubBridgeDataIntegration.addDataIntegration(dataintegration,null);
		boolean validPayLoad = false;
		if(data.isEmpty()) {
			return true;
		}
		
	    Iterator iterator = data.iterator();
	    if(iterator.hasNext()) {
            HashMap<String, Object> sucess = (HashMap<String, Object>) iterator.next();
            if(sucess.isEmpty()) {
                return true;
            } else {
                if(!sucess.isEmpty() && sucess.get("modbusDevices_400") != null) {
                    throw new DDDataSourceValidationException(sucess.get("modbusDevices_400").toString());
                }
                if(!sucess.isEmpty() && sucess.get("modbusTags_400") != null) {
                    throw new DDDataSourceValidationException(sucess.get("modbusTags_400").toString());
                }
                if(!sucess.isEmpty() && sucess.get("modbusDevices") != null) {
                    throw new DDDataSourceValidationException(sucess.get("modbusDevices").toString());
                }
                if(!sucess.isEmpty() && sucess.get("tagMappings") != null) {
                    throw new DDDataSourceValidationException(sucess.get("tagMappings").toString());
                }
                if(!sucess.isEmpty() && sucess.get("modbusTags") != null) {
                    throw new DDDataSourceValidationException(sucess.get("modbusTags").toString());
                }
                // RTU channel errors are parsed from the text starting at the first "{" as JSON,
                // using objectList[0].errorMessages and keeping the last message. For example
                // {"objectList":[{"errorMessages":["a","b"]}]} yields "b"; an empty array throws
                // with the raw value.
                if(!sucess.isEmpty() && !ObjectUtils.isEmpty(sucess.get("modbusRTUChannels"))) {
                    Object val = sucess.get("modbusRTUChannels");
                    try {
                        JSONArray errorMessagesArray = new JSONObject(val.toString().substring(val.toString().indexOf("{"))).getJSONArray("objectList").getJSONObject(0).getJSONArray("errorMessages");
                        String errorMessage = null;
                        for (int i = 0; i < errorMessagesArray.length(); i++) {
                            errorMessage = errorMessagesArray.getString(i);
                        }
                        if(StringUtils.isBlank(errorMessage)) {
                            throw new DDDataSourceValidationException(val);
                        } else {
						throw new DDDataSourceValidationException(errorMessage);
                        }
                    } catch (JSONException exception) {
						throw new DDDataSourceValidationException(sucess.get("modbusTags"));
                    }
                } else {
					throw new DDDataSourceValidationException(HttpStatus.PRECONDITION_FAILED);
                }
            }
        }
		return validPayLoad;
	}
	/**
	 * Sends an update and reads the reply like creatDataSourceInPubsubbridge, except that
	 * ObjectUtils.isEmpty also treats a null reply as success and no RTU-specific parsing is done.
	 */
	@Override
	public boolean updateDataSourceInPubsubbridge(DataIntegration dataintegration) throws RestClientException,
			KeyManagementException, NoSuchAlgorithmException, KeyStoreException, InvocationTargetException, IOException, DDDataSourceValidationException {

		List<HashMap<String, Object>> data = pubSubBridgeDataIntegration.updateDataIntegration(dataintegration);
		boolean validPayLoad = false;
		if(ObjectUtils.isEmpty(data)) {
			return true;
		}
	    Iterator iterator = data.iterator();
	    if(iterator.hasNext()) {
            HashMap<String, Object> sucess = (HashMap<String, Object>) iterator.next();
            if(sucess.isEmpty()) {
                return true;
            } else {
                if(!sucess.isEmpty() && sucess.get("modbusDevices_400") != null) {
                    throw new DDDataSourceValidationException(sucess.get("modbusDevices_400").toString());
                }
                if(!sucess.isEmpty() && sucess.get("modbusTags_400") != null) {
                    throw new DDDataSourceValidationException(sucess.get("modbusTags_400").toString());
                }
                if(!sucess.isEmpty() && sucess.get("modbusDevices") != null) {
                    throw new DDDataSourceValidationException(sucess.get("modbusDevices").toString());
                }
                if(!sucess.isEmpty() && sucess.get("tagMappings") != null) {
                    throw new DDDataSourceValidationException(sucess.get("tagMappings").toString());
                }
                if(!sucess.isEmpty() && sucess.get("modbusTags") != null) {
                    throw new DDDataSourceValidationException(sucess.get("modbusTags").toString());
                }
                // The broker entry is removed from the reply map so it is left out of the message
                // built from the remaining values.
                if(sucess.containsKey("broker")) {
                    sucess.remove("broker");
                }
				// Any remaining error values are joined in list form, for example "[x, y]".
				throw new DDDataSourceValidationException(sucess.values().toString());
            }
        }
		return validPayLoad;
	}
	/**
	 * Fetches the named source and returns true whenever the fetch returns; the fetched list is
	 * not passed back to the caller.
	 */
	@Override
	public boolean getDataSource(String datasourcesname) throws RestClientException, KeyManagementException,
			NoSuchAlgorithmException, KeyStoreException, InvocationTargetException, IOException {
		List<String> datasourcesnames = new ArrayList<String>();
		datasourcesnames.add(datasourcesname);
		DataIntegration dataIntegration = new DataIntegration();
		List<DataSources> data = pubSubBridgeDataIntegration.fetchDataIntegration(datasourcesnames);
		dataIntegration.setDataSources(data);
		return true;
	}
	/**
	 * A blank name sends an empty list to the bridge rather than a list holding the blank name;
	 * the method returns true unless the call throws.
	 */
	@Override
	public boolean removeDataSource(String datasourcesname) throws RestClientException, KeyManagementException,
			NoSuchAlgorithmException, KeyStoreException, InvocationTargetException, IOException {
		DataIntegration dataIntegration = new DataIntegration();
		List<DataSources> data = pubSubBridgeDataIntegration
		        .removeDataIntegration(StringUtils.isNotBlank(datasourcesname) ? List.of(datasourcesname) : new ArrayList<>());
		dataIntegration.setDataSources(data);
		return true;
	}

	/**
	 * Runs the checks for the DTO's protocol, and the first failed check throws. Tag mappings are
	 * checked for every protocol when present. The full list of stored sources is fetched first
	 * for the RTU port check; if that fetch fails, the error is only logged, the list stays null
	 * and the port check is skipped.
	 */
	@Override
	public void pubsubBridgeValidations(DataSourceDTO datasources, boolean isUpdate,String locale) throws DDDataSourceValidationException {
		List<DataSources> listOfDataSources = null;
		if (datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject() != null) {
			try {
				// A null argument fetches every stored data source, not a named one.
				listOfDataSources = pubSubBridgeDataIntegration.fetchDataIntegration(null);
			} catch (Exception exception) {
				LOG.error("Exception while retriving data sources from pubsub bridge", exception);
			}
			if (datasources.getDataSourceValidationObject().getCommunicationProtocol().equals(OPCUA)) {
				validateOpcUAServer(datasources, isUpdate,locale,listOfDataSources);
			}
			if (datasources.getDataSourceValidationObject().getCommunicationProtocol().equals(OPCDA)) {
				validateOpcdaDataSource(datasources,locale);
			}
			if (datasources.getDataSourceValidationObject().getCommunicationProtocol().equals(MODBUSTCP)
					|| datasources.getDataSourceValidationObject().getCommunicationProtocol().equals(MODBUSRTU)) {
				validateModbusDevices(datasources,locale);
				validateModbusTags(datasources,locale);
			}
			if(datasources.getDataSourceValidationObject().getCommunicationProtocol().equals(MODBUSTCP)) {
				validateModbusTcpChannels(datasources,locale);
			}
			// RTU channels are validated only when the list is non-null; TCP channels have no such
			// guard.
			if (datasources.getDataSourceValidationObject().getCommunicationProtocol()
					.equals(MODBUSRTU) && datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().getModbusRTUChannels()!=null) 
			{
				validateModbusRtuChannels(datasources,locale,listOfDataSources);
			}
			if(datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().getTagMappings()!=null) {
				validateOpcModbusTags(datasources, locale);
			}
		}
	}

	/**
	 * Requires data type, publisher tag, value rank, publisher URL and publisher type on every
	 * mapping, checked in that order.
	 */
	private void validateOpcModbusTags(DataSourceDTO datasources, String locale) throws DDDataSourceValidationException {
		for(TagMapping mapping : datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().getTagMappings()) {
			if(StringUtils.isBlank(mapping.getDataType())) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(TAGMAPPING_DATATYPE_ERROR,locale));
			}
			if(StringUtils.isBlank(mapping.getPublisherTag())) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(TAGMAPPING_PUBLISHERTAG_ERROR,locale));
			}
			if(StringUtils.isBlank(mapping.getValueRank())) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(TAGMAPPING_VALUERANK_ERROR,locale));
			}
			if(StringUtils.isBlank(mapping.getPublisherUrl())) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(TAGMAPPING_PUBLISHERURL_ERROR,locale));
			}
			if(StringUtils.isBlank(mapping.getPublisherType())) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(TAGMAPPING_PUBLISHERTYPE_ERROR,locale));
			}
		}
		
	}

	/**
	 * Requires every RTU field to be non-blank. Each channel is then compared with the RTU
	 * channels of every other stored source. A shared port with any different baud rate, parity,
	 * stop bits, data bits or RTS control throws the duplicate-port error, while identical
	 * settings pass. The source with the same name is skipped, so an update is not compared with
	 * its own stored settings.
	 */
	private void validateModbusRtuChannels(DataSourceDTO datasources, String locale,
			List<DataSources> listOfDataSources) throws DDDataSourceValidationException {
		for(com.galrivio.dd.dto.datasource.ModbusRTUChannels channel : datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().getModbusRTUChannels()) {
			if(StringUtils.isBlank(channel.getName())) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(MODBUSRTUCHANNEL_NAME_ERROR,locale));
			}
			if(StringUtils.isBlank(channel.getParity())) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(MODBUSRTUCHANNEL_PARITY_ERROR,locale));
			}
			if(StringUtils.isBlank(channel.getPort())) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(MODBUSRTUCHANNEL_PORT_ERROR,locale));
			}
			if(StringUtils.isBlank(channel.getStopBits())) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(MODBUSRTUCHANNEL_STOPBITS_ERROR,locale));
			}
			if(StringUtils.isBlank(channel.getRtsControl())) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(MODBUSRTUCHANNEL_RTSCONTROLLER_ERROR,locale));
			}
			if(StringUtils.isBlank(channel.getBaudRate())) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(MODBUSRTUCHANNEL_BAUDRATE_ERROR,locale));
			}
			if(StringUtils.isBlank(channel.getDataBits())) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(MODBUSRTUCHANNEL_DATABITS_ERROR,locale));
			}
			if(StringUtils.isNotBlank(channel.getName()) && StringUtils.isNotBlank(channel.getParity()) && StringUtils.isNotBlank(channel.getPort()) && StringUtils.isNotBlank(channel.getStopBits()) &&
					StringUtils.isNotBlank(channel.getRtsControl()) && StringUtils.isNotBlank(channel.getBaudRate()) && StringUtils.isNotBlank(channel.getDataBits()) && !ObjectUtils.isEmpty(listOfDataSources)){
				for(DataSources ds : listOfDataSources) {
					if(!ds.getName().equals(datasources.getDataSourceValidationObject().getName())) {
						List<ModbusRTUChannels> rtuChannels = ds.getModbusRTUChannels();
						if(!ObjectUtils.isEmpty(rtuChannels)) {
							for(ModbusRTUChannels rtu : rtuChannels) {
								if(rtu.getPort().equals(channel.getPort())) {
									if(rtu.getBaudRate()!=Integer.valueOf(channel.getBaudRate()) || !rtu.getParity().equals(channel.getParity()) || !rtu.getStopBits().equals(channel.getStopBits()) || rtu.getDataBits()!=Integer.valueOf(channel.getDataBits()) || !rtu.getRtsControl().equals(channel.getRtsControl())) {
										throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(MODBUSRTUCHANNEL_DUPLICATE_PORT,locale));
									}
								}
							}
						}
					}
				}
			}
		}
		
	}

	/**
	 * Requires name, IP address and port on every TCP channel; a null channel list throws
	 * NullPointerException.
	 */
	private void validateModbusTcpChannels(DataSourceDTO datasources, String locale) throws DDDataSourceValidationException {
		for(ModbusTcpChannels channel : datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().getModbusTCPChannels()) {
			if (StringUtils.isBlank(channel.getName())) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(MODBUSTCPCHANNEL_NAME_ERROR,locale));
			}
			if (StringUtils.isBlank(channel.getIpAddress())) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(MODBUSTCPCHANNEL_IPADDRESS_ERROR,locale));
			}
			if (StringUtils.isBlank(channel.getPort())) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(MODBUSTCPCHANNEL_PORT_ERROR,locale));
			}
		}		
	}

	/**
	 * A null tag list skips these checks entirely.
	 */
	private void validateModbusTags(DataSourceDTO datasources, String locale) throws DDDataSourceValidationException {
		if (datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().getModbusTags() != null) {
			for (com.galrivio.dd.dto.datasource.ModbusTag tag : datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().getModbusTags()) {
				if (StringUtils.isBlank(tag.getName())) {
					throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(MODBUSTAG_NAME_ERROR,locale));
				}
				if (StringUtils.isBlank(tag.getFunction())) {
					throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(MODBUSTAG_FUNCTION_ERROR,locale));
				}
				if (StringUtils.isBlank(tag.getDataType())) {
					throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(MODBUSTAG_DATATYPE_ERROR,locale));
				}
				if (StringUtils.isBlank(tag.getAccessLevel())) {
					throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(MODBUSTAG_ACCESSLEVEL_ERROR,locale));
				}
				if (StringUtils.isBlank(tag.getQuantity())) {
					throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(MODBUSTAG_QUANTITY_ERROR,locale));
				}
			}
		}
	}

	/**
	 * Requires name, channel type, channel name, byte order and scan mode on every device; a null
	 * device list throws NullPointerException.
	 */
	private void validateModbusDevices(DataSourceDTO datasources, String locale) throws DDDataSourceValidationException {
		for (ModbusDevice device : datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().getModbusDevices()) {
			if (StringUtils.isBlank(device.getName())) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(MODBUSDEVICE_NAME_ERROR,locale));
			}
			if (StringUtils.isBlank(device.getChannelType())) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(MODBUSDEVICE_CHANNELTYPE_ERROR,locale));
			}
			if (StringUtils.isBlank(device.getChannelName())) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(MODBUSDEVICE_CHANNELNAME_ERROR,locale));
			}
			if (StringUtils.isBlank(device.getByteOrder())) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(MODBUSDEVICE_BYTEORDER_ERROR,locale));
			}
			if (StringUtils.isBlank(device.getScanMode())) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(MODBUSDEVICE_SCANMODE_ERROR,locale));
			}
		}
	}

	/**
	 * Checks OPC classic servers only when the list is non-null. Every url must be non-blank, and
	 * a null url throws NullPointerException. Tag mappings with a blank or unlisted data type are
	 * collected and reported together.
	 */
	private void validateOpcdaDataSource(DataSourceDTO datasources, String locale) throws DDDataSourceValidationException {
		if (datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().getOpcClassicServers() != null) {
			for (OpcClassicServer server : datasources.getDataSourceValidationObject()
					.getPubsubBridgeDataSourceObject().getOpcClassicServers()) {
				if (server.getUrl().isBlank()) {
					throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(OPCDASERVER_URL_ERROR,locale));
				}			
			}
			List<TagMapping> tagMapping = datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().getTagMappings();
			List<String> nullDataTypes = new ArrayList<>();
			for (TagMapping tags : tagMapping) {
				// Parsed as blank OR (not listed AND not "Single"). For example, types Int16,
				// single and Byte reject only the Byte mapping, whose publisher tag is then listed
				// in the message.
				if(StringUtils.isBlank(tags.getDataType()) || 
						!(Arrays.asList(allowedDataTypesforTagMapping.split(","))).contains(tags.getDataType()) && !(tags.getDataType().equalsIgnoreCase("Single"))) {
					nullDataTypes.add(tags.getPublisherTag());
				}
			}
			if(!ObjectUtils.isEmpty(nullDataTypes) && nullDataTypes.size()>0) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(TAG_DATATYPE_MAPPING_ERROR,
						locale) + nullDataTypes.toString() + " Accepted datatypes: " + allowedDataTypesforTagMapping+",Single");
			}
		}
	}

	private void validateOpcUAServer(DataSourceDTO datasources, boolean isUpdate, String locale,List<DataSources> listOfDataSources)
			throws DDDataSourceValidationException {
		if (datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().getOpcuaServers() != null) {
			for (OpcUAServer server : datasources.getDataSourceValidationObject()
					.getPubsubBridgeDataSourceObject().getOpcuaServers()) {
				if (server.getUrl().isBlank() || (server.getUrl()==null)) {
					throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(OPCUASERVER_URL_ERROR,locale));
				}			
				else if (StringUtils.isNotBlank(server.getUrl()) && !(server.getUrl().startsWith("opc.tcp://"))) {
					throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(OPCUASERVER_URL_ERROR,locale));
				}
				if (server.getSecurityMode().isBlank()) {
					throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(OPCUASERVER_SECURITYMODE_ERROR
							,locale) + pubsubSecurityMode);
				}
				else if(StringUtils.isNotBlank(server.getSecurityMode()) && !Arrays.asList(pubsubSecurityMode.split(",")).contains(server.getSecurityMode())) {
					throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(OPCUASERVER_SECURITYMODE_ERROR
							,locale) + pubsubSecurityMode);
				}
				if (server.getSecurityPolicy().isBlank()) {
					throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(OPCUASERVER_SECURITYPOLICY_ERROR
							,locale)+pubsubSecurityPolicy);
				}
				else if(StringUtils.isNotBlank(server.getSecurityPolicy()) && !Arrays.asList(pubsubSecurityPolicy.split(",")).contains(server.getSecurityPolicy())) {
					throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(OPCUASERVER_SECURITYPOLICY_ERROR
							,locale)+pubsubSecurityPolicy);
				}
				if (server.getUserIdentityType().isBlank()) {
					throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(OPCUASERVER_USERIDENTITYPE_ERROR  
							,locale)+pubsubauthenticationSettings);
				}
				else if(StringUtils.isNotBlank(server.getUserIdentityType()) && !(Arrays.asList(pubsubauthenticationSettings.split(",")).contains(server.getUserIdentityType()))) {
					throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(OPCUASERVER_USERIDENTITYPE_ERROR  
							,locale)+pubsubauthenticationSettings);
				}
				if (server.getUserIdentityType().equalsIgnoreCase(USERNAMEPASSWORD)) {
					if (StringUtils.isBlank(server.getUsername())) {
						throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(OPCUASERVER_USERNAME_ERROR,locale));
					}
					if (StringUtils.isBlank(server.getPassword())) {
						throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(OPCUASERVER_PASSWORD_ERROR,locale));
					}
				}
			}
			
			// Unlike the OPC DA check, "Single" is not accepted here, and every mapping with a
			// blank or unlisted type is reported in one message.
			List<TagMapping> tagMapping = datasources.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().getTagMappings();
			List<String> nullDataTypes = new ArrayList<>();
			for (TagMapping tags : tagMapping) {
				if(StringUtils.isBlank(tags.getDataType()) || 
						(StringUtils.isNotBlank(tags.getDataType()) && !(Arrays.asList(allowedDataTypesforTagMapping.split(","))).contains(tags.getDataType()))) {
					nullDataTypes.add(tags.getPublisherTag());
				}
			}
			if(!ObjectUtils.isEmpty(nullDataTypes) && nullDataTypes.size()>0) {
				throw new DDDataSourceValidationException(localizationUtils.getLocalizedMessage(TAG_DATATYPE_MAPPING_ERROR,
						locale) + nullDataTypes.toString() + " Accepted datatypes: " + allowedDataTypesforTagMapping);
			}
		}
	}

	/**
	 * Clears the DTO sections that do not belong to its protocol. OPC protocols drop the other
	 * server list and all Modbus lists, and Modbus protocols drop the other channel list and both
	 * server lists. The same DTO is changed and returned; an unknown protocol or a null bridge
	 * object leaves it unchanged.
	 */
	@Override
	public DataSourceDTO setTheValues(DataSourceDTO dto) {
		if (dto.getDataSourceValidationObject().getPubsubBridgeDataSourceObject() != null) {
			if (dto.getDataSourceValidationObject().getCommunicationProtocol().equals(OPCUA) || dto.getDataSourceValidationObject().getCommunicationProtocol().equals(OPCDA)) {
				if (dto.getDataSourceValidationObject().getCommunicationProtocol().equals(OPCUA)) {
					dto.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().setOpcClassicServers(null);
				}
				if (dto.getDataSourceValidationObject().getCommunicationProtocol().equals(OPCDA)) {
					dto.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().setOpcuaServers(null);
				}
				dto.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().setModbusDevices(null);
				dto.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().setModbusRTUChannels(null);
				dto.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().setModbusTCPChannels(null);
				dto.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().setModbusTags(null);
			}
			if (dto.getDataSourceValidationObject().getCommunicationProtocol().equals(MODBUSRTU)
					|| dto.getDataSourceValidationObject().getCommunicationProtocol().equals(MODBUSTCP)) {
				if (dto.getDataSourceValidationObject().getCommunicationProtocol().equals(MODBUSTCP)) {
					dto.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().setModbusRTUChannels(null);
				}
				if (dto.getDataSourceValidationObject().getCommunicationProtocol().equals(MODBUSRTU)) {
					dto.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().setModbusTCPChannels(null);
				}
				dto.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().setOpcClassicServers(null);
				dto.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().setOpcuaServers(null);
			}

		}
		return dto;
	}

	 /**
	 * Decrypt user name and password.
	 *
	 * @param encryptedString
	 *            encrypted user name or password.
	 * @return decrypted user name or password
	 */
	private String decryptUsernamePassword(String encryptedString) {
		return decryptionService.decryptTextUsingPlatformKeys(encryptedString);
	}
	/**
	 * Builds a DTO that describes the health-status MQTT topic. It uses the broker URL, turns
	 * persistence off, and uses credentials decrypted from mqttUserName and mqttPassword. That
	 * pair differs from the SSL pair used for broker queues.
	 */
	@Override
	public DataSourceDTO getHealthStatusMqttTopic() {
		DataSourceDTO dataSourceDTO = new DataSourceDTO();
		AuthorizationDTO auth = new AuthorizationDTO();
		DataSourceValidationDTO validationDTO = new DataSourceValidationDTO();
		validationDTO.setName(pubsubTopicHealthStatus);
		validationDTO.setMqttTopic(pubsubTopicHealthStatus);
		validationDTO.setUrl(mqtturl);
		dataSourceDTO.setIsPersistEnabled(false);
		auth.setUsername(decryptUsernamePassword(mqttUserName));
		auth.setPassword(decryptUsernamePassword(mqttPassword));
		validationDTO.setAuthorizationObject(auth);
		dataSourceDTO.setDataSourceValidationObject(validationDTO);
		dataSourceDTO.setSampleDataResponse(sampleResponseForHealthStatus());
		return dataSourceDTO;
	}	
	
	/**
	 * Always returns the constant text HealthPayload:{}.
	 */
	private String sampleResponseForHealthStatus() {
		StringBuilder sampleresponse = new StringBuilder();
		sampleresponse.append("HealthPayload:{}");
		return sampleresponse.toString();
	}

	/**
	 * Fetches by name and keeps only an exact name match; when nothing matches, findAny().get()
	 * throws NoSuchElementException.
	 */
	@Override
	public DataSources getAllOpcModbusDatasources(String datasource) throws NoSuchAlgorithmException, KeyStoreException,IOException, KeyManagementException, InvocationTargetException {	
		return pubSubBridgeDataIntegration.fetchDataIntegration(List.of(datasource)).stream().filter(k -> k.getName().equals(datasource)).findAny().get();
	}	
}
