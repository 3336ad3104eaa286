/*
 * Returns the current data for a named data source by looking it up in DDCacheManager and
 * branching on its communication protocol: HTTP; MQTT together with OPC UA/DA and Modbus RTU/TCP;
 * HTTP-SERVER; and TCPIP-SERVER or FLEXI-SERVER. When persistence is off, the data is fetched live
 * through the matching multiplexer, after any blank Authorization header is filled on a JSON deep
 * copy of the cached source. When persistence is on, the last successful response of the cached
 * poller or listener is returned, gated in most branches by the health-status cache. Responses
 * from OPC and Modbus sources are unwrapped to the first message's payload. The object mapper is
 * configured in init, which Spring runs after dependency injection.
 */
package com.galrivio.dd.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.util.StdDateFormat;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.module.paramnames.ParameterNamesModule;
import com.galrivio.ap.components.connection.utils.IPoller;
import com.galrivio.bip.components.el.services.IApELEventRetrievalService;
import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.controller.exception.DDDataSourceNotFoundException;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.datasource.DataSourceHealthStatusDTO;
import com.galrivio.dd.dto.datasource.RequestParameterDTO;
import com.galrivio.dd.mqtt.listener.DDMqttListener;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;
import com.galrivio.dd.service.datasource.multiplexer.DDRestListener;
import com.galrivio.dd.service.datasource.multiplexer.DDTcpListener;
import com.galrivio.dd.service.datasource.multiplexer.IHTTPSServerMultiplexer;
import com.galrivio.dd.service.datasource.multiplexer.IMQTTMultiplexer;
import com.galrivio.dd.service.datasource.multiplexer.IRESTMultiplexer;
import com.galrivio.dd.service.datasource.multiplexer.ITCPIPSocketServerMultiplexer;
import com.galrivio.dd.util.DDRestPoller2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class DDDataService {

    private Map<String, IPoller> urlPollerMap = new ConcurrentHashMap<String, IPoller>();
    private Map<String, String> urlResponseMap = new ConcurrentHashMap<String, String>();
    private Map<String, Integer> urlPollCount = new ConcurrentHashMap<String, Integer>();

    public static final Logger LOG = LoggerFactory.getLogger(DDDataService.class);
    /**
     * This default is replaced in init by a mapper with extra modules; the deep copies made before
     * adding authorization are serialized and read back through it.
     */
    private ObjectMapper objectMapper = new ObjectMapper();

    @Autowired
    private IApELEventRetrievalService elRetrievalService;

    @Autowired
    private DDCacheManager cacheManager;

    @Autowired
    private IRESTMultiplexer restMultiplexer;
    
    @Autowired
    private IMQTTMultiplexer mqttMultiplexer;

    @Autowired
    private IHTTPSServerMultiplexer httpsServerMultiplexer;
    
    @Autowired
    private ITCPIPSocketServerMultiplexer tcpIpServerMultiplexer;
    
    /**
     * Protocol names are compared case-insensitively by isOpcModBusProtocol.
     */
    private final String OPCUA = "OPCUA";
    private final String OPCDA = "OPCDA";
    private final String MODBUSRTU = "MODBUSRTU";
    private final String MODBUSTCP = "MODBUSTCP";
    /**
     * These are the keys of the OPC/Modbus envelope, which is read as Messages[0].Payload.
     */
    private final String MESSAGES = "Messages";
    private final String PAYLOAD = "Payload";

    /**
     * Spring boot init method
     */
    @PostConstruct
    public void init() {
        // ParameterNamesModule, Jdk8Module and JavaTimeModule add constructor-parameter binding,
        // Optional support and java.time support to the mapper.
        objectMapper = new ObjectMapper().
                registerModule(new ParameterNamesModule()).
                registerModule(new Jdk8Module()).
                registerModule(new JavaTimeModule());
        // Dates are written as ISO text instead of epoch numbers.
        objectMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        // Offsets keep their colon, for example "+05:30" rather than "+0530".
        objectMapper.setDateFormat(new StdDateFormat().withColonInTimeZone(true));
    }
    
    public ResponseEntity<String> getDataDataSourceName(String dsName, String locale) throws JsonProcessingException, DDDataSourceNotFoundException {
        // With a null authorization no header is filled, and the cached source is used as it is.
        return getDataDataSourceName(dsName, null, locale);
    }

    /**
     * Gets data from data source
     *
     * @param dsName
     * @param locale
     * @return
     * @throws JsonProcessingException
     */
    public ResponseEntity<String> getDataDataSourceName(String dsName, String authorization, String locale) throws JsonProcessingException, DDDataSourceNotFoundException {

        // For example, dsName "boiler" gives {"boiler":"No data available"}; this is the 404 body,
        // and the protocol branches also store it in the data cache.
        String unavailableResponse = "{\"" + dsName + "\":\"No data available\"}";

        // Each branch first requires the name to be in the data-source cache, so an unknown name
        // falls through to the final else; protocol tests ignore case.
        if (cacheManager.getDataSourceCache().containsKey(dsName) && cacheManager.getDataSourceCache().get(dsName).getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase("HTTP")) {
            DDRestPoller2 val = null;
            // Determine if polling is required
            if (!cacheManager.getDataSourceCache().get(dsName).getIsPersistEnabled()) {
                try {
                    DataSourceDTO ds = cacheManager.getDataSourceCache().get(dsName);
                    // The incoming authorization is applied only when it is non-empty and the
                    // source has request headers, to a copy, so the cached source keeps its blank
                    // header for other users.
                    if (authorization != null && !authorization.isEmpty() && !ds.getDataSourceValidationObject().getRequestHeaders().isEmpty()) {
                        ds = objectMapper.readValue(objectMapper.writeValueAsString(ds), DataSourceDTO.class);
                        addCurrentUserAuthorizationIfApplicable(ds, authorization);
                    }
                    // The multiplexer's response, including its status, is returned unchanged.
                    return restMultiplexer.getData(ds, false, locale);
                } catch (DDDataSourceException e) {

                    // A failed live fetch becomes a 404 with a message, but a JSON failure while
                    // copying the source is not caught here and propagates as
                    // JsonProcessingException.
                    return new ResponseEntity<String>("Unable to Poll Datasource with name " + dsName, HttpStatus.NOT_FOUND);
                }
            }

            // Persisted HTTP sources are read from the poller cache, whereas the other protocols
            // use the listener cache.
            val = (DDRestPoller2) cacheManager.getDataPollerCache().get(dsName);

            // A health entry other than "OK" (in any case) blocks the stored response, even if one
            // exists; a missing entry counts as healthy.
            if (cacheManager.getDataSourceHealthStatusCache().get(dsName) != null
                    && !cacheManager.getDataSourceHealthStatusCache().get(dsName).getHealthState().equalsIgnoreCase("OK")) {
                return new ResponseEntity<String>("Unable to Poll Datasource with name " + dsName, HttpStatus.NOT_FOUND);
            }

            if (val != null) {
                // A blank last response falls through to the unavailable placeholder.
                if (!val.getLastSuccessfulResponse().isBlank()) {
                    return new ResponseEntity<String>(val.getLastSuccessfulResponse(), HttpStatus.OK);
                }
            }

            cacheManager.getDataCache().put(dsName, unavailableResponse);
            return new ResponseEntity<String>(unavailableResponse, HttpStatus.NOT_FOUND);

        } else if (cacheManager.getDataSourceCache().containsKey(dsName) && (cacheManager.getDataSourceCache().get(dsName).getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase("MQTT") || isOpcModBusProtocol(cacheManager.getDataSourceCache().get(dsName)))) {
            DDMqttListener val = null;
            // Determine if polling is required
            if (!cacheManager.getDataSourceCache().get(dsName).getIsPersistEnabled()) {
                try {
                    DataSourceDTO ds = cacheManager.getDataSourceCache().get(dsName);
                    if (authorization != null && !authorization.isEmpty() && !ds.getDataSourceValidationObject().getRequestHeaders().isEmpty()) {
                        ds = objectMapper.readValue(objectMapper.writeValueAsString(ds), DataSourceDTO.class);
                        addCurrentUserAuthorizationIfApplicable(ds, authorization);
                    }
                    // This call takes no locale, unlike the other multiplexers.
                    ResponseEntity<String> responseEntity = mqttMultiplexer.getData(ds);
                    String json=null;
                    JSONObject responseObject =null;
                    JSONArray messages=null;
                    JSONObject firstMessage=null;
                    String response=null;
                    
                    if (!isOpcModBusProtocol(cacheManager.getDataSourceCache().get(dsName))) {
                    	 // The MQTT body is returned with status 200, whatever status the
                    	 // multiplexer gave.
                    	 if(cacheManager.getDataSourceCache().get(dsName).getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase("mqtt")) {
                    	return new ResponseEntity<String>(responseEntity.getBody(), HttpStatus.OK);}
                    	 else { return new ResponseEntity<String>(mqttMultiplexer.getData(ds).toString(), HttpStatus.OK);}

                    } else {
                    	try {
                            json=responseEntity.getBody();
                                    // For example, a body of {"Messages":[{"Payload":{"t":21}}]}
                                    // yields {"t":21}; only the first message is used, and a
                                    // string payload is returned as its raw text.
                                    responseObject = new JSONObject(json);
                                    messages=(JSONArray) responseObject.get(MESSAGES);
                                     firstMessage=(JSONObject) messages.get(0);

                                    response=firstMessage.get(PAYLOAD).toString();
                    		return new ResponseEntity<String>(response, HttpStatus.OK);
                    	}catch(Exception e) {
                    		LOG.error("exception while parsing OPCMODBUS Response"+e);
                    		return new ResponseEntity<String>("Unable to Poll Datasource with name " + dsName, HttpStatus.NOT_FOUND);
                    	}
                        
                    }
                } catch (DDDataSourceException e) {

                    return new ResponseEntity<String>("Unable to Poll Datasource with name " + dsName, HttpStatus.NOT_FOUND);
                }
            }

            // No health-status check is made in this branch.
            val = (DDMqttListener) cacheManager.getDataListenerCache().get(dsName);

            if (val != null) {
                if (val.getLastSuccessfulResponse() != null && !val.getLastSuccessfulResponse().isBlank()) {
                    if(isOpcModBusProtocol(cacheManager.getDataSourceCache().get(dsName))) {
                    	 // This is the same unwrapping as the live path but without a catch, so a
                    	 // malformed stored response throws org.json's runtime exception out of
                    	 // this method.
                    	 JSONObject lastResponse = new JSONObject(val.getLastSuccessfulResponse());
                         JSONArray messages=(JSONArray) lastResponse.get(MESSAGES);
                         JSONObject firstMessage=(JSONObject) messages.get(0);
                         String response=firstMessage.get(PAYLOAD).toString();
                       return new ResponseEntity<String>(response, HttpStatus.OK);
                    }
                return new ResponseEntity<String>(val.getLastSuccessfulResponse(), HttpStatus.OK);
            }
            }
            // Only this branch falls back to the data cache when there is no usable listener
            // response; any entry found there, including a placeholder stored by an earlier call
            // below, is returned with 200.
            if (cacheManager.getDataCache().get(dsName) != null) {
                return new ResponseEntity<String>(cacheManager.getDataCache().get(dsName), HttpStatus.OK);
            }

            cacheManager.getDataCache().put(dsName, unavailableResponse);
            return new ResponseEntity<String>(unavailableResponse, HttpStatus.NOT_FOUND);

        } else if (cacheManager.getDataSourceCache().containsKey(dsName) && cacheManager.getDataSourceCache().get(dsName).getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase("HTTP-SERVER")) {

            DDRestListener val = null;

            // Determine if polling is required
            if (!cacheManager.getDataSourceCache().get(dsName).getIsPersistEnabled()) {
                try {
                    DataSourceDTO ds = cacheManager.getDataSourceCache().get(dsName);
                    if (authorization != null && !authorization.isEmpty() && !ds.getDataSourceValidationObject().getRequestHeaders().isEmpty()) {
                        ds = objectMapper.readValue(objectMapper.writeValueAsString(ds), DataSourceDTO.class);
                        addCurrentUserAuthorizationIfApplicable(ds, authorization);
                    }
                    // HTTP-SERVER sources are read through the HTTPS-server multiplexer, and
                    // errors in this branch use the "No Data" message rather than "Unable to
                    // Poll".
                    return httpsServerMultiplexer.getData(ds, false, locale);
                } catch (DDDataSourceException e) {

                    return new ResponseEntity<String>("No Data for Datasource with name " + dsName, HttpStatus.NOT_FOUND);
                }

            }

            // Persisted sources use the listener cache, with the same health gate and
            // blank-response fallback as the HTTP branch.
            val = (DDRestListener) cacheManager.getDataListenerCache().get(dsName);

            if (cacheManager.getDataSourceHealthStatusCache().get(dsName) != null
                    && !cacheManager.getDataSourceHealthStatusCache().get(dsName).getHealthState().equalsIgnoreCase("OK")) {
                return new ResponseEntity<String>("No Data for Datasource with name " + dsName, HttpStatus.NOT_FOUND);
            }

            if (val != null) {
                if (!val.getLastSuccessfulResponse().isBlank()) {
                    return new ResponseEntity<String>(val.getLastSuccessfulResponse(), HttpStatus.OK);
                }
            }

            cacheManager.getDataCache().put(dsName, unavailableResponse);
            return new ResponseEntity<String>(unavailableResponse, HttpStatus.NOT_FOUND);

        } else if (cacheManager.getDataSourceCache().containsKey(dsName) && (cacheManager.getDataSourceCache().get(dsName).getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase("TCPIP-SERVER") || cacheManager.getDataSourceCache().get(dsName).getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase("FLEXI-SERVER"))) {

        	DDTcpListener val = null;

            // Determine if polling is required
            if (!cacheManager.getDataSourceCache().get(dsName).getIsPersistEnabled()) {
                try {
                    DataSourceDTO ds = cacheManager.getDataSourceCache().get(dsName);
                    if (authorization != null && !authorization.isEmpty() && !ds.getDataSourceValidationObject().getRequestHeaders().isEmpty()) {
                        ds = objectMapper.readValue(objectMapper.writeValueAsString(ds), DataSourceDTO.class);
                        addCurrentUserAuthorizationIfApplicable(ds, authorization);
                    }
                    return tcpIpServerMultiplexer.getData(ds, false, locale);
                } catch (DDDataSourceException e) {

                    return new ResponseEntity<String>("No Data for Datasource with name " + dsName, HttpStatus.NOT_FOUND);
                }

            }

            val = (DDTcpListener) cacheManager.getDataListenerCache().get(dsName);

            if (cacheManager.getDataSourceHealthStatusCache().get(dsName) != null
                    && !cacheManager.getDataSourceHealthStatusCache().get(dsName).getHealthState().equalsIgnoreCase("OK")) {
                return new ResponseEntity<String>("No Data for Datasource with name " + dsName, HttpStatus.NOT_FOUND);
            }

            if (val != null) {
                if (!val.getLastSuccessfulResponse().isBlank()) {
                    return new ResponseEntity<String>(val.getLastSuccessfulResponse(), HttpStatus.OK);
                }
            }

            cacheManager.getDataCache().put(dsName, unavailableResponse);
            return new ResponseEntity<String>(unavailableResponse, HttpStatus.NOT_FOUND);

        } else {

            // Unknown names, and known names whose protocol matched no branch, get the placeholder
            // without it being written to the data cache.
            return new ResponseEntity<String>(unavailableResponse, HttpStatus.NOT_FOUND);
        }
    }

    /**
     * Fill in the Authorization header with the incoming one if the data source has it but without a value
     *
     * @param ds DataSource to get data from
     * @param authorization Authorization header from incoming DD request
     */
    public void addCurrentUserAuthorizationIfApplicable(DataSourceDTO ds, String authorization) {
        // The given source is changed in place, which is why the callers above pass a deep copy
        // rather than the cached instance.
        for (RequestParameterDTO header : ds.getDataSourceValidationObject().getRequestHeaders()) {
            // Only headers whose key is exactly "Authorization" (case-sensitive) and whose value
            // is null or blank are filled; a preset value is kept, and every matching header
            // receives the token.
            if (header.getKey().equals("Authorization") && (header.getValue() == null || header.getValue().isBlank())) {
                header.setValue(authorization);
            }
        }
    }
    private boolean isOpcModBusProtocol(DataSourceDTO datasource) {
        // For example, "opcua" and "ModbusTCP" match, while any other protocol, including "MQTT",
        // does not.
        return datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(OPCUA)
                || datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(OPCDA)
                || datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(MODBUSRTU)
                || datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(MODBUSTCP);
    }
}
