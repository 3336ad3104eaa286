/*
 * Keeps the datasource and media-server health records in the shared DDCacheManager caches current
 * as connections, data processing and storage succeed or fail. When
 * event-logging.health.status.store is true, it also sends the matching events to the event log.
 * Lifecycle methods (startup, creation, update, connection refresh) build a fresh record whose
 * persist-key map holds one entry per data key that has both a field name and a field path. The
 * per-key error and success methods then change those cached entries in place or replace them.
 * updateHealthStatusForSuccessfulDataProcessing rolls the per-key states up into the datasource
 * state by comparing the share of failing keys with a threshold, while media-server and pub-sub
 * bridge reports feed their own branches.
 */
package com.galrivio.dd.util;

import com.galrivio.dd.controller.exception.MediaServerConfigurationException;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.datasource.DataSourceHealthStatusDTO;
import com.galrivio.dd.dto.datasource.DataSourceLogEventDTO;
import com.galrivio.dd.dto.datasource.PersistDataKeyHealthStatusDTO;
import com.galrivio.dd.dto.mediaserver.MediaServerConnectionDTO;
import com.galrivio.dd.dto.mediaserver.MediaServerDTO;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;
import com.galrivio.dd.service.mediaserver.IDDMediaServerConfigurationService;
import com.galrivio.ut.pubsub.dao.IPubSubBridgeDataIntegration;
import com.galrivio.ut.pubsub.dto.OpcClassicServer;
import com.galrivio.ut.pubsub.dto.OpcUAServer;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * Holds no health data of its own: every method reads and writes the maps exposed by the injected
 * DDCacheManager, so each change made here is immediately what other readers of those caches see.
 */
@Service
public class DDHealthStatusUtils {

    /**
     * Supplies the datasource configuration cache and the datasource and media-server health
     * caches; the datasource caches are keyed by datasource name.
     */
    @Autowired
    private DDCacheManager cacheManager;

    /**
     * Receives OK, warning and error events, and is called only when storeHealthStatus is true.
     */
    @Autowired
    private IEventLogService eventLogService;
    
    /**
     * Used only on the media-server OK path, to turn a server name into the IP address that keys
     * the media-server health cache.
     */
    @Autowired
    private IDDMediaServerConfigurationService mediaServerService;

    @Autowired
    IPubSubBridgeDataIntegration pubSubBridgeDataIntegration;

    /*
    * Property to enable/disable log monitoring for healthStatus
    * */
    @Value("${event-logging.health.status.store:false}")
    private boolean storeHealthStatus;

    /**
     * Event type and subtype for datasource-level events; per-key events pass the field name as
     * the subtype instead, so the two kinds can be told apart.
     */
    private static final String DEFAULT_HEALTH_STATUS_EVENT_TYPE_NAME = "Datasource Health Status Monitor";

    private static final String DEFAULT_HEALTH_STATUS_EVENT_SUB_TYPE_NAME = "Datasource Health Status";

    /**
     * Failing-key percentage at or above which a datasource turns WARNING; used whenever the
     * datasource's own threshold is null, since ObjectUtils.isEmpty is true only for null on a
     * Float.
     */
    private static final Float DEFAULT_ERROR_THROSHOLD = 50f;


    public static final Logger LOG = LoggerFactory.getLogger(DDHealthStatusUtils.class);

    private final String OPCUA = "OPCUA";

  private final String OPCDA = "OPCDA";

  private final String MODBUSRTU = "MODBUSRTU";

  private final String MODBUSTCP = "MODBUSTCP";

    @Value("${health.topic:PubSubHealthStatus}") 
    private String pubsubTopicHealthStatus;

    /*
    *   update tcpHealthStatus of a datasource based on cached datasource configuration.
    * */
    public void updateTCPHealthStatusForConnection(String dataSourceName) {
        // With no configuration entry there is nothing to rebuild from, so an unknown name leaves
        // the health cache untouched.
        DataSourceDTO dataSource = cacheManager.getDataSourceCache().get(dataSourceName);
        if (dataSource != null) {
            DataSourceHealthStatusDTO healthDTO = null;
            if (cacheManager.getDataSourceHealthStatusCache().containsKey(dataSourceName)) {
                healthDTO = cacheManager.getDataSourceHealthStatusCache().get(dataSourceName);
            }
            String successTime;
            // The last success time survives the rebuild; "-" marks a datasource with no cached
            // record or no recorded success.
            if (healthDTO != null && healthDTO.getLastSuccessTime() != null) {
                successTime = healthDTO.getLastSuccessTime();
            } else {
                successTime = "-";
            }
            // UTC time truncated to milliseconds, so toString gives ISO-8601 text with at most
            // millisecond precision, the form used for every timestamp in this class.
            final LocalDateTime eventTime = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS);
            // The datasource gets NO_DATA_ERROR with the count restarted at 1, while its keys
            // below get INITIALIZATION_ERROR; both are in the UNKNOWN / NOT CONNECTED state, which
            // the percentage check counts as failing.
            DataSourceHealthStatusDTO dataSourceHealthStatus = getDataSourceHealthStatusDTO(dataSourceName, dataSource, "UNKNOWN / NOT CONNECTED", "NO_DATA_ERROR", "NO_DATA_ERROR_DESCPRPTION", "NO_DATA_ERROR_RESOLUTION", eventTime.toString(), successTime, ObjectUtils.isEmpty(dataSource.getPersistDataKeyErrorThreshold())?DEFAULT_ERROR_THROSHOLD:dataSource.getPersistDataKeyErrorThreshold(), 1);
            if(dataSource.getIsPersistEnabled()) {
                Map<String, PersistDataKeyHealthStatusDTO> persistDataKeyHealthStatus = new HashMap<>();
                // Only keys with both a field name and a field path get an entry, and the map is
                // keyed by field name, so of two keys sharing a name only the later one remains.
                dataSource.getPersistDataKeyObject().getDataKey().forEach(persistDataKey -> {
                    if(!(persistDataKey.getFieldName() == null || persistDataKey.getFieldPath() == null)) {
                        persistDataKeyHealthStatus.put(persistDataKey.getFieldName(), getPersistDataKeyHealthStatusDTO(persistDataKey.getFieldName(), persistDataKey.getSubTypeValue(), "UNKNOWN / NOT CONNECTED", "INITIALIZATION_ERROR", "INITIALIZATION_ERROR_DESCPRPTION", "INITIALIZATION_ERROR_RESOLUTION"));
                    }
                });
                dataSourceHealthStatus.setPersistDataKeyHealthStatus(persistDataKeyHealthStatus);
            }
            // Overwrites the previous record, so per-key states gathered since the last rebuild
            // are lost.
            cacheManager.getDataSourceHealthStatusCache().put(dataSourceName, dataSourceHealthStatus);
        }
    }
    
    /*
     * Builds the initial healthStatus of a datasource during application startup.
     * */
    public DataSourceHealthStatusDTO initializeHealthStatusOnStartup(String dataSourceName, DataSourceDTO dataSource) {
        // Update time and success time are both set to now, unlike the connection refresh above,
        // which keeps the cached success time. The record is returned, not cached; the caller must
        // store it.
        final LocalDateTime eventTime = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS);
        DataSourceHealthStatusDTO dataSourceHealthStatus = getDataSourceHealthStatusDTO(dataSourceName, dataSource, "UNKNOWN / NOT CONNECTED", "INITIALIZATION_ERROR", "INITIALIZATION_ERROR_DESCPRPTION", "INITIALIZATION_ERROR_RESOLUTION", eventTime.toString(), eventTime.toString(), ObjectUtils.isEmpty(dataSource.getPersistDataKeyErrorThreshold())?DEFAULT_ERROR_THROSHOLD:dataSource.getPersistDataKeyErrorThreshold(), 1);
        if(dataSource.getIsPersistEnabled()) {
            Map<String, PersistDataKeyHealthStatusDTO> persistDataKeyHealthStatus = new HashMap<>();
            // Same key filter as the connection refresh: a key without a field name or field path
            // gets no health entry.
            dataSource.getPersistDataKeyObject().getDataKey().forEach(persistDataKey -> {
                if(!(persistDataKey.getFieldName() == null || persistDataKey.getFieldPath() == null)) {
                    persistDataKeyHealthStatus.put(persistDataKey.getFieldName(), getPersistDataKeyHealthStatusDTO(persistDataKey.getFieldName(), persistDataKey.getSubTypeValue(), "UNKNOWN / NOT CONNECTED", "INITIALIZATION_ERROR", "INITIALIZATION_ERROR_DESCPRPTION", "INITIALIZATION_ERROR_RESOLUTION"));
                }
            });
            dataSourceHealthStatus.setPersistDataKeyHealthStatus(persistDataKeyHealthStatus);
        }
        return dataSourceHealthStatus;
    }


    
    /**
     * Built like the startup record but tagged NEW_DATASOURCE, with NEW_STORE_DATA_KEY_DESCPRPTION
     * on each key; it is returned to the caller, not cached here.
     */
    public DataSourceHealthStatusDTO initializeHealthStatusOnDataSourceCreation(String dataSourceName, DataSourceDTO dataSource) {
        final LocalDateTime eventTime = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS);
        DataSourceHealthStatusDTO dataSourceHealthStatus = getDataSourceHealthStatusDTO(dataSourceName, dataSource, "UNKNOWN / NOT CONNECTED", "NEW_DATASOURCE", "NEW_DATASOURCE_DESCPRPTION", "INITIALIZATION_ERROR_RESOLUTION", eventTime.toString(), eventTime.toString(), ObjectUtils.isEmpty(dataSource.getPersistDataKeyErrorThreshold())?DEFAULT_ERROR_THROSHOLD:dataSource.getPersistDataKeyErrorThreshold(), 1);
        if(dataSource.getIsPersistEnabled()) {
            Map<String, PersistDataKeyHealthStatusDTO> persistDataKeyHealthStatus = new HashMap<>();
            dataSource.getPersistDataKeyObject().getDataKey().forEach(persistDataKey -> {
                if(!(persistDataKey.getFieldName() == null || persistDataKey.getFieldPath() == null)) {
                    persistDataKeyHealthStatus.put(persistDataKey.getFieldName(), getPersistDataKeyHealthStatusDTO(persistDataKey.getFieldName(), persistDataKey.getSubTypeValue(), "UNKNOWN / NOT CONNECTED", "NEW_DATASOURCE", "NEW_STORE_DATA_KEY_DESCPRPTION", "INITIALIZATION_ERROR_RESOLUTION"));
                }
            });
            dataSourceHealthStatus.setPersistDataKeyHealthStatus(persistDataKeyHealthStatus);
        }
        return dataSourceHealthStatus;
    }
    
    /**
     * Tagged UPDATE_DATASOURCE. Because the key map is rebuilt from the updated configuration,
     * keys removed from it are absent from the returned map and new keys start as UNKNOWN / NOT
     * CONNECTED.
     */
    public DataSourceHealthStatusDTO resetHealthStatusOnDataSourceUpdate(String dataSourceName, DataSourceDTO dataSource) {
        final LocalDateTime eventTime = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS);
        DataSourceHealthStatusDTO dataSourceHealthStatus = getDataSourceHealthStatusDTO(dataSourceName, dataSource, "UNKNOWN / NOT CONNECTED", "UPDATE_DATASOURCE", "UPDATE_DATASOURCE_DESCPRPTION", "INITIALIZATION_ERROR_RESOLUTION", eventTime.toString(), eventTime.toString(), ObjectUtils.isEmpty(dataSource.getPersistDataKeyErrorThreshold())?DEFAULT_ERROR_THROSHOLD:dataSource.getPersistDataKeyErrorThreshold(), 1);
        if(dataSource.getIsPersistEnabled()) {
            Map<String, PersistDataKeyHealthStatusDTO> persistDataKeyHealthStatus = new HashMap<>();
            dataSource.getPersistDataKeyObject().getDataKey().forEach(persistDataKey -> {
                if(!(persistDataKey.getFieldName() == null || persistDataKey.getFieldPath() == null)) {
                    persistDataKeyHealthStatus.put(persistDataKey.getFieldName(), getPersistDataKeyHealthStatusDTO(persistDataKey.getFieldName(), persistDataKey.getSubTypeValue(), "UNKNOWN / NOT CONNECTED", "UPDATE_DATASOURCE", "UPDATE_STORE_DATA_KEY_DESCPRPTION", "INITIALIZATION_ERROR_RESOLUTION"));
                }
            });
            dataSourceHealthStatus.setPersistDataKeyHealthStatus(persistDataKeyHealthStatus);
        }
        return dataSourceHealthStatus;
    }
    /*
     * Update healthStatus of a datasource for a connection error
     * Example error types unreachable or unknownHostException or unexpectedError
     * */
    public void updateHealthStatusForConnectionError(DataSourceDTO dataSource, String connectionErrorType) {
        // Records are keyed by the validation object's name; a missing record and a record without
        // a state are handled alike below.
        DataSourceHealthStatusDTO previousHealthStatus = cacheManager.getDataSourceHealthStatusCache().get(dataSource.getDataSourceValidationObject().getName());
        final LocalDateTime eventTime = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS);
                // A missing record, or one with no state, gets a fresh connection-error record.
                // Any other previous state, or a different connection error, also falls through to
                // the rebuild below, which resets the count to 1 and rebuilds every key entry.
                if (ObjectUtils.isEmpty(previousHealthStatus) || previousHealthStatus.getHealthState() == null) {
                    cacheManager.getDataSourceHealthStatusCache().put(dataSource.getDataSourceValidationObject().getName(), getConnectionErrorHealthStatus(dataSource, connectionErrorType, eventTime));
                } else {
                    // previous state of the ds is Error with CONNECTION_ERROR
                    if("ERROR".contentEquals(previousHealthStatus.getHealthState()) && "CONNECTION_ERROR".equalsIgnoreCase(previousHealthStatus.getErrorCode()) && previousHealthStatus.getErrorDescription().equalsIgnoreCase(getConnectionErrorDesciption(connectionErrorType))) {
                        //same error appearance continuesly
                        previousHealthStatus.setHealthStatusCount(previousHealthStatus.getHealthStatusCount() + 1);
                        // A repeat of the identical connection error changes only the count: for
                        // example, the third consecutive "unreachable" report leaves the count at
                        // 3. State, description and update time stay as they were.
                        cacheManager.getDataSourceHealthStatusCache().put(dataSource.getDataSourceValidationObject().getName(), previousHealthStatus);
                        // Repeats are logged too, so a datasource that fails on every poll
                        // produces one error event per poll.
                        if (storeHealthStatus) {
                            eventLogService.publishDataSourceErrorEvent(new DataSourceLogEventDTO(DEFAULT_HEALTH_STATUS_EVENT_TYPE_NAME, dataSource.getDataSourceValidationObject().getName(), getConnectionErrorDesciptionForEventLog(connectionErrorType), DEFAULT_HEALTH_STATUS_EVENT_SUB_TYPE_NAME), eventTime);
                        }
                    } else {
                        //default update for unknown/NoDataError/warning/error with other errorDescprtion
                        cacheManager.getDataSourceHealthStatusCache().put(dataSource.getDataSourceValidationObject().getName(), getConnectionErrorHealthStatus(dataSource, connectionErrorType, eventTime));
                    }
                }
    }

    /**
     * update health status for MQTT connection error in cache.
     */
    public void updateHealthStatusForMqttConnectionError(String datasource) {
        // Reuses the general connection-error path. The fixed type string selects the MQTT
        // description in getConnectionErrorDesciption and the MQTT resolution in
        // getConnectionErrorHealthStatus.
        DataSourceDTO dto = cacheManager.getDataSourceCache().get(datasource);
        updateHealthStatusForConnectionError(dto, "Mqtt Connection Lost.");
    }

    /*
     * Update tcpHealthStatus for a datasource while Flexidata transform encounters exception
     * */
    public void updateHealthStatusForTcpIpFlexiDataTransformError(String dataSourceName) {
        // The record is fetched before the presence check; only the containsKey guard below
        // protects the dereferences that follow.
        DataSourceHealthStatusDTO dataSourceHealthStatus = cacheManager.getDataSourceHealthStatusCache().get(dataSourceName);
        // set data transform warning for all data keys
        if (cacheManager.getDataSourceHealthStatusCache().containsKey(dataSourceName)) {
            // Every key in the record's map moves to WARNING with DATA_PROCESSING_ERRORS. The
            // entries are changed in place, so no put is needed, and their resolutions stay
            // unchanged.
            for (String value : cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).getPersistDataKeyHealthStatus().keySet()) {
                PersistDataKeyHealthStatusDTO keyHealthStatus = cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).getPersistDataKeyHealthStatus().get(value);
                keyHealthStatus.setErrorCode("DATA_PROCESSING_ERRORS");
                keyHealthStatus.setErrorDescription("DATA_TRANSFORMATION_ERROR_FLEXI_RESOLOUTION");
                keyHealthStatus.setHealthState("WARNING");
            }
            // The datasource-level fields get the same code, description and state as the keys;
            // the count and timestamps are not touched.
            dataSourceHealthStatus.setErrorCode("DATA_PROCESSING_ERRORS");
            dataSourceHealthStatus.setErrorDescription("DATA_TRANSFORMATION_ERROR_FLEXI_RESOLOUTION");
            dataSourceHealthStatus.setHealthState("WARNING");
        }

    }

    
    /*
     * Update HealthStatus of a datasource with overall percentage error of dataconfiguration for the store class  
     * */
    public void updateHealthStatusForSuccessfulDataProcessing(String dataSourceName) {
        // Rolls the per-key states up into the datasource state. With no cached record there is
        // nothing to roll up, and nothing is logged.
        DataSourceHealthStatusDTO dataSourceHealthStatus = cacheManager.getDataSourceHealthStatusCache().get(dataSourceName);
        if(dataSourceHealthStatus !=null) {
            boolean convertToWarningState = false;
            final LocalDateTime eventTime = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS);
    
            // Worked example: 4 keys, one ERROR and one WARNING, give 2/4*100 = 50. That meets the
            // default threshold of 50, so the warning branch runs; with a single failing key, 25 <
            // 50 and the OK branch runs.
            if(getPersistDataKeyErrorPercentage(dataSourceHealthStatus.getPersistDataKeyHealthStatus()) >= dataSourceHealthStatus.getPersistDataKeyErrorThreshold()) {
                convertToWarningState = true;
            }
            if(convertToWarningState) {
                // Already in this same warning: only the count grows and the update time advances.
                if("WARNING".equalsIgnoreCase(dataSourceHealthStatus.getHealthState()) && "DATA_PROCESSING_ERRORS".equalsIgnoreCase(dataSourceHealthStatus.getErrorCode())) {
                    // same warning appearing continuesly
                    dataSourceHealthStatus.setHealthStatusCount(dataSourceHealthStatus.getHealthStatusCount() + 1);
                    dataSourceHealthStatus.setLastUpdateTime(eventTime.toString());
                } else if ("ERROR".equalsIgnoreCase(dataSourceHealthStatus.getHealthState())) {
                    //  error continuesly & currently warning
                    dataSourceHealthStatus.setHealthStatusCount(dataSourceHealthStatus.getHealthStatusCount() + 1);
                    // An ERROR state, such as a connection error, is not downgraded to WARNING;
                    // only its count and time advance.
                    dataSourceHealthStatus.setLastUpdateTime(eventTime.toString());
                } else {
                    // default for ok state/no error = 0 OR different warnings
                    dataSourceHealthStatus.setHealthState("WARNING");
                    dataSourceHealthStatus.setErrorCode("DATA_PROCESSING_ERRORS");
                    dataSourceHealthStatus.setErrorDescription("DATA_PROCESSING_ERRORS_DESCRIPTION");
                    dataSourceHealthStatus.setErrorResolution("DATA_PROCESSING_ERRORS_RESOLUTION");
                    // Any other state, including OK, UNKNOWN / NOT CONNECTED or a warning with a
                    // different code, switches to this warning with the count reset to 1.
                    dataSourceHealthStatus.setHealthStatusCount(1);
                    dataSourceHealthStatus.setLastUpdateTime(eventTime.toString());
    
                }
                // A warning event goes out on every call that is over the threshold, repeats
                // included.
                if (storeHealthStatus) {
                    eventLogService.publishDataSourceWarnEvent(new DataSourceLogEventDTO(DEFAULT_HEALTH_STATUS_EVENT_TYPE_NAME, dataSourceName, "Number of configured data keys having data processing Errors/Warnings exceeded the expected threshold for current datasource configuration.", DEFAULT_HEALTH_STATUS_EVENT_SUB_TYPE_NAME), eventTime);
                }
            } else {
                    // initializing ok state general update
                    if ("OK".equalsIgnoreCase(dataSourceHealthStatus.getHealthState())) {
                        // Healthy and still healthy: the count of consecutive OK evaluations
                        // grows.
                        dataSourceHealthStatus.setHealthStatusCount(dataSourceHealthStatus.getHealthStatusCount() + 1);
                        dataSourceHealthStatus.setLastUpdateTime(eventTime.toString());
                    } else if ("ERROR".equalsIgnoreCase(dataSourceHealthStatus.getHealthState())) {
                        // error state is kept as connection error
                        dataSourceHealthStatus.setHealthState("ERROR");
                        // Below the threshold while in ERROR: the record stays ERROR but is
                        // rewritten as an unreachable connection error with count 1, whatever
                        // error code it held before.
                        dataSourceHealthStatus.setErrorCode("CONNECTION_ERROR");
                        dataSourceHealthStatus.setErrorDescription("CONNECTION_ERROR_UNREACHABLE_DESCPRPTION");
                        dataSourceHealthStatus.setErrorResolution("CONNECTION_ERROR_RESOLUTION");
                        dataSourceHealthStatus.setHealthStatusCount(1);
                        dataSourceHealthStatus.setLastUpdateTime(eventTime.toString());
                    } else {
                    // other states transition to OK
                        dataSourceHealthStatus.setHealthState("OK");
                        // UNKNOWN / NOT CONNECTED, WARNING or any other state becomes OK, with "-"
                        // placeholders and count 1.
                        dataSourceHealthStatus.setErrorCode("-");
                        dataSourceHealthStatus.setErrorDescription("-");
                        dataSourceHealthStatus.setErrorResolution("-");
                        dataSourceHealthStatus.setHealthStatusCount(1);
                        dataSourceHealthStatus.setLastUpdateTime(eventTime.toString());
                    }
                    // The OK event is published in all three cases above, including when the
                    // record was kept in ERROR.
                    if (storeHealthStatus) {
                        eventLogService.publishDataSourceOkEvent(new DataSourceLogEventDTO(DEFAULT_HEALTH_STATUS_EVENT_TYPE_NAME, dataSourceName, "OK", DEFAULT_HEALTH_STATUS_EVENT_SUB_TYPE_NAME), eventTime);
                    }
                }
            // The record was changed in place; the put stores the same object under the same name
            // again.
            cacheManager.getDataSourceHealthStatusCache().put(dataSourceName, dataSourceHealthStatus);
            
        }

    }
    /*
     * Update HealthStatus while field name is not matching with the linked tag/subtype
     * */
    public void updateHealthStatusForDataMappingError(String dataSourceName, String fieldName) {
        // Requires a cached record whose key map already holds fieldName; unlike the storage
        // methods, this method creates nothing when the entry is missing.
        PersistDataKeyHealthStatusDTO persistDataKeyHealthStatus = cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).getPersistDataKeyHealthStatus().get(fieldName);
        // A mapping failure is marked ERROR with DATA_VALIDATION_ERROR. For the failing-key
        // percentage, ERROR and WARNING count the same.
        persistDataKeyHealthStatus.setHealthState("ERROR");
        persistDataKeyHealthStatus.setErrorCode("DATA_VALIDATION_ERROR");
        persistDataKeyHealthStatus.setErrorDescription("DATA_MAPPING_ERROR_DESCRIPTION");
        persistDataKeyHealthStatus.setErrorResolution("DATA_MAPPING_ERROR_RESOLUTION");
        // Puts back the same object that was just changed, so the cached entry already held the
        // new values.
        cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).getPersistDataKeyHealthStatus().put(fieldName, persistDataKeyHealthStatus);
        if (storeHealthStatus) {
            eventLogService.publishDataSourceErrorEvent(new DataSourceLogEventDTO(DEFAULT_HEALTH_STATUS_EVENT_TYPE_NAME, dataSourceName, "Storing variable skipped due to inability to map linked Tag (SubType) or Attribute Name (Field Name)", fieldName), LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS));
        }
    }

    /**
     * update tcp health status for java script transform error
     */
    public void updateHealthStatusForDataTransformationError(String dataSourceName, String fieldName) {
        // Same precondition as the mapping-error method. A failed transform is only a WARNING, in
        // line with the event text saying the data is stored untransformed.
        PersistDataKeyHealthStatusDTO persistDataKeyHealthStatus = cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).getPersistDataKeyHealthStatus().get(fieldName);
        persistDataKeyHealthStatus.setHealthState("WARNING");
        persistDataKeyHealthStatus.setErrorCode("DATA_TRANSFORMATION_ERROR");
        persistDataKeyHealthStatus.setErrorDescription("DATA_TRANSFORMATION_ERROR_DESCRPTION");
        persistDataKeyHealthStatus.setErrorResolution("DATA_TRANSFORMATION_ERROR_RESOLUTION");
        cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).getPersistDataKeyHealthStatus().put(fieldName, persistDataKeyHealthStatus);
        if (storeHealthStatus) {
            eventLogService.publishDataSourceWarnEvent(new DataSourceLogEventDTO(DEFAULT_HEALTH_STATUS_EVENT_TYPE_NAME, dataSourceName, "Error occured while evaluating JavaScript transform function, data will be stored without transformation.", fieldName), LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS));
        }
    }

    /**
     * update TCP health status for inappropriate datatype
     */
    public void updateHealthStatusForDatatypeMismatch(String dataSourceName, String fieldName) {
        // Uses the DATA_STORAGE_ERROR code with WARNING, whereas
        // updateHealthStatusForDataStorageError uses the same code with ERROR; both count as
        // failing in the percentage.
        PersistDataKeyHealthStatusDTO persistDataKeyHealthStatus = cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).getPersistDataKeyHealthStatus().get(fieldName);
        persistDataKeyHealthStatus.setHealthState("WARNING");
        persistDataKeyHealthStatus.setErrorCode("DATA_STORAGE_ERROR");
        persistDataKeyHealthStatus.setErrorDescription("DATA_STORAGE_ERROR_DESCRIPTION");
        persistDataKeyHealthStatus.setErrorResolution("DATA_STORAGE_ERROR_RESOLUTION");
        cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).getPersistDataKeyHealthStatus().put(fieldName, persistDataKeyHealthStatus);
        if (storeHealthStatus) {
            eventLogService.publishDataSourceWarnEvent(new DataSourceLogEventDTO(DEFAULT_HEALTH_STATUS_EVENT_TYPE_NAME, dataSourceName, "DATA_STORAGE_ERROR_RESOLUTION", fieldName), LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS));
        }
    }


    /**
     * update health status for a data storage error
     */
    public void updateHealthStatusForDataStorageError(String dataSourceName, String fieldName) {
        PersistDataKeyHealthStatusDTO persistDataKeyHealthStatus = null;
        // Each level is tested with ObjectUtils.isEmpty, so a missing record, a null or empty key
        // map, or a missing field entry all lead to the else branch below.
        if (!ObjectUtils.isEmpty(cacheManager.getDataSourceHealthStatusCache().get(dataSourceName))
                && !ObjectUtils.isEmpty(cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).getPersistDataKeyHealthStatus())
                && !ObjectUtils.isEmpty(cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).getPersistDataKeyHealthStatus().get(fieldName))) {
            persistDataKeyHealthStatus = cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).getPersistDataKeyHealthStatus().get(fieldName);
        }

        // The existing key entry is switched to ERROR in place.
        if (persistDataKeyHealthStatus != null) {
            persistDataKeyHealthStatus.setHealthState("ERROR");
            persistDataKeyHealthStatus.setErrorCode("DATA_STORAGE_ERROR");
            persistDataKeyHealthStatus.setErrorDescription("DATA_STORAGE_ERROR_DESCRIPTION");
            persistDataKeyHealthStatus.setErrorResolution("DATA_STORAGE_ERROR_RESOLUTION");
            cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).getPersistDataKeyHealthStatus().put(fieldName, persistDataKeyHealthStatus);
            if (storeHealthStatus) {
                eventLogService.publishDataSourceErrorEvent(new DataSourceLogEventDTO(DEFAULT_HEALTH_STATUS_EVENT_TYPE_NAME, dataSourceName, "Data validation error before storing the data to appropriate storage class. Data provided is not compatible to selected storage class", fieldName), LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS));
            }
        } else {
            // With no usable entry, a new single-entry map replaces the record's whole key map. If
            // the map held other keys, their states are dropped and the next percentage is 1/1*100
            // = 100.
            persistDataKeyHealthStatus = new PersistDataKeyHealthStatusDTO();
            Map<String, PersistDataKeyHealthStatusDTO> persisdataKeyMap = new HashMap<>();
            persistDataKeyHealthStatus.setHealthState("ERROR");
            persistDataKeyHealthStatus.setErrorCode("DATA_STORAGE_ERROR");
            persistDataKeyHealthStatus.setErrorDescription("DATA_STORAGE_ERROR_DESCRIPTION");
            persistDataKeyHealthStatus.setErrorResolution("DATA_STORAGE_ERROR_RESOLUTION");
            persisdataKeyMap.put(fieldName, persistDataKeyHealthStatus);
            // With no cached record nothing is stored, yet the error event below is still
            // published.
            if (cacheManager.getDataSourceHealthStatusCache().containsKey(dataSourceName)) {
                cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).setPersistDataKeyHealthStatus(persisdataKeyMap);
            }
            if (storeHealthStatus) {
                eventLogService.publishDataSourceErrorEvent(new DataSourceLogEventDTO(DEFAULT_HEALTH_STATUS_EVENT_TYPE_NAME, dataSourceName, "Data validation error before storing the data to appropriate storage class. Data provided is not compatible to selected storage class", fieldName), LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS));
            }
        }
    }
    /*
     * Update data key healthStatus to OK after successful data storage
     * */
    public void updateHealthStatusForSuccessfulDataStorage(String dataSourceName, String fieldName) {
        // Three cases, checked in order: the key exists and is reset in place; the map exists but
        // lacks the key, so an entry is added; or there is no map or no record.
        PersistDataKeyHealthStatusDTO persistDataKeyHealthStatus = null;
        if (!ObjectUtils.isEmpty(cacheManager.getDataSourceHealthStatusCache().get(dataSourceName)) && !ObjectUtils.isEmpty(cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).getPersistDataKeyHealthStatus())
                && !ObjectUtils.isEmpty(cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).getPersistDataKeyHealthStatus().get(fieldName))) {
            persistDataKeyHealthStatus = cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).getPersistDataKeyHealthStatus().get(fieldName);
            persistDataKeyHealthStatus = healthDataKeyForSuccessfulStore(persistDataKeyHealthStatus);
            cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).getPersistDataKeyHealthStatus().put(fieldName, persistDataKeyHealthStatus);
        } else if (!ObjectUtils.isEmpty(cacheManager.getDataSourceHealthStatusCache().get(dataSourceName)) && !ObjectUtils.isEmpty(cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).getPersistDataKeyHealthStatus())
                && ObjectUtils.isEmpty(cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).getPersistDataKeyHealthStatus().get(fieldName))) {
            // Adds the entry without disturbing the other keys. The new object gets only the OK
            // fields from the helper, with no field name or tag.
            persistDataKeyHealthStatus = new PersistDataKeyHealthStatusDTO();
            persistDataKeyHealthStatus = healthDataKeyForSuccessfulStore(persistDataKeyHealthStatus);
            cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).getPersistDataKeyHealthStatus().put(fieldName, persistDataKeyHealthStatus); 
        } else {
            // With a null or empty map, the record gets a fresh map holding just this key; with no
            // record, nothing is stored. For example, after an empty map this leaves size 1 and a
            // failing percentage of 0.
            persistDataKeyHealthStatus = new PersistDataKeyHealthStatusDTO();
            persistDataKeyHealthStatus = healthDataKeyForSuccessfulStore(persistDataKeyHealthStatus);
            Map<String, PersistDataKeyHealthStatusDTO> persisdataKeyMap = new HashMap<>();
            persisdataKeyMap.put(fieldName, persistDataKeyHealthStatus);
            if(!ObjectUtils.isEmpty(cacheManager.getDataSourceHealthStatusCache().get(dataSourceName))) {
                cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).setPersistDataKeyHealthStatus(persisdataKeyMap);
            }
        }
    }

    /**
     * Changes and returns the same instance, so callers may use either the argument or the result.
     */
    private PersistDataKeyHealthStatusDTO healthDataKeyForSuccessfulStore(PersistDataKeyHealthStatusDTO persistDataKeyHealthStatus) {
        persistDataKeyHealthStatus.setHealthState("OK");
        persistDataKeyHealthStatus.setErrorCode("-");
        persistDataKeyHealthStatus.setErrorDescription("-");
        persistDataKeyHealthStatus.setErrorResolution("-");
        return persistDataKeyHealthStatus;
    }
    /*
     * Returns connectionError DataSourceHealthStatusDTO based on available field of dataSourceDTO and cached dsHealthStatus dto of a datasource in the cache.
     * */
    private DataSourceHealthStatusDTO getConnectionErrorHealthStatus(DataSourceDTO dataSource, String connectionErrorType, LocalDateTime eventTime) {
        // "Unknown" is used only when no record is cached. Otherwise the previous record's last
        // update time becomes the last success time, whatever state that record was in.
        String lastSuccess = "Unknown";
        if (cacheManager.getDataSourceHealthStatusCache().get(dataSource.getDataSourceValidationObject().getName()) != null) {
            DataSourceHealthStatusDTO previousHealth = cacheManager.getDataSourceHealthStatusCache().get(dataSource.getDataSourceValidationObject().getName());
            lastSuccess = previousHealth.getLastUpdateTime();
        }
        String errorDescrption = getConnectionErrorDesciption(connectionErrorType);
        // The resolution is chosen by case-insensitive comparison, while the description switch
        // matches exactly. So "mqtt connection lost." gets the MQTT resolution but the
        // unexpected-error description.
        String errorResolution = "Mqtt Connection Lost.".equalsIgnoreCase(connectionErrorType)?"MQTT_CONNECTION_ERROR_RESOLUTION":"CONNECTION_ERROR_RESOLUTION";
        // Datasource state ERROR with CONNECTION_ERROR, count 1 and update time equal to the event
        // time; the threshold falls back to 50 when unset.
        DataSourceHealthStatusDTO dataSourceHealthStatus = getDataSourceHealthStatusDTO(dataSource.getDataSourceValidationObject().getName(), dataSource, "ERROR", "CONNECTION_ERROR", errorDescrption, errorResolution, eventTime.toString(), lastSuccess, ObjectUtils.isEmpty(dataSource.getPersistDataKeyErrorThreshold())?DEFAULT_ERROR_THROSHOLD:dataSource.getPersistDataKeyErrorThreshold(), 1);
        if(dataSource.getIsPersistEnabled()) {
            Map<String, PersistDataKeyHealthStatusDTO> persistDataKeyHealthStatus = new HashMap<>();
            // Every eligible key is also marked ERROR, so when all keys are eligible the next
            // failing-key percentage is 100.
            dataSource.getPersistDataKeyObject().getDataKey().forEach(persistDataKey -> {
                if(!(persistDataKey.getFieldName() == null || persistDataKey.getFieldPath() == null)) {
                    persistDataKeyHealthStatus.put(persistDataKey.getFieldName(), getPersistDataKeyHealthStatusDTO(persistDataKey.getFieldName(), persistDataKey.getSubTypeValue(), "ERROR", "CONNECTION_ERROR", "CONNECTION_ERROR_STORE_DATA_KEY_DESCPRPTION", "CONNECTION_ERROR_STORE_DATA_KEY_RESOLUTION"));
                }
            });
            dataSourceHealthStatus.setPersistDataKeyHealthStatus(persistDataKeyHealthStatus);
        }
        // Each freshly built connection-error record sends one error event when logging is on.
        if (storeHealthStatus) {
            eventLogService.publishDataSourceErrorEvent(new DataSourceLogEventDTO(DEFAULT_HEALTH_STATUS_EVENT_TYPE_NAME, dataSource.getDataSourceValidationObject().getName(), getConnectionErrorDesciptionForEventLog(connectionErrorType), DEFAULT_HEALTH_STATUS_EVENT_SUB_TYPE_NAME), eventTime);
        }
        return dataSourceHealthStatus;
    }

    /**
     * Turns the connection error type into a description code. Any other type, such as
     * "unexpectedError" or "CONNECTION_ERROR", falls to the default, and a null type throws
     * NullPointerException from the switch.
     */
    private String getConnectionErrorDesciption(String connectionErrorType) {
        switch (connectionErrorType) {
            case "unreachable":
                return "CONNECTION_ERROR_UNREACHABLE_DESCPRPTION";
            case "unknownHostException":
                return "CONNECTION_ERROR_UNKNOWN_HOST_DESCPRPTION";
            case "Mqtt Connection Lost.":
                return "MQTT_CONNECTION_ERROR_DESCRIPTION";
            default:
                return "CONNECTION_ERROR_UNEXPECTED_ERROR_DESCPRPTION";
        }
    }

    /**
     * Maps the same types to readable event text. Keep the cases in step with the switch above:
     * stored descriptions come from that switch, while events use this one.
     */
    private String getConnectionErrorDesciptionForEventLog(String connectionErrorType) {
        switch (connectionErrorType) {
            case "unreachable":
                return "Connection error occured while fetching data: Data-Source is unreachable at the moment.";
            case "unknownHostException":
                return "Connection error occured while fetching data: Host configured for Data-Source is unknown.";
            case "Mqtt Connection Lost.":
                return "Connection error occured while fetching data: MQTT connection lost";
            default:
                return "Connection error occured while fetching data: Unexpected error occured for the configured Data-Source";
        }
    }

    /**
     * Percentage from 0 to 100 of keys in ERROR, WARNING or UNKNOWN / NOT CONNECTED
     * (case-insensitive). A key named "System Level Status" is never counted as failing but still
     * counts in the total; for example, 3 keys with one WARNING and that key in ERROR give
     * 1/3*100, about 33.3.
     */
    public Float getPersistDataKeyErrorPercentage(Map<String, PersistDataKeyHealthStatusDTO> persistDataKeyHealthStatus) {
        int errorCount = 0;
        if(persistDataKeyHealthStatus!=null){
            for (PersistDataKeyHealthStatusDTO healthStatus : persistDataKeyHealthStatus.values()) {
                if (("ERROR".equalsIgnoreCase(healthStatus.getHealthState()) || "WARNING".equalsIgnoreCase(healthStatus.getHealthState()) || "UNKNOWN / NOT CONNECTED".equalsIgnoreCase(healthStatus.getHealthState())) && !"System Level Status".equals(healthStatus.getFieldName())) {
                    errorCount++;
                }
            }
            // A non-null but empty map gives 0/0 in float arithmetic, which is NaN. NaN >=
            // threshold is false, so updateHealthStatusForSuccessfulDataProcessing takes its OK
            // branch.
            return ((float) errorCount / persistDataKeyHealthStatus.size()) * 100;
        }
        // A null map yields 0, which is below any positive threshold.
        return (float)errorCount;
        
    }

    /*
     * Returns dataSource health state DTO  
     * */
    private DataSourceHealthStatusDTO getDataSourceHealthStatusDTO(String dataSourceName, DataSourceDTO dataSource, String healthStatus, String errorCode, String errorDescription, String errorResolution, String eventTime, String successTime, Float dataKeyErrorThreshold, int errorCount) {
        return new DataSourceHealthStatusDTO(dataSourceName, healthStatus, errorCode, errorDescription, errorResolution, null, dataKeyErrorThreshold, eventTime, successTime, errorCount);
    }

    /*
     * Returns dataKey health state DTO
     * */
    private PersistDataKeyHealthStatusDTO getPersistDataKeyHealthStatusDTO(String fieldName, String subTypeValue, String healthStatus, String errorCode, String errorDescription, String errorResolution) {
        return new PersistDataKeyHealthStatusDTO(fieldName, subTypeValue, healthStatus, errorCode, errorDescription, errorResolution);
    }



    /**
     * Turns the connection state reported in mediaServerConnectionDTO into display fields, then
     * caches the DTO under mediaServerDTO's IP address. A state that matches no branch, for
     * example one already "ERROR", is stored unchanged.
     */
    public void updateHealthStatusForConnectionErrorForMediaServer(MediaServerDTO mediaServerDTO,MediaServerConnectionDTO mediaServerConnectionDTO) {

        if ("OK".equalsIgnoreCase(mediaServerConnectionDTO.getConnectionState())) {
            MediaServerConnectionDTO msConnection = null;
            try {
                // Finds the previous cached entry by looking the server up by name and using its
                // IP as the key. A lookup failure is logged and the OK update goes ahead without
                // it.
                msConnection = cacheManager.getMediaServerHealthStatusCache().get(mediaServerService.getMediaServer(mediaServerConnectionDTO.getName(), false).getIpAddress());
            } catch (MediaServerConfigurationException e) {
                LOG.error("media server health status error for "+ mediaServerConnectionDTO.getName()+e.getMessage());
            }
            mediaServerConnectionDTO.setErrorMessage("OK");
            mediaServerConnectionDTO.setConnectionState("OK");
            mediaServerConnectionDTO.setErrorDescription("-");
            mediaServerConnectionDTO.setErrorResolution("-");
            mediaServerConnectionDTO.setLastUpdateTime(LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS));
            // If the new report has a blank auth cookie, the cookie from the previous cached entry
            // is kept, so an OK report without one does not clear the stored cookie.
            if(msConnection!=null&&(StringUtils.isBlank(mediaServerConnectionDTO.getAuthCookie()))){
                mediaServerConnectionDTO.setAuthCookie(msConnection.getAuthCookie());
            }
        } else if (HttpStatus.UNAUTHORIZED.getReasonPhrase().equalsIgnoreCase(mediaServerConnectionDTO.getConnectionState())) {
            // The Unauthorized reason phrase is matched case-insensitively and reported with the
            // unexpected-error description.
            mediaServerConnectionDTO.setErrorMessage("CONNECTION_ERROR");
            mediaServerConnectionDTO.setConnectionState("ERROR");
            mediaServerConnectionDTO.setErrorDescription(getConnectionErrorDesciption("unexpectedError"));
            mediaServerConnectionDTO.setErrorResolution("CONNECTION_ERROR_RESOLUTION");
            mediaServerConnectionDTO.setLastUpdateTime(LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS));
        } else if ("ResourceNotFound".equalsIgnoreCase(mediaServerConnectionDTO.getConnectionState())) {
            // ResourceNotFound is reported as UNREACHABLE with the unreachable description.
            mediaServerConnectionDTO.setErrorMessage("UNREACHABLE");
            mediaServerConnectionDTO.setConnectionState("ERROR");
            mediaServerConnectionDTO.setErrorDescription(getConnectionErrorDesciption("unreachable"));
            mediaServerConnectionDTO.setErrorResolution("CONNECTION_ERROR_RESOLUTION");
            mediaServerConnectionDTO.setLastUpdateTime(LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS));
        } else if (HttpStatus.BAD_REQUEST.getReasonPhrase().equalsIgnoreCase(mediaServerConnectionDTO.getConnectionState())) {
            // For Bad Request, and for Precondition Failed below, the HTTP reason phrase itself
            // becomes the error message.
            mediaServerConnectionDTO.setErrorMessage(HttpStatus.BAD_REQUEST.getReasonPhrase());
            mediaServerConnectionDTO.setConnectionState("ERROR");
            mediaServerConnectionDTO.setErrorDescription(getConnectionErrorDesciption("unexpectedError"));
            mediaServerConnectionDTO.setErrorResolution("CONNECTION_ERROR_RESOLUTION");
            mediaServerConnectionDTO.setLastUpdateTime(LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS));
        } else if (HttpStatus.PRECONDITION_FAILED.getReasonPhrase().equalsIgnoreCase(mediaServerConnectionDTO.getConnectionState())) {
            mediaServerConnectionDTO.setErrorMessage(HttpStatus.PRECONDITION_FAILED.getReasonPhrase());
            mediaServerConnectionDTO.setConnectionState("ERROR");
            mediaServerConnectionDTO.setErrorDescription(getConnectionErrorDesciption("unexpectedError"));
            mediaServerConnectionDTO.setErrorResolution("CONNECTION_ERROR_RESOLUTION");
            mediaServerConnectionDTO.setLastUpdateTime(LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS));
        }
        // Written on every path, including when no branch matched.
        cacheManager.getMediaServerHealthStatusCache().put(mediaServerDTO.getIpAddress(),mediaServerConnectionDTO); 
    }
    
    /**
     * Replaces the datasource's cached record with a new ERROR record whose key map holds only
     * fieldName, so the other keys' states are dropped. Its timestamps are empty strings, its
     * count is 0 and its threshold is always the default.
     */
    public void updateHealthStatusForMqttServerErrors(String dataSourceName, String fieldName,String errorMessage, String errorDescription) {
        try {
            DataSourceHealthStatusDTO dataSourceHealthStatusDTO = new DataSourceHealthStatusDTO();
            // If the datasource has no record, or fieldName has no entry, the NullPointerException
            // is caught below and printed, and the cache is left as it was.
            PersistDataKeyHealthStatusDTO persistDataKeyHealthStatus = cacheManager.getDataSourceHealthStatusCache().get(dataSourceName).getPersistDataKeyHealthStatus().get(fieldName);
            persistDataKeyHealthStatus.setHealthState("ERROR");
            persistDataKeyHealthStatus.setErrorCode(errorMessage);
            persistDataKeyHealthStatus.setErrorDescription(errorDescription);
            persistDataKeyHealthStatus.setErrorResolution("MQTT_CONNECTION_ERROR_RESOLUTION");
            persistDataKeyHealthStatus.setFieldName(fieldName);
            persistDataKeyHealthStatus.setTag(persistDataKeyHealthStatus.getTag());
            Map<String,PersistDataKeyHealthStatusDTO> map = new HashMap<>();
            map.put(fieldName,persistDataKeyHealthStatus);
            dataSourceHealthStatusDTO.setHealthState("ERROR");
            dataSourceHealthStatusDTO.setDataSourceName(dataSourceName);
            dataSourceHealthStatusDTO.setErrorCode(errorMessage);
            dataSourceHealthStatusDTO.setErrorDescription(errorDescription);
            dataSourceHealthStatusDTO.setPersistDataKeyHealthStatus(map);
            dataSourceHealthStatusDTO.setErrorResolution("MQTT_CONNECTION_ERROR_RESOLUTION");
            dataSourceHealthStatusDTO.setHealthStatusCount(0);
            dataSourceHealthStatusDTO.setLastSuccessTime("");
            dataSourceHealthStatusDTO.setLastUpdateTime("");
            dataSourceHealthStatusDTO.setPersistDataKeyErrorThreshold(DEFAULT_ERROR_THROSHOLD);
            Map<String,DataSourceHealthStatusDTO> healthInformation = new HashMap<>();
            healthInformation.put(dataSourceName,dataSourceHealthStatusDTO);
            cacheManager.getDataSourceHealthStatusCache().put(dataSourceName, dataSourceHealthStatusDTO);
            if (storeHealthStatus) {
                eventLogService.publishDataSourceErrorEvent(new DataSourceLogEventDTO(DEFAULT_HEALTH_STATUS_EVENT_TYPE_NAME, dataSourceName, "MQTT_CONNECTION_ERROR_DESCRIPTION", fieldName), LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }


        /**
         * Handles one pub-sub bridge health message. The key is split on dots, and its second
         * segment is compared with the id of the first configured server of each OPC UA or OPC DA
         * datasource: key "x.s1" gives "s1", while a key with no dot gives one segment and nothing
         * happens.
         */
        public void updateHealthStatusForOpcModBusProtocols(JSONObject healthStatusOpcModbusProtcols, String key) {
          if (!ObjectUtils.isEmpty(healthStatusOpcModbusProtcols)) {
            // Checks every cached configuration, so each datasource whose first server has that id
            // is updated.
            Map<String, DataSourceDTO> datasources = cacheManager.getDataSourceCache();
            try {
              if (StringUtils.isNotBlank(key)) {
                String[] ids = key.split("\\.");
                if (!ObjectUtils.isEmpty(ids) && ids.length > 1) {
                  for (DataSourceDTO ds : datasources.values()) {
                    // The datasource named PubSubHealthStatus is never matched against servers.
                    if (ds.getDataSourceValidationObject().getName().equals("PubSubHealthStatus")) {
                      continue;
                    }
                    
                    // The protocol is compared case-insensitively, but the message "Type" must be
                    // exactly OPCUAServers, or OPCClassicDAServers for OPC DA. getString throws
                    // when "Type" is missing, and the catch below handles it.
                    if (ds.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase("OPCUA") && healthStatusOpcModbusProtcols.getString("Type").equals("OPCUAServers")) {

                      // Only the first server in the list is compared, and it is cast to the OPC
                      // UA server type.
                      if (((OpcUAServer) ds
                              .getDataSourceValidationObject()
                              .getPubsubBridgeDataSourceObject()
                              .getOpcuaServers()
                              .get(0)).getId().equals(ids[1])) {
                                  updateServerStatusOpcModBusProtocol(ds, healthStatusOpcModbusProtcols.getString("Status"));
                      }
                    } else if(ds.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase("OPCDA") && healthStatusOpcModbusProtcols.getString("Type").equals("OPCClassicDAServers")) {
                        if (((OpcClassicServer) ds
                                .getDataSourceValidationObject()
                                .getPubsubBridgeDataSourceObject()
                                .getOpcClassicServers()
                                .get(0)).getId().equals(ids[1])) {
                                 updateServerStatusOpcModBusProtocol(ds, healthStatusOpcModbusProtcols.getString("Status"));
                        }
                    }
                  }
                }
              }
            } catch (Exception exception) {
              // Any failure, such as a missing "Type" or "Status", a datasource without a bridge
              // object or an empty server list, stops processing of the remaining datasources for
              // this message and is logged.
              LOG.error("PubsubBridge Healthstatus excpetion ", exception.fillInStackTrace());
            }
          }
        }

        /**
         * Only an exact, case-sensitive "Offline" changes anything; every other status leaves the
         * cache as it is.
         */
        private void updateServerStatusOpcModBusProtocol(DataSourceDTO ds, String serverStatus) {
          DataSourceHealthStatusDTO healthStatusDTO =null;             
          if(serverStatus.equals("Offline")) {
            // When no record exists, a bare ERROR record is stored first.
            // updateHealthStatusForConnectionError then sees a non-null state with a null error
            // code and takes its rebuild branch.
            if(cacheManager.getDataSourceHealthStatusCache().containsKey(ds.getDataSourceValidationObject().getName())) {
            
            }else {
              healthStatusDTO = new DataSourceHealthStatusDTO();
              healthStatusDTO.setHealthState("ERROR");
              healthStatusDTO.setDataSourceName(ds.getDataSourceValidationObject().getName());
              healthStatusDTO.setPersistDataKeyErrorThreshold(DEFAULT_ERROR_THROSHOLD);
              cacheManager.getDataSourceHealthStatusCache().put(ds.getDataSourceValidationObject().getName(), healthStatusDTO);
            }
            if(ds.getIsPersistEnabled()) {
                // "CONNECTION_ERROR" is not a recognised type, so the record gets the
                // unexpected-error description and event text. Its last success time is the
                // previous update time, which is null for a freshly seeded record.
                updateHealthStatusForConnectionError(ds, "CONNECTION_ERROR");
                 	
            }else {
              // Without persistence there is no key map to build, so a record with count 0 and
              // both times set to now replaces whatever was cached.
              healthStatusDTO = new DataSourceHealthStatusDTO();
              healthStatusDTO.setHealthState("ERROR");
              healthStatusDTO.setDataSourceName(ds.getDataSourceValidationObject().getName());
              healthStatusDTO.setErrorCode("CONNECTION_ERROR");
              healthStatusDTO.setErrorDescription("CONNECTION_ERROR");
              healthStatusDTO.setErrorResolution("CONNECTION_ERROR_RESOLUTION");
              healthStatusDTO.setPersistDataKeyErrorThreshold(DEFAULT_ERROR_THROSHOLD);
              healthStatusDTO.setHealthStatusCount(0);
              healthStatusDTO.setLastSuccessTime(LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS).toString());
              healthStatusDTO.setLastUpdateTime(LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS).toString());
              cacheManager.getDataSourceHealthStatusCache().put(ds.getDataSourceValidationObject().getName(), healthStatusDTO);
            }
          }
        }
/**
 * Stores an OK health status for a MODBUS datasource.
 */
        public void updateSuccessFulhealthStatusForMODBUSDevices(DataSourceDTO dataSource) {
          // Replaces any cached record, so per-key states and earlier counts are discarded and the
          // count restarts at 1. This record gets no datasource name, last success time or key
          // map.
          DataSourceHealthStatusDTO dataSourceHealthStatusDTO = new DataSourceHealthStatusDTO();
          dataSourceHealthStatusDTO.setHealthState("OK");
          dataSourceHealthStatusDTO.setErrorCode("-");
          dataSourceHealthStatusDTO.setErrorDescription("-");
          dataSourceHealthStatusDTO.setErrorResolution("-");
          dataSourceHealthStatusDTO.setHealthStatusCount(1);
          dataSourceHealthStatusDTO.setLastUpdateTime(LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS).toString());
          dataSourceHealthStatusDTO.setPersistDataKeyErrorThreshold(DEFAULT_ERROR_THROSHOLD);
          cacheManager.getDataSourceHealthStatusCache().put(dataSource.getDataSourceValidationObject().getName(), dataSourceHealthStatusDTO);
      }
}
