/*
 * Manages data-source configurations. It validates and license-checks each one, stores it as JSON
 * rows in a repository and mirrors it into an in-memory cache keyed by name, then starts or stops
 * the collector that matches its protocol: HTTP, MQTT, OPC or Modbus through a pub/sub bridge, or
 * a TCP socket server. At startup the cache is rebuilt from the stored rows and collectors are
 * restarted. Create, update and delete keep the repository, the data-source and health-status
 * caches, the MQTT client cache, the bridge and the event-logging tasks in step, and each of these
 * reads the cached entry for the name it handles. The shared health-status MQTT source lives in
 * the same cache, but it is left out of the listing and of the data-source count.
 */
package com.galrivio.dd.service.datasource;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.ap.components.loginmodule.settings.security.IApLoginCustomUserDetailsService;
import com.galrivio.bip.components.el.objects.FilterDTO;
import com.galrivio.bip.components.el.repository.IEventLogging;
import com.galrivio.bip.components.mqtt.client.object.MqttClientObject;
import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.controller.exception.DDDataSourceLicenseException;
import com.galrivio.dd.controller.exception.DDDataSourceNotConfiguredException;
import com.galrivio.dd.controller.exception.DDDataSourceNotFoundException;
import com.galrivio.dd.controller.exception.DDDataSourceValidationException;
import com.galrivio.dd.dao.entity.datasource.DataSourceConfigurationEntity;
import com.galrivio.dd.dao.repository.DataSourceConfigurationRepository;
import com.galrivio.dd.dto.DataSourceWithStorageFields;
import com.galrivio.dd.dto.datasource.DataFilterDTO;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.datasource.DataSourceHealthStatusDTO;
import com.galrivio.dd.dto.datasource.FieldDataTypesObject;
import com.galrivio.dd.dto.datasource.ModbusRTUChannels;
import com.galrivio.dd.dto.datasource.ModbusTag;
import com.galrivio.dd.dto.datasource.ModbusTcpChannels;
import com.galrivio.dd.dto.datasource.PersistFieldDTO;
import com.galrivio.dd.dto.datasource.VariableAction;
import com.galrivio.dd.mqtt.service.DDMqttClientCacheService;
import com.galrivio.dd.mqtt.utility.DDMqttReconnectUtility;
import com.galrivio.dd.mqtt.utility.DDMqttUtility;
import com.galrivio.dd.service.IDDOPCUAConfigurationService;
import com.galrivio.dd.service.ILicensePermissionService;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;
import com.galrivio.dd.service.datasource.multiplexer.IDataCollectionManager;
import com.galrivio.dd.sma.service.DDDataSourceSmaService;
import com.galrivio.dd.util.DDDateTimeConverterUtil;
import com.galrivio.dd.util.DDHealthStatusUtils;
import com.galrivio.dd.util.DDJsonUtils;
import com.galrivio.dd.util.DDLocalizationUtils;
import com.galrivio.dd.util.DataType;
import com.galrivio.ut.pubsub.dto.ModbusTCPChannels;
import com.galrivio.ut.pubsub.dto.OpcClassicServer;
import com.galrivio.ut.pubsub.dto.OpcUAServer;
import com.galrivio.ut.pubsub.response.model.DataSources;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.transaction.Transactional;

import org.apache.commons.lang3.ObjectUtils;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestClientException;

@Service
@DependsOn("initLoginData")
public class DDDataSourceService implements IDDDataSourceService {

    /**
     * Shared state for every method: the data-source cache keyed by name, the health-status cache
     * and the data cache, all reached through this manager.
     */
    @Autowired
    private DDCacheManager cacheManager;

    /**
     * Starts, updates and stops the per-source collectors; every create, update, delete and
     * startup path ends with a call to it.
     */
    @Autowired
    private IDataCollectionManager dataCollectionManager;

    /**
     * Persisted rows carrying the name, the JSON configuration and the created/updated user and
     * date; the startup rebuild treats them as the source of truth.
     */
    @Autowired
    private DataSourceConfigurationRepository datasourceConfigurationRepository;

    /**
     * Supplies the license permission JSON that dataSourceLicense reads for the source and
     * variable limits.
     */
    @Autowired
    private ILicensePermissionService license;

    /**
     * Builds the health-status entries stored in the health-status cache on create, update and
     * startup, and marks MQTT connection errors.
     */
    @Autowired
    private DDHealthStatusUtils healthStatusUtils;

    /**
     * createMqttClient returns false when no client could be set up, which sends the source to the
     * reconnect utility instead of starting a collector.
     */
    @Autowired
    private DDMqttUtility mqttUtility;

    /**
     * Holds the MQTT client object for each source name and the topic-to-source-name sets; delete
     * cleans both.
     */
    @Autowired
    private DDMqttClientCacheService clientCacheService;

    /**
     * Used only by the native filter query when the configured database is not influx.
     */
    @PersistenceContext
    private EntityManager em;

    /**
     * Answers the per-protocol feature flags checked in
     * licenseCheckForDataSourceCommunicationType.
     */
    @Autowired
    ILicenseService licenseService;

    /**
     * Used only to localize the unsupported-protocol license message.
     */
    @Autowired
    DDLocalizationUtils localizationUtils;

    /**
     * Talks to the pub/sub bridge for OPC UA, OPC DA and Modbus sources: store, update, remove,
     * read back and the health-status topic DTO.
     */
    @Autowired
    IDDOPCUAConfigurationService ddOPCUAConfigurationService;

    /**
     * Opens, updates, validates and closes the TCP socket servers behind TCPIP-SERVER and
     * FLEXI-SERVER sources.
     */
    @Autowired
    DDTcpDataServerService tcpDataServerService;

    /**
     * Supplies the logged-in user name stamped on created and updated rows and cache entries.
     */
    @Autowired
    private IApLoginCustomUserDetailsService apLoginCustomUserDetailsService;

    /**
     * Formats stored dates for the frontend using the user's preference string.
     */
    @Autowired
    DDDateTimeConverterUtil dateTimeConverter;
    
    /**
     * Keeps safety-system records in step with sources whose data keys carry component info.
     */
    @Autowired
    DDDataSourceSmaService smaService;
    /**
     * Event-logging backend used for bucket listing and creation, per-source tasks, tag lookup and
     * bucket-based filters.
     */
    @Autowired
    IEventLogging eventLogging;

    /**
     * Defaults to "influx"; any other value makes getAllDataFilterDTO run the native SQL query
     * instead of the bucket and cache path.
     */
    @Value("${use.database:influx}")
    private String database;


    /**
     * Serializes a DataSourceDTO into the configuration column and back; one instance is shared by
     * every call.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    public static final Logger LOG = LoggerFactory.getLogger(DDDataSourceService.class);

    /**
     * Protocol names. Most branches compare them case-insensitively, but the license switch and
     * rePopulateDataSourceWithPubSubBridgeData compare them exactly, so those checks only match
     * the spelling given here.
     */
    private static final String HTTP ="HTTP";

    private static final String MQTT ="MQTT";
    private static final String HTTPSERVER ="HTTP-SERVER";

    private static final String TCPIPSERVER ="TCPIP-SERVER";

    private static final String TCPIPSERVERFLEXI ="FLEXI-SERVER";

    /**
     * Event type given to filters built from configured, persisting data sources.
     */
    private static final String DATA_SOURCE_EVENT_TYPE ="Data-Source";
    /**
     * Event type, and fallback filter name, for filters that no configured source accounts for.
     */
    private static final String OTHER_EVENT_TYPE ="System generated event/Deleted Data-Source";
    /**
     * OPC UA, OPC DA, Modbus RTU and Modbus TCP together form the set that isOpcModBusProtocol
     * recognizes and routes through the bridge and MQTT.
     */
    private static final String OPCUA ="OPCUA";
    private static final String OPCDA ="OPCDA";
    private static final String MODBUSRTU ="MODBUSRTU";
    private static final String MODBUSTCP ="MODBUSTCP";

    public final static String SEPARATOR = "/";

    /**
     * Default bucket: used by getMeasurementsBasedOnBucket when a source names no bucket, and as
     * the bucket whose filters come from the cache.
     */
    @Value(value = "${influxdb.bucket:Historian}")
    private String bucket;

    /**
     * Runs once after injection. A failed rebuild is logged and not rethrown, so bean creation
     * still completes with whatever the cache holds.
     */
    @PostConstruct
    public final void init() {
        try {
            buildDataSourceCachefromDB(); // build cache
        } catch (DDDataSourceException e) {
            LOG.error("Failed to rebuild cache from Database. Stopping Dynamic Dashboard", e);
        }
    }

	/**
	 * Message key thrown when a bridge update fails with an exception that carries no message
	 * text.
	 */
	public static final String UPDATE_FAILED = "DATASOURCE_UPDATE_FAILED";

    /**
     * Name of the shared health-status MQTT source. It is cached under this key, hidden from
     * readAllDataSource and skipped by the bridge calls in update and delete.
     */
    @Value("${health.topic:PubSubHealthStatus}")
    private String pubsubTopicHealthStatus;


    @Override
    @CacheEvict(value = { "subtypes", "types"}, allEntries = true)
    public boolean createDataSource( DataSourceDTO datasource, boolean checkLicense, String locale,boolean importedDataSource ) throws DDDataSourceException, RestClientException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException, InvocationTargetException, IOException, DDDataSourceValidationException {

    	//If data source has component info
    	if(datasource.getPersistDataKeyObject().containsSafetyComponent())
        {
	    	//Create or update component info
	    	smaService.updateSafetySystems(datasource.getPersistDataKeyObject(), datasource.getDataSourceValidationObject().getName());
        }
    	
        // A true result means the name is rejected. For a non-imported source, "2line" fails the
        // identifier pattern and "Line_1" passes it only if it is not already cached. With an
        // empty cache the check always returns false, so the first source is never rejected here.
        if (dataSourceNameCheck(datasource.getDataSourceValidationObject().getName(),importedDataSource)) {
            return false;
        }
        //validate TCP Servers or Flexisoft Server configurations
        validateTcpIpFlexiProtocols(datasource,false);

        // data store validation
        dataStoreValidation(datasource,importedDataSource);

        // With checkLicense false, both the protocol feature and the source and variable limits
        // are skipped.
        if(checkLicense) {
            // license check for add data source
            licenseCheckforAddDataSource(datasource, locale);
        }
        // dataSourceNameValidation returns true or throws, so a malformed DTO ends in an exception
        // rather than a false result.
        if (dataSourceNameValidation(datasource)) {

            LOG.info("Saving Datasource with name {} into DB ", datasource.getDataSourceValidationObject().getName());
            // The bridge call returns the DTO with the ids the bridge assigned, and the DB save
            // below stores those ids in the JSON.
            if(isOpcModBusProtocol(datasource)) {
                //Configurations of opcua, opcda or modbus devices
                datasource = storeDataIntoPubSubBridge(datasource,locale);
            }

            //Check if the specified bucket is exists, otherwise create new one
            if(StringUtils.hasText(datasource.getDataSourceValidationObject().getBucketName())){
                // The bucket list is fetched on each create, and a bucket is created only when its
                // name is missing from that list.
                List<String> buckets = eventLogging.getBucketList();
                if(!buckets.contains(datasource.getDataSourceValidationObject().getBucketName())){
                    eventLogging.createBucket(datasource.getDataSourceValidationObject().getBucketName());
                }
            }

            // A single timestamp serves both the DB row and the cached entry, so the two match.
            LocalDateTime currentTime = getCurrentTime();
            // Save or store data into the database
            if (saveDataSourceInDB(datasource,currentTime)) {
                // The cache is filled only after the row is saved, so a failed save leaves no
                // cached entry behind.
                updateDataSourceCache(datasource,currentTime);
                LOG.info("Done Initializing Datasource Health Status with name {} to cache ", datasource.getDataSourceValidationObject().getName());
                // Collectors start after the row and cache entry exist. For a TCP source whose
                // port cannot be opened, the exception thrown here comes after the save and the
                // caching.
                createDataSourceCollectors(datasource);
                // Persisting sources get an event-logging task built from bucket → {source name:
                // field names}.
                if(datasource.getIsPersistEnabled()) {
                    eventLogging.createTask(getMeasurementsBasedOnBucket(datasource));
                }
                return true;
            } else {
                // saveDataSourceInDB catches every exception and reports it as false, and that
                // false ends here.
                throw new DDDataSourceException(
                        "Error saving data into database. This will need technical insights and debugging.");
            }
        } else {
            return false;
        }
    }

    /**
     * Chooses the collector setup by protocol, compared case-insensitively. TCP and Flexi need
     * their socket server first. MQTT and every OPC or Modbus protocol go through an MQTT client.
     * Both HTTP kinds only register a collector. Any other protocol starts nothing.
     */
    private void createDataSourceCollectors(DataSourceDTO datasource) throws DDDataSourceValidationException, JsonProcessingException {
        if (datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(TCPIPSERVER) || datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(TCPIPSERVERFLEXI)) {
            // A false result, logged as the port already being in use, turns into a validation
            // exception and no collector is created.
            if(tcpDataServerService.createTcpSocketServer(datasource)) {
                dataCollectionManager.createDataCollector(datasource);
            } else {
                LOG.warn("Datasource with Port {} already exists", datasource.getDataSourceValidationObject().getPort());
                throw new DDDataSourceValidationException("Failed to add data source");
            }
        } else if (datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(HTTP)) {
            dataCollectionManager.createDataCollector(datasource);
        } else if (datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(MQTT) || isOpcModBusProtocol(datasource)) {
            mqttCollector(datasource);
        } else if (datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(HTTPSERVER)) {
            dataCollectionManager.createDataCollector(datasource);
        }

    }

    /**
     * Starts the collector once the MQTT client is set up. Otherwise it marks the health status as
     * a connection error and hands the source to DDMqttReconnectUtility, which gets the same
     * services it needs to create the collector later.
     */
    private void mqttCollector(DataSourceDTO datasource) throws JsonProcessingException {
        //initialize mqtt client and start service
        if(mqttUtility.createMqttClient(datasource)) {
            dataCollectionManager.createDataCollector(datasource);
        } else {
            healthStatusUtils.updateHealthStatusForMqttConnectionError(datasource.getDataSourceValidationObject().getName());
            DDMqttReconnectUtility reconnectUtil = new DDMqttReconnectUtility(datasource, mqttUtility, clientCacheService,
                    healthStatusUtils, dataCollectionManager);
            reconnectUtil.reconnect();
        }
        // Only the first OPC or Modbus source sets up the shared health-status client. Later ones
        // find its name in the data-source cache or in the MQTT client cache and skip it.
        if( !cacheManager.getDataSourceCache().containsKey(pubsubTopicHealthStatus)
                && !clientCacheService.getMqttObjectCache().containsKey(pubsubTopicHealthStatus)
                && isOpcModBusProtocol(datasource)) {
            opcModbusHealthStatusCollector(datasource);
        }
    }

    /**
     * Subscribes to the bridge's health-status topic. The protocol of the triggering source is
     * copied so that isOpcModBusProtocol treats this entry as OPC or Modbus on startup and on
     * delete. Nothing is stored when the client cannot be created, so the next OPC or Modbus
     * create tries again.
     */
    private void opcModbusHealthStatusCollector(DataSourceDTO datasource) throws JsonProcessingException {
        DataSourceDTO dto = ddOPCUAConfigurationService.getHealthStatusMqttTopic();
        dto.getDataSourceValidationObject().setCommunicationProtocol(datasource.getDataSourceValidationObject().getCommunicationProtocol());
        boolean healthStatusClient =mqttUtility.createMqttClient(dto);
        if(healthStatusClient) {
            dataCollectionManager.createDataCollector(dto);
            DataSourceConfigurationEntity datasourceHealthDto = new DataSourceConfigurationEntity();
            datasourceHealthDto.setName(dto.getDataSourceValidationObject().getName());
            // The entry is saved as a row so that the startup rebuild restores the health-status
            // source; the row gets no created user or date.
            datasourceHealthDto.setConfiguration(convertObjectToJson(dto));
            datasourceConfigurationRepository.save(datasourceHealthDto);
            cacheManager.getDataSourceCache().put(dto.getDataSourceValidationObject().getName(), dto);
        }
    }

    /**
     * Stamps the created date, as the LocalDateTime ISO string, and the creating user on the
     * cached DTO, then initializes its health status.
     */
    private void updateDataSourceCache(DataSourceDTO datasource, LocalDateTime currentTime) {
        LOG.info("Done Saving Datasource with name {} into DB. now adding Datasource to cache ", datasource.getDataSourceValidationObject().getName());
        datasource.setCreatedDate(currentTime.toString());
        datasource.setCreatedUser(apLoginCustomUserDetailsService.getLoggedInUserName());
        // Add to Cache
        cacheManager.getDataSourceCache().put(datasource.getDataSourceValidationObject().getName(), datasource);
        LOG.info("Done Saving Datasource with name {} to cache ", datasource.getDataSourceValidationObject().getName());

        //Initialize Datasource Health Status cache map when DataSource is successfully created
        updateDataSourceHealthStatusCache(datasource);
    }

    /**
     * Health status is keyed by the same name as the data-source cache, so the two maps stay
     * aligned.
     */
    private void updateDataSourceHealthStatusCache(DataSourceDTO datasource) {
        cacheManager.getDataSourceHealthStatusCache().put(datasource.getDataSourceValidationObject().getName(),
                healthStatusUtils.initializeHealthStatusOnDataSourceCreation(
                        datasource.getDataSourceValidationObject().getName(), datasource));
    }

    /**
     * Registers an OPC or Modbus source with the bridge only when the sample response is non-empty
     * and not exactly "{}"; otherwise the DTO comes back unchanged and no bridge entry exists.
     * Error text loses its brackets, braces and parentheses, so "[Bad url (x)]" becomes "Bad url
     * x".
     */
    private DataSourceDTO storeDataIntoPubSubBridge(DataSourceDTO datasource, String locale) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, InvocationTargetException, IOException, DDDataSourceValidationException {
        if(StringUtils.hasLength(datasource.getSampleDataResponse())
                && !datasource.getSampleDataResponse().equals("{}")) {
            try {
                // A false result becomes an exception, which the catch below re-throws with its
                // text stripped.
                if(!ddOPCUAConfigurationService.storeDataSourceIntoPubsubBridge(datasource,locale)) {
                    throw new DDDataSourceValidationException("Failed to add data source");
                }
                datasource = rePopulateDataSourceWithPubSubBridgeData(datasource);
            } catch (DDDataSourceValidationException e) {
                // An exception without text is replaced by the generic failure message.
                if(!StringUtils.hasText(e.getMessage())) {
                    throw new DDDataSourceValidationException("Failed to add data source");
                }
                throw new DDDataSourceValidationException(e.getMessage().replaceAll("[\\[\\](){}]",""));
            }
        }
        return datasource;
    }

    /**
     * Applies only to TCPIP-SERVER and FLEXI-SERVER. A port that fails validation is an error on
     * create only; on update the source may already hold that port, so the result is ignored. The
     * URL is rebuilt in both cases.
     */
    private void validateTcpIpFlexiProtocols(DataSourceDTO datasource,boolean updating) throws DDDataSourceValidationException {

        if(datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(TCPIPSERVER)
                || datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(TCPIPSERVERFLEXI)) {
            // validate port number
            if (!tcpDataServerService.validatePortNumber(datasource)) {
                if(!updating){
                    throw new DDDataSourceValidationException("TCP Socket server already Exists on port: "+ datasource.getDataSourceValidationObject().getPort());
                }
            }

            // The Flexi branch compares the protocol exactly, so only "FLEXI-SERVER" with a
            // non-empty IP list builds the list form. For IPs ["A","B"] on port 9000 the URL is
            // "A:9000, B:9000".
            if(datasource.getDataSourceValidationObject().getRequestFlexiSoftIP() != null &&
                    !datasource.getDataSourceValidationObject().getRequestFlexiSoftIP().isEmpty()
                    && datasource.getDataSourceValidationObject().getCommunicationProtocol().equals("FLEXI-SERVER")){
                // Starting empty lets the first entry go in without a leading separator.
                String urlString = "";
                for(String ip : datasource.getDataSourceValidationObject().getRequestFlexiSoftIP()){
                    if(urlString.isBlank()){
                        urlString = ip+":"+datasource.getDataSourceValidationObject().getPort();
                    }else{
                        urlString = urlString + ", "+ ip +":"+datasource.getDataSourceValidationObject().getPort();
                    }
                }
                datasource.getDataSourceValidationObject().setUrl(urlString);
            }else{
                datasource.getDataSourceValidationObject().setUrl("tcp://localhost:" + datasource.getDataSourceValidationObject().getPort());
            }

        }
    }

    /**
     * Provides the timestamp that one create or update call shares between its DB row and its
     * cache entry.
     */
    private LocalDateTime getCurrentTime() {
        return ZonedDateTime.of(LocalDateTime.now(), ZoneOffset.UTC).toLocalDateTime();
    }

    /**
     * Returns the cached sources without the health-status entry, with dates formatted for the
     * frontend; a null cache map gives an empty list.
     */
    @Override
    public List<DataSourceDTO> readAllDataSource() throws DDDataSourceException {
        Map<String, DataSourceDTO> datasourceMap = cacheManager.getDataSourceCache();
        if (datasourceMap == null) {
            LOG.info("No Datasource Configured");
            return new ArrayList<>();
        } else {
            // Copies the cache minus the health-status key, so the filtering never alters the
            // shared map.
            Map<String, DataSourceDTO> datasource = datasourceMap.entrySet().stream().filter(k->!k.getKey().equals(pubsubTopicHealthStatus))
                    .collect(Collectors.toMap(k->k.getKey(), k->k.getValue()));
            return convertDateFormatForFrontend(new ArrayList<>(datasource.values()));
        }
    }
    /**
     * Formats each source for display. The DTO is cloned so the cached copy keeps its raw values,
     * and the dates come from the DB row rather than the cache. Each source costs one repository
     * lookup, and a source with no row is left out of the result.
     */
    private List<DataSourceDTO> convertDateFormatForFrontend(Collection<DataSourceDTO> dataSources){
        String preferenceSettings = this.dateTimeConverter.getUserPreferences();
        List<DataSourceDTO> processedDataSourcesList = new ArrayList<>();
        for (DataSourceDTO dataSource1 : dataSources) {
            // Changes below go to the clone only, never to the cached DTO.
            DataSourceDTO dataSource = dataSource1.clone();
            String datasourceName = dataSource.clone().getDataSourceValidationObject().getName();
            DataSourceConfigurationEntity ds = this.datasourceConfigurationRepository
                    .findByName(datasourceName)
                    .orElse(null);
            // A cached source without a DB row is dropped from the list, not returned unformatted.
            if (ds != null) {
                LocalDateTime createdDate = ds.getCreatedDate();
                LocalDateTime updatedDate = ds.getUpdatedDate();
                if (!ObjectUtils.isEmpty(createdDate)) {
                    dataSource.setCreatedDate(this.dateTimeConverter.convertDateAndTimeFromLocalDateTimeString(createdDate.toString(), preferenceSettings));
                }
                if (!ObjectUtils.isEmpty(updatedDate)) {
                    dataSource.setUpdatedDate(this.dateTimeConverter.convertDateAndTimeFromLocalDateTimeString(updatedDate.toString(), preferenceSettings));
                }
                processedDataSourcesList.add(dataSource);
            }
        }
        return processedDataSourcesList;
    }

    /**
     * With influx, the bucket argument picks the source of the filters. ["Historian"], an empty
     * list or null reads from the cache with tags from the default bucket. ["Plant"] or
     * ["Historian","Plant"] asks event logging. Any other database runs the native query and adds
     * its rows to the filters the cache yields.
     */
    @Override
    public List<DataFilterDTO> getAllDataFilterDTO(List<String> buckets) throws DDDataSourceException {
        //Create a new FilterDTO list to return to FrontEnd
        if(database.equals("influx")){
            List<DataFilterDTO> filterDTOList = new ArrayList<>();
            //if the list of buckets are provided or equal to the default bucket
            if((ObjectUtils.isNotEmpty(buckets) && buckets.size() > 1) ||
                    (buckets != null && buckets.size() == 1 && !buckets.contains(bucket))){
                // collect from event logging
                List<FilterDTO> filter = eventLogging.getAllDataFilterDTO(buckets);
                for(FilterDTO filter1: filter){
                    filterDTOList.add(getDataFilterDTO(filter1));
                }

            }else{
                //Get data filters from Cache Data Source
                Map<String, DataFilterDTO> datafilterMap = getDataFiltersFromDataSource();
                // Each cache filter gets its tags from event logging: the "subtype" values of the
                // measurement named after the source in the default bucket. These replace the
                // subtype tags the cache filter held.
                filterDTOList = datafilterMap.entrySet().stream()
                        .map(entry -> {
                            DataFilterDTO filterDTO = new DataFilterDTO();
                            List<String> tags = eventLogging.getTags(entry.getKey(), bucket, "subtype");
                            filterDTO.setFilterName(entry.getKey());
                            filterDTO.setFieldNames(entry.getValue().getFieldNames());
                            filterDTO.setFieldTags(tags);
                            filterDTO.setFieldDataTypes(entry.getValue().getFieldDataTypes());
                            // Filters with field names are labeled as data-source filters. Others
                            // keep no event type and take the other-event name as their filter
                            // name.
                            if(ObjectUtils.isNotEmpty(entry.getValue().getFieldNames()) && entry.getValue().getFieldNames().size() > 0) {
                                filterDTO.setEventType(DATA_SOURCE_EVENT_TYPE);
                            } else {
                                filterDTO.setFilterName(OTHER_EVENT_TYPE);
                            }
                            return filterDTO;
                        })
                        .collect(Collectors.toList());
            }
            return filterDTOList;
        }else{
            // STEP 1. Get the list of measurements as filters from the database
            String queryString = getDataFilterQuery();
            // Each row is an Object[] of {type name, comma-joined subtype names, comma-joined
            // attribute names}, in the order of getDataFilterQuery's columns.
            Query query = em.createNativeQuery(queryString);
            List<Object> filtersObject = query.getResultList();
            // STEP 2. get the list of data sources and create filter type(measurements) bean and add to a map
            Map<String, DataFilterDTO> filters = getDataFiltersFromDataSource();
            // STEP 3. for each of the measurements that are not in ds
            filtersObject.forEach(filter -> {
                Object[] filterObject = (Object[]) filter;
                String type = (String) filterObject[0];
                DataFilterDTO dataFilterObject = new DataFilterDTO();

                // A null or empty column becomes "", which yields an empty list below rather than
                // [""].
                String fieldTags = StringUtils.isEmpty((String) filterObject[1])? ""  : (String) filterObject[1] ;
                String fieldNames = StringUtils.isEmpty((String) filterObject[2])? "" : (String) filterObject[2];

                dataFilterObject.setFilterName(type);
                if (StringUtils.hasText(fieldTags)) {
                    // group_concat repeats names across joined rows, so distinct trims them:
                    // "a,b,a" becomes [a, b].
                    dataFilterObject.setFieldTags(Arrays.asList(fieldTags.split(",")).stream().distinct().collect(Collectors.toList()));
                } else {
                    dataFilterObject.setFieldTags(new ArrayList<>());
                }
                if (StringUtils.hasText(fieldNames)) {
                    dataFilterObject.setFieldNames(Arrays.asList(fieldNames.split(",")).stream().distinct().collect(Collectors.toList()));
                } else {
                    dataFilterObject.setFieldNames(new ArrayList<>());
                }

                dataFilterObject.setEventType(OTHER_EVENT_TYPE);

                // A type that the left join could not resolve arrives as null, and the filter is
                // named with the other-event label instead.
                if (!StringUtils.hasText(dataFilterObject.getFilterName()))
                    dataFilterObject.setFilterName(OTHER_EVENT_TYPE);

                // A database row adds a filter of the other event type only where no data source
                // of that name holds one.
                filters.putIfAbsent(type, dataFilterObject);
            });

            // The filters live in a HashMap, so the order of the returned list is not defined.
            return new ArrayList<>(filters.values());
        }

    }

    /**
     * Copies an event-logging filter. Field names come from the keys of its field-to-datatype map,
     * while the data types themselves are not carried over. A blank event type falls back to the
     * other-event label.
     */
    @NotNull
    private DataFilterDTO getDataFilterDTO(FilterDTO filter){
        DataFilterDTO dataFilter = new DataFilterDTO();
        if (StringUtils.hasText(filter.getEventType())) {
            dataFilter.setEventType(filter.getEventType());
        } else {
            dataFilter.setEventType(OTHER_EVENT_TYPE);
        }
        dataFilter.setFilterName(filter.getFilterName());
        dataFilter.setFieldNames(filter.getFieldwithDataType().keySet().stream().collect(Collectors.toList()));
        dataFilter.setFieldTags(filter.getFieldTags());
        return dataFilter;
    }

    /**
     * Passing true skips the identifier pattern, so the check returns true only when the cache
     * holds the name. OPC and Modbus sources come back through the bridge service's setTheValues;
     * others come straight from the cache.
     */
    @Override
    public DataSourceDTO readDataSource(String datasourceName) throws DDDataSourceException {
        // check if data valid
        if (dataSourceNameCheck(datasourceName,true)) {
            if(isOpcModBusProtocol(cacheManager.getDataSourceCache().get(datasourceName))){
                return ddOPCUAConfigurationService.setTheValues(cacheManager.getDataSourceCache().get(datasourceName));
            } else {
                return cacheManager.getDataSourceCache().get(datasourceName);
            }

        } else {
            throw new DDDataSourceNotFoundException(
                    "No datasource found with name: " + datasourceName + ".");
        }
    }

    /**
     * Updates an existing source. Safety systems are written only when the component positions
     * also validate. Returns false when the name is not cached, and throws when the cache is empty
     * or a validation or license check fails. The DB row, collector, cache, health status and task
     * are refreshed in that order.
     */
    @Override
    @CacheEvict(value = { "subtypes", "types"}, allEntries = true)
    public boolean updateDataSource(DataSourceDTO datasource,String locale) throws DDDataSourceException, NoSuchAlgorithmException, KeyStoreException, IOException, KeyManagementException, InvocationTargetException {
    	//If data source has component info
    	if(datasource.getPersistDataKeyObject().containsSafetyComponent() && datasource.getPersistDataKeyObject().validateComponentPosition() )
        {
    		//Create or update component info
	    	smaService.updateSafetySystems(datasource.getPersistDataKeyObject(), datasource.getDataSourceValidationObject().getName());
        }

        //TCP Server validations
        validateTcpIpFlexiProtocols(datasource,true);
        // check if datasource parameter is valid
        if (dataSourceNameValidation(datasource) && dataSourceValidation(datasource.getDataSourceValidationObject().getName())) {
            // data store validation
            dataStoreValidation(datasource,false);
            // license check for update data source
            licenseCheckforUpdateDataSource(datasource, locale);
            // update the value into database
            DataSourceConfigurationEntity ds = datasourceConfigurationRepository
                    .findByName(datasource.getDataSourceValidationObject().getName())
                    .orElse(null);

            // A single timestamp serves both the DB row and the cached DTO.
            LocalDateTime updatedTime = getCurrentTime();

            // Without a row, the DB write is skipped, but the collector, cache, health status and
            // task below are still refreshed.
            if (ds != null) {
                try {
                    // Bridge calls apply to OPC and Modbus sources other than the shared
                    // health-status source.
                    if(isOpcModBusProtocol(datasource) && !datasource.getDataSourceValidationObject().getName().equals(pubsubTopicHealthStatus)) {

                        // When the protocol changed, the old bridge entry is removed only if the
                        // old protocol was itself OPC or Modbus, and the source is then stored
                        // anew. MODBUSTCP → OPCUA does remove then store; MQTT → OPCUA only
                        // stores.
                        if(isProtocolChange(datasource)){
                            if(isOpcModBusProtocol(cacheManager.getDataSourceCache().get(datasource.getDataSourceValidationObject().getName()))) {
                                ddOPCUAConfigurationService.removeDataSource(datasource.getDataSourceValidationObject().getName());
                            }
                            //Store the configuration for the new protocol
                            datasource = storeDataIntoPubSubBridge(datasource, locale);
                        } else {
                            // The same protocol is updated in place.
                            // rePopulateDataSourceWithPubSubBridgeData changes the DTO object
                            // itself, so the refreshed ids reach the JSON written next.
                            updateOPCModBusProtocols(datasource, locale);
                        }
                    } else if(datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(TCPIPSERVER)
                                || datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(TCPIPSERVERFLEXI)) {
                            //Update the existing Socket server connection
                            tcpDataServerService.updateTcpSocketServer(datasource);
                    }
                    // Only the configuration and the updated fields change; the row's created user
                    // and date are kept.
                    ds.setConfiguration(this.convertObjectToJson(datasource));
                    ds.setUpdatedUser(apLoginCustomUserDetailsService.getLoggedInUserName());
                    ds.setUpdatedDate(updatedTime);
                } catch (JsonProcessingException e) {
                    // Reached only when serialization fails, and then no row is saved.
                    throw new DDDataSourceException("Unable to update datasource with name: "
                            + datasource.getDataSourceValidationObject().getName() + ". error: " + e.getMessage());
                }
                // Save runs after the bridge and socket changes, so a failure in either leaves the
                // stored row as it was.
                datasourceConfigurationRepository.save(ds);
            }

            //Update the existing data source collector with latest configurations
            dataCollectionManager.updateDataCollector(datasource);
            // add/update to cache
            datasource.setUpdatedDate(updatedTime.toString());
            // The incoming DTO replaces the cached one, so the cached created fields are whatever
            // the caller sent.
            datasource.setUpdatedUser(apLoginCustomUserDetailsService.getLoggedInUserName());
            cacheManager.getDataSourceCache().put(datasource.getDataSourceValidationObject().getName(),
                    datasource);
            //Resetting Datasource Health Status cache on data source update
            DataSourceHealthStatusDTO updatedHealthStatus = healthStatusUtils.resetHealthStatusOnDataSourceUpdate(datasource.getDataSourceValidationObject().getName(),datasource);
            // The health status is reset rather than kept, so counters from the old configuration
            // do not carry over.
            cacheManager.getDataSourceHealthStatusCache().put(datasource.getDataSourceValidationObject().getName(),updatedHealthStatus);
            if(datasource.getIsPersistEnabled()) {
                // Rewrites the event-logging task with the current bucket and field names.
                eventLogging.updateTask(getMeasurementsBasedOnBucket(datasource));
            }
            // Reaching here means every step before it completed without an exception.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the changed configuration to the bridge and reads the ids back. Every checked failure
     * becomes a DDDataSourceValidationException whose text has brackets, braces and parentheses
     * stripped, or the UPDATE_FAILED key when there is no text.
     */
    private void updateOPCModBusProtocols(DataSourceDTO datasource,String locale) throws DDDataSourceValidationException {
        try {

            ddOPCUAConfigurationService.updateDataSourceIntoPubsubBridge(datasource,locale);
            datasource = rePopulateDataSourceWithPubSubBridgeData(datasource);
        } catch (DDDataSourceValidationException | KeyManagementException | NoSuchAlgorithmException |
                 KeyStoreException | InvocationTargetException | IOException e) {
            if(StringUtils.hasText(e.getMessage())){
                throw new DDDataSourceValidationException(e.getMessage().replaceAll("[\\[\\](){}]",""));
            } else {
                throw new DDDataSourceValidationException(UPDATE_FAILED);
            }
        }
    }

    /**
     * Returns false when the name is not cached and throws when the cache is empty. The row is
     * deleted first, then the protocol-specific resources are released, reading the cached entry
     * several times, which is why the cache entry is removed last, followed by the health status
     * and the event-logging task.
     */
    @Override
    @CacheEvict(value = { "subtypes", "types"}, allEntries = true)
    public boolean deleteDataSource(String datasourceName) throws DDDataSourceException, RestClientException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException, InvocationTargetException, IOException {
        // check if datasource exists
        if (dataSourceValidation(datasourceName)) {
            // remove datasource to DB
            DataSourceConfigurationEntity ds = datasourceConfigurationRepository.findByName(datasourceName).orElse(null);

            // A missing row does not stop the cleanup; the cached source is still torn down.
            if (ds != null) {
                datasourceConfigurationRepository.delete(ds);
            }
            //Stop the collector and release the connection depending on the protocol
            if (cacheManager.getDataSourceCache().get(datasourceName).getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(HTTP)
                    || cacheManager.getDataSourceCache().get(datasourceName).getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(HTTPSERVER)) {
                // Both HTTP kinds have only a collector to stop.
                dataCollectionManager.stopDataCollector(datasourceName);
            } else if (cacheManager.getDataSourceCache().get(datasourceName).getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(MQTT)
                            || isOpcModBusProtocol(cacheManager.getDataSourceCache().get(datasourceName))) {
                dataCollectionManager.stopDataCollector(datasourceName);
                // The health-status source has no bridge entry of its own, so only ordinary OPC
                // and Modbus sources are removed from the bridge and from the data cache.
                if(!datasourceName.equals(pubsubTopicHealthStatus)) {
                    if(isOpcModBusProtocol(cacheManager.getDataSourceCache().get(datasourceName))) {
                        ddOPCUAConfigurationService.removeDataSource(datasourceName);
                        cacheManager.getDataCache().remove(datasourceName);
                    }
                }

                //Disconnect and close the mqtt client
                MqttClientObject clientObject = clientCacheService.getMqttObjectCache().get(datasourceName);
                // The client is disconnected, then closed. An MqttException is only logged, and
                // the client cache entry is removed below either way.
                try {
                    if (clientObject != null) {
                        clientObject.getMqttClient().disconnect();
                        clientObject.getMqttClient().close();
                        LOG.info("Mqtt Client: {} successfully closed.", clientObject.getMqttClient().getClientId());
                    }
                } catch (MqttException e) {
                    LOG.error("Error disconnecting mqtt datasource.");
                }

                // The name leaves every topic set through the iterator, since removing it inside a
                // for-each would throw ConcurrentModificationException. Sets left empty stay in
                // the map.
                clientCacheService.getMqttObjectCache().remove(datasourceName);
                for (Set<String> dss : clientCacheService.getTopicToDataSourcesMap().values()) {
                    Iterator<String> dsNameIterator = dss.iterator();
                    while (dsNameIterator.hasNext()) {
                        if (dsNameIterator.next().equals(datasourceName)) {
                            dsNameIterator.remove();
                        }
                    }
                }
            }else if (cacheManager.getDataSourceCache().get(datasourceName).getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(TCPIPSERVER)
                            || cacheManager.getDataSourceCache().get(datasourceName).getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(TCPIPSERVERFLEXI)) {
                // The collector stops before the socket closes. Failures to close the socket or to
                // delete the SMA system are logged, not thrown.
                dataCollectionManager.stopDataCollector(datasourceName);
                if(tcpDataServerService.closeTcpSocketServer(datasourceName)){
                    LOG.info("Socket closed for datasource: {}", datasourceName);
                } else {
                    LOG.error("Unable to close socket for datasource: {}", datasourceName);
                }
                // Only TCP and Flexi sources remove their SMA system here.
                if(smaService.deleteSafetySystem(datasourceName))
                {
                    LOG.info("SMA system deleted for datasource: {}", datasourceName);
                }
                else
                {
                    LOG.error("Unable delete SMA system for datasource: {}", datasourceName);
                }
            }
            // remove from cache
            cacheManager.getDataSourceCache().remove(datasourceName);
            // remove from health status cache
            cacheManager.getDataSourceHealthStatusCache().remove(datasourceName);
            // The event-logging task is keyed by the source name, the same name used in
            // createTask's map.
            eventLogging.deleteTask(datasourceName);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each source is deleted through deleteDataSource; a row that it does not remove is deleted
     * directly.
     */
    @Override
    @CacheEvict(value = { "subtypes", "types"}, allEntries = true)
    public void deleteAllDataSources() {
        // Walks the stored rows, including the health-status row. Once deleteDataSource has
        // emptied the cache it throws for the next row, and that row is deleted directly. A row
        // whose name is not cached gets false and is deleted directly too. Both caches are cleared
        // at the end, whatever is left in them.
        datasourceConfigurationRepository.findAll().forEach(dataSource -> {
            // deleteDataSource stops the collector and frees the port, MQTT client and bridge entry
            try {
                if (!deleteDataSource(dataSource.getName())) {
                    datasourceConfigurationRepository.delete(dataSource);
                }
            } catch (Exception e) {
                LOG.error("Error deleting datasource {}", dataSource.getName(), e);
                datasourceConfigurationRepository.delete(dataSource);
            }
        });
        // clear cache
        cacheManager.getDataSourceCache().clear();
        // clear the health status cache
        cacheManager.getDataSourceHealthStatusCache().clear();
    }

    /**
     * Rebuilds everything from the DB. The rows are parsed into a fresh map first, and the cache
     * is cleared and filled only after that, so a thrown parse error leaves the old cache
     * untouched. Collectors restart per protocol, and then each cached source, the health-status
     * one included, gets a startup health status. Returns true whenever it finishes.
     */
    @Override
    public boolean buildDataSourceCachefromDB() throws DDDataSourceException {

        //Concurrent hashmap for (cache) containing all the data-sources
        Map<String, DataSourceDTO> dataSources = new ConcurrentHashMap<>();

        // build data source cache
        LOG.info("(STEP 1/4) refreshing Datasource cache with DB datasource configuration ");
        // prepare data to be added to cache
        Iterable<DataSourceConfigurationEntity> entities = datasourceConfigurationRepository.findAll();
        // No rows means the cache is cleared below and nothing is started.
        if (entities != null && entities.iterator().hasNext()) { // skip when no data sources are stored
            for (DataSourceConfigurationEntity entity : entities) {
                try {

                    // Rows with a blank name are logged and skipped, never cached.
                    if (entity.getName() != null && !entity.getName().isBlank()) {

                        // Malformed JSON yields null here rather than an exception, so that row is
                        // logged and left out.
                        DataSourceDTO ds = convertStringToObject(entity.getConfiguration());

                        // Created and updated user and date come from the row's columns and
                        // override any values held in the JSON.
                        if (ds != null && !ObjectUtils.isEmpty(entity.getCreatedDate()))
                            ds.setCreatedDate(entity.getCreatedDate().toString());
                        if (ds != null && !ObjectUtils.isEmpty(entity.getCreatedUser()))
                            ds.setCreatedUser(entity.getCreatedUser());
                        if (ds != null && !ObjectUtils.isEmpty(entity.getUpdatedDate()))
                            ds.setUpdatedDate(entity.getUpdatedDate().toString());
                        if (ds != null && !ObjectUtils.isEmpty(entity.getUpdatedUser()))
                            ds.setUpdatedUser(entity.getUpdatedUser());

                        if (ds != null) {
                            dataSources.put(entity.getName(), ds);
                            LOG.info("refreshing Datasource cache with DB DataSource ( {} ) configuration, updating datasource configuration to cache with {}",
                                    entity.getName());
                            LOG.debug("refreshing Datasource cache with DB DataSource ( {} ) configuration, updating datasource configuration to cache with {}",
                                    entity.getConfiguration());
                        } else {
                            LOG.error("Data Source definition not found. DataSource with name {}, Configuration in DB is: {}", entity.getName());
                            LOG.debug("refreshing Datasource cache with DB DataSource ( {} ) configuration, updating datasource configuration to cache with {}",
                                    entity.getConfiguration());
                        }
                    } else {
                        LOG.error(
                                "refreshing Datasource cache with DB datasource configuration, updating datasource with name {} was blank or null configuration to cache with {}",
                                entity.getName(), entity);
                    }
                } catch (JsonProcessingException e) {
                    throw new DDDataSourceException("Error parsing database response " + entity + " to Cache with exception :" + e.getMessage());
                }
            }
        }
        // clear existing cache
        cacheManager.getDataSourceCache().clear();

        LOG.info("(STEP 2/4) refreshing Datasource cache with DB datasource configuration, clearing cache. ");
        // The cache is filled before any collector starts, so the collector and reconnect code can
        // already find every source by name.
        cacheManager.getDataSourceCache().putAll(dataSources);
        for(DataSourceDTO dataSourceDTO : cacheManager.getDataSourceCache().values()) {

            // MQTT, OPC and Modbus sources, the health-status source among them, all restart
            // through an MQTT client, falling back to the reconnect utility.
            if (dataSourceDTO.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(MQTT)
                    || isOpcModBusProtocol(dataSourceDTO)) {
                //create the mqtt client, or keep reconnecting in the background
                if (mqttUtility.createMqttClient(dataSourceDTO)) {
                    dataCollectionManager.createDataCollector(dataSourceDTO);
                } else {
                    DDMqttReconnectUtility reonncectUtil = new DDMqttReconnectUtility(dataSourceDTO, mqttUtility,
                            clientCacheService, healthStatusUtils, dataCollectionManager);
                    reonncectUtil.reconnect();
                }
            } else  if (dataSourceDTO.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(TCPIPSERVER)
                        || dataSourceDTO.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(TCPIPSERVERFLEXI)) {
                //Start the Socket Server for configured Port
                if(tcpDataServerService.createTcpSocketServer(dataSourceDTO)){
                    // Safety systems are restored here only for TCP and Flexi sources whose socket
                    // opened.
                    dataCollectionManager.createDataCollector(dataSourceDTO);
                    //If data source has component info
                    if(dataSourceDTO.getPersistDataKeyObject().containsSafetyComponent())
                    {
                    	//Create or update component info
                    	smaService.updateSafetySystems(dataSourceDTO.getPersistDataKeyObject(), dataSourceDTO.getDataSourceValidationObject().getName());
                    }
                } else {
                    // A source whose socket cannot open stays cached without a collector.
                    LOG.warn("Unable to create Socket Server for DS : "+dataSourceDTO.getDataSourceValidationObject().getName());
                }

            } else {
                // Both HTTP kinds, and any other protocol, just get a collector.
                dataCollectionManager.createDataCollector(dataSourceDTO);
            }
        }
        //Add the Datasource names and health status with initialized key values
        LOG.info("(STEP 3/4) initializing data-source health status cache");
        // Every cached source gets a fresh startup health status, replacing any existing entry
        // with the same key.
        cacheManager.getDataSourceCache().forEach((dataSourceName, dataSource) -> {
            cacheManager.getDataSourceHealthStatusCache().put(dataSourceName,
                    healthStatusUtils.initializeHealthStatusOnStartup(dataSourceName, dataSource));
        });
        LOG.info("(STEP 4/4) refreshing Datasource cache with DB datasource configuration : DONE ");
        return true;
    }

    /**
     * Returns true or throws, never false. The DTO, its validation object, the name and the
     * protocol must all be present and not blank. An HTTP source with a URL must also give a
     * request method; HTTP-SERVER is exempt.
     */
    private boolean dataSourceNameValidation(DataSourceDTO datasource) throws DDDataSourceException {
        // check if datasource itself is null
        if (datasource == null) {
            throw new DDDataSourceValidationException("Datsource cannot be null or empty.");
        }

        // check if datasource validation object is valid
        if (datasource.getDataSourceValidationObject() == null) {
            throw new DDDataSourceValidationException(
                    "Datsource Validation infomation, which contains Datasource name, cannot be null or empty.");
        }

        // check name
        if (datasource.getDataSourceValidationObject().getName() == null
                || datasource.getDataSourceValidationObject().getName().isBlank()
                ) {
            throw new DDDataSourceValidationException("Datasource name must be defined and must be unique.");
        }

        // check communication protocol
        if (datasource.getDataSourceValidationObject().getCommunicationProtocol() == null
                || datasource.getDataSourceValidationObject().getCommunicationProtocol().isBlank()) {
            throw new DDDataSourceValidationException("Datasource communication protocol must be defined.");
        }

        // check request method for HTTP sources with a URL
        if (datasource.getDataSourceValidationObject().getUrl() != null
                && !datasource.getDataSourceValidationObject().getUrl().isBlank()) {
            if(!datasource.getDataSourceValidationObject().getCommunicationProtocol().contentEquals(HTTPSERVER) && datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(HTTP)
                    && (datasource.getDataSourceValidationObject().getRequestMethod() == null
                        || datasource.getDataSourceValidationObject().getRequestMethod().isBlank())){
                throw new DDDataSourceValidationException("Request method must be defined defined.");
            }
        }

        return true;
    }

    /**
     * Null or blank names and an empty cache throw. A name absent from a non-empty cache gives
     * false, which callers treat as "not found".
     */
    private boolean dataSourceValidation(String datasourceName) throws DDDataSourceException {
        if (datasourceName == null) {
            throw new DDDataSourceValidationException("Datasource name cannot be null.");
        }
        if (datasourceName.isBlank()) {
            throw new DDDataSourceValidationException("Datasource name cannot be  empty.");
        }
        if (!this.cacheManager.getDataSourceCache().isEmpty()) {
            if (!this.cacheManager.getDataSourceCache().containsKey(datasourceName)) {
                return false;
            }
        } else {
            throw new DDDataSourceValidationException("No datasources configured. please configure data sources.");
        }
        return true;
    }

    /**
     * True means the name exists or is rejected. Null, blank or an empty cache give false. A
     * non-imported name that fails the identifier pattern gives true. Otherwise the result is
     * whether the cache holds the name: for example, an imported "2line" that is not cached gives
     * false.
     */
    private boolean dataSourceNameCheck(String datasourceName,boolean importedDataSource) throws DDDataSourceException {

        if (datasourceName == null || datasourceName.isBlank() || cacheManager.getDataSourceCache().isEmpty()) {
            return false;
        } else {
            // Pattern: the first character is a letter, "_" or "$", and the rest are letters,
            // digits, "_" or "$"; imported sources skip it.
            if (!importedDataSource && !datasourceName.matches("^[a-zA-Z_$][a-zA-Z0-9_$]*$"))
                return true;
            else {
                if (!(cacheManager.getDataSourceCache().containsKey(datasourceName))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs only for persisting sources. It requires a data-key list and a sample response, checks
     * field names and increment types, checks that sample values read for fields with an accuracy
     * range are numeric, and appends a "System Level Status" field once any key has a component
     * id.
     */
    private void dataStoreValidation(DataSourceDTO datasource,boolean importedDataSource) throws DDDataSourceValidationException {

        if (!datasource.getIsPersistEnabled())
            return;
        //DataKey
        if (datasource.getPersistDataKeyObject().getDataKey() == null
                || datasource.getPersistDataKeyObject().getDataKey().isEmpty()) {
            throw new DDDataSourceValidationException("Missing list of attribute storage");
        }
        //Sample Data Response
        if (datasource.getSampleDataResponse() == null || datasource.getSampleDataResponse().isBlank()) {
            throw new DDDataSourceValidationException("Missing Sample Data Response for validation of data attribute storage mapping");
        }
        for (PersistFieldDTO field : datasource.getPersistDataKeyObject().getDataKey()) {
            // Blank names and the added system field skip the name checks.
            if(StringUtils.hasText(field.getFieldName()) && !field.getFieldName().equals("System Level Status")) {
                if (!importedDataSource && !field.getFieldName().matches("^[a-zA-Z_$][a-zA-Z0-9_$]*$"))
                    throw new DDDataSourceValidationException("Field Name is invalid. Please enter valid field Names");
                // store increments only works on numbers data field
                if (field.getVariableAction() != null && (field.getVariableAction().equals(VariableAction.STORE_INCREMENTS) || field.getVariableAction().equals(VariableAction.STORE_INCREMENTS_SIGNED))) {
                    // Compared case-insensitively, so "Number" passes.
                    if (!field.getFieldDataType().equalsIgnoreCase("number") ) {
                        throw new DDDataSourceValidationException("Data type must be number for store change options");
                    }
                }
            }
        }
        // iterate over
        boolean safetySystem= false;
        for (PersistFieldDTO field : datasource.getPersistDataKeyObject().getDataKey()) {
            // The sample value is read only for fields whose accuracy range has both a plus and a
            // minus bound.
            String jsonFiledValue = "";
            if(field.getAccurecyRange() != null && field.getAccurecyRange().getPlus() != null && field.getAccurecyRange().getMinus() != null) {
                jsonFiledValue = DDJsonUtils.readJsonVariable(datasource.getSampleDataResponse(),field.getFieldPath(),null);
            }
            // A null read from the sample response fails the source and names the field and its
            // path.
            if (jsonFiledValue == null) {
                throw new DDDataSourceValidationException("Error reading attribute with name " + field.getFieldName() + " with path " + field.getFieldPath());
            }
            // Values typed as numbers are parsed once more, and a parse failure throws with the
            // offending value.
            DataType dt = DDJsonUtils.getDataType(jsonFiledValue);
            if (dt == DataType.DOUBLE || dt == DataType.INTEGER) {
                try {
                    Double.parseDouble(jsonFiledValue);
                } catch (NumberFormatException e) {
                    throw new DDDataSourceValidationException("Attribute with name " + field.getFieldName() + " with path "
                            + field.getFieldPath() + ",  must be a number but was " + jsonFiledValue);
                }
            }
            // One field with a component id marks the whole source as a safety system.
            if(field.getComponentId() != null && !field.getComponentId().isEmpty())
            {
            	safetySystem = true;
            }
        }
        
        // The field is added only when it is missing, so repeated updates do not add a second one.
        // It goes into the caller's own list and is therefore saved with the source.
        if(safetySystem && datasource.getPersistDataKeyObject().getDataKey().stream()
                .noneMatch(f -> "System Level Status".equals(f.getFieldName())))
        {
            PersistFieldDTO systemField = new PersistFieldDTO();
        	systemField.setFieldDataType("string");
            systemField.setFieldName("System Level Status");
            systemField.setIsTypeValuePath(false);
            systemField.setTypeValue(datasource.getDataSourceValidationObject().getName());
            systemField.setSubTypeValue("");
            systemField.setIsSubTypeValuePath(false);
            systemField.setTransformFunction("");
            systemField.setFieldPath("System Level Status");
            
            // Appends to the DTO's list in place, so that list must accept additions.
            datasource.getPersistDataKeyObject().getDataKey().add(systemField);
        }
    }

    /**
     * Includes the health-status name, unlike readAllDataSource, and throws instead of returning
     * an empty list.
     */
    @Override
    public List<String> listAllDataSourceNames() throws DDDataSourceException {

        if (cacheManager.getDataSourceCache() == null || cacheManager.getDataSourceCache().isEmpty()) {
            throw new DDDataSourceNotConfiguredException("No datasource configured.");
        }

        return new ArrayList<String>(cacheManager.getDataSourceCache().keySet());
    }

    /**
     * Sources that do not persist get a null field list rather than an empty one.
     */
    @Override
    public List<DataSourceWithStorageFields> listAllDataSourceNamesWithStorageFields() throws DDDataSourceException {

        if (cacheManager.getDataSourceCache() == null || cacheManager.getDataSourceCache().isEmpty()) {
            throw new DDDataSourceNotConfiguredException("No datasource configured.");
        }
        List<DataSourceWithStorageFields> dataSourceWithStorageFieldsList = new ArrayList<>();
        for (DataSourceDTO dataSource : cacheManager.getDataSourceCache().values()) {
            String name = dataSource.getDataSourceValidationObject().getName();
            List<String> persistFields = dataSource.getIsPersistEnabled() ? dataSource.getPersistDataKeyObject().getDataKey()
                    .stream().map( field -> field.getFieldName()).collect(Collectors.toList()) : null;
            dataSourceWithStorageFieldsList.add(new DataSourceWithStorageFields(name, persistFields));
        }

        return dataSourceWithStorageFieldsList;
    }

    /**
     * False when the cache is null or empty, otherwise whether the name is cached.
     */
    @Override
    public Boolean datasourceExists(final String datasourceName) throws DDDataSourceException {
        if(cacheManager.getDataSourceCache() != null && !cacheManager.getDataSourceCache().isEmpty()) {
            return cacheManager.getDataSourceCache().containsKey(datasourceName);
        }
        return false;
    }

    /**
     * Builds a new row with the JSON configuration and the creating user and time. Any exception
     * is logged with the DTO and returned as false for createDataSource to handle.
     */
    @Transactional
    private boolean saveDataSourceInDB(DataSourceDTO datasourceDto, LocalDateTime currentTime) {
        try {
            DataSourceConfigurationEntity ds = new DataSourceConfigurationEntity();
            ds.setName(datasourceDto.getDataSourceValidationObject().getName());
            ds.setConfiguration(this.convertObjectToJson(datasourceDto));
            ds.setCreatedUser(apLoginCustomUserDetailsService.getLoggedInUserName());
            ds.setCreatedDate(currentTime);
            datasourceConfigurationRepository.save(ds);
            return true;
        } catch (Exception e) {
            LOG.error("Error storing {} into Database.", datasourceDto, e);
            return false;
        }
    }

    /**
     * Serializes the whole DTO; the result is the configuration column that convertStringToObject
     * reads back at startup.
     */
    private String convertObjectToJson(DataSourceDTO datasourceDto) throws JsonProcessingException {
        LOG.debug("Converting DataSourceDTO to JSON string");
        String datasourceJson = mapper.writeValueAsString(datasourceDto);
        LOG.debug("{} got converted to {}", datasourceDto, datasourceJson);
        return datasourceJson;
    }

    /**
     * JsonProcessingException extends IOException, so every parse error is caught here and turns
     * into a null result.
     */
    private DataSourceDTO convertStringToObject(String datasourceJson) throws JsonProcessingException {
        LOG.debug("Converting DataSourceDTO to JSON string");
        DataSourceDTO datasource = null;
        try {
            datasource = mapper.readValue(datasourceJson, DataSourceDTO.class);
        } catch (IOException e) {
            LOG.error("Exception while reading JSON" , e);
        }
        LOG.debug("{} got converted to {}", datasourceJson, datasource);
        return datasource;
    }

    // Data Source license check
    private void licenseCheckforAddDataSource(DataSourceDTO datasource, String locale) throws DDDataSourceException {

        // check if data source communication type is licensed or not
        if (!licenseCheckForDataSourceCommunicationType(
                datasource.getDataSourceValidationObject().getCommunicationProtocol())) {
            throw new DDDataSourceLicenseException(
                    localizationUtils.getLocalizedMessage("UNSUPPORTED_DATASOURCE_COMMUNICATION_PROTOCOL", locale,
                            datasource.getDataSourceValidationObject().getCommunicationProtocol()));
        }
        // check if data source exceeds maximum configurable data source licensed limits
        if (getMaxAllowedDataSource() <= getAlreadyConfiguredDataSourceCount()) {
            // Refuses when the limit is not above the count: with a limit of 5 and 5 sources
            // cached, not counting the health-status entry, the new source is rejected.
            throw new DDDataSourceLicenseException("Data Source license limit reached.");
        }
        // get the already used variables
        int totalStoredVariables = getAlreadyConfiguredDataStoreCount(null);
        // check if the already used + current data source variables exceeds licensed
        // variables
        for (PersistFieldDTO persistFieldDTO : datasource.getPersistDataKeyObject().getDataKey()) {
            // && binds tighter than ||, so a field counts when its action is set and not MONITOR,
            // or when it stores only changes, or only positive increments. With 8 stored, a limit
            // of 10 and three counted fields, the total runs 9, 10, 11 and throws on the third.
            if (ObjectUtils.isNotEmpty(persistFieldDTO.getVariableAction()) && !persistFieldDTO.getVariableAction().equals(
                    VariableAction.MONITOR) || persistFieldDTO.getStoreOnlyChanges() || persistFieldDTO.getStoreOnlyPositiveIncrements()) {
                totalStoredVariables++;
                // The limit applies only when this source persists; otherwise the counted fields
                // never throw.
                if (datasource.getIsPersistEnabled() && getMaxAllowedDataVariablesStored() < totalStoredVariables) {
                    throw new DDDataSourceLicenseException(
                            "Cannot add Data Source as variable storage exceeds licensed limit of "
                                    + getMaxAllowedDataVariablesStored());
                }
            }
        }
    }

    // Data Source license check for update
    private void licenseCheckforUpdateDataSource(DataSourceDTO datasource, String locale) throws DDDataSourceException {

        // check if data source communication type is licensed or not
        if (!licenseCheckForDataSourceCommunicationType(
                datasource.getDataSourceValidationObject().getCommunicationProtocol())) {
            // There is no source-count check on update, since the source is already counted.
            throw new DDDataSourceLicenseException(
                    localizationUtils.getLocalizedMessage("UNSUPPORTED_DATASOURCE_COMMUNICATION_PROTOCOL", locale,
                            datasource.getDataSourceValidationObject().getCommunicationProtocol()));
        }

        // get the already used variables other than the one used by the datasource
        // itself
        int totalStoredVariables = getAlreadyConfiguredDataStoreCount(
                datasource.getDataSourceValidationObject().getName());
        // check if the already used + current data source variables exceeds licensed
        // variables
        for (PersistFieldDTO persistFieldDTO : datasource.getPersistDataKeyObject().getDataKey()) {
            // Same counting rule as on create, starting from a total that leaves out this source's
            // own fields, so resaving unchanged fields does not double-count them.
            if (ObjectUtils.isNotEmpty(persistFieldDTO.getVariableAction()) && !persistFieldDTO.getVariableAction().equals(
                    VariableAction.MONITOR) || persistFieldDTO.getStoreOnlyChanges() || persistFieldDTO.getStoreOnlyPositiveIncrements()) {
                totalStoredVariables++;
                if (datasource.getIsPersistEnabled() && getMaxAllowedDataVariablesStored() < totalStoredVariables) {
                    throw new DDDataSourceLicenseException(
                            "Cannot add Data Source as variable storage exceeds licensed limit of "
                                    + getMaxAllowedDataVariablesStored());
                }
            }
        }
    }

    // checks whether the communication protocol is licensed
    private boolean licenseCheckForDataSourceCommunicationType(String dataSourceType) {
        // The protocol is trimmed but matched exactly, so a different case hits default and counts
        // as unlicensed.
        switch (dataSourceType.trim()) {

            case HTTP:
                return licenseService.hasFeature("DD_DATA_SOURCE/http");
            case HTTPSERVER:
                return licenseService.hasFeature("DD_DATA_SOURCE/http_server");
            case MQTT:
                return licenseService.hasFeature("DD_DATA_SOURCE/mqtt");
            case OPCUA:
                return licenseService.hasFeature("DD_DATA_SOURCE/OPCUA");
            case OPCDA:
                return licenseService.hasFeature("DD_DATA_SOURCE/OPCDA");
            case MODBUSRTU:
                return licenseService.hasFeature("DD_DATA_SOURCE/MODBUSRTU");
            case MODBUSTCP:
                return licenseService.hasFeature("DD_DATA_SOURCE/MODBUSTCP");
            case TCPIPSERVER:
                return licenseService.hasFeature("DD_DATA_SOURCE/tcp_ip");
            case TCPIPSERVERFLEXI:
                return licenseService.hasFeature("DD_DATA_SOURCE/tcp_ip_flexi_soft");
            default:
                return false;
        }
    }

    @Override
    public int getAlreadyConfiguredDataSourceCount() {
        // Compares against the literal default name, not the configured pubsubTopicHealthStatus,
        // so the health-status entry is left out of the count only under that name.
        if(this.cacheManager.getDataSourceCache().keySet().contains("PubSubHealthStatus")){
            return this.cacheManager.getDataSourceCache().size() - 1;
        }
        return this.cacheManager.getDataSourceCache().size();
    }

    @Override
    public int getAlreadyConfiguredDataStoreCount(String excludedDataSourceName) {
        int count = 0;
        for (Map.Entry<String, DataSourceDTO> entry : cacheManager.getDataSourceCache().entrySet()) {
            if (entry.getValue().getPersistDataKeyObject() != null
                    && entry.getValue().getPersistDataKeyObject().getDataKey() != null &&
                    !entry.getValue().getPersistDataKeyObject().getDataKey().isEmpty()
                    && ( excludedDataSourceName == null ||
                            !entry.getValue().getDataSourceValidationObject().getName()
                                    .equalsIgnoreCase(excludedDataSourceName)
                    && entry.getValue().getIsPersistEnabled())) {
                List<PersistFieldDTO> l = entry.getValue().getPersistDataKeyObject().getDataKey().stream()
                        .filter(k -> ObjectUtils.isNotEmpty(k.getVariableAction()) && !k.getVariableAction().equals(VariableAction.MONITOR) || k.getStoreOnlyChanges() || k.getStoreOnlyPositiveIncrements())
                        .collect(Collectors.toList());
                count = count + l.size();
            }
        }
        return count;
    }

    // Data Source license object json
    private JSONObject dataSourceLicense() throws DDDataSourceValidationException {
        // A missing "DD_DATA_SOURCE" object counts as the data sources not being licensed.
        try {
            return license.getLicensePermissions().getJSONObject(("DD_DATA_SOURCE"));
        } catch (JSONException e) {
            throw new DDDataSourceValidationException("Data Source not licensed.");
        }
    }

    // read max data source setting from license
    @Override
    public int getMaxAllowedDataSource() throws DDDataSourceValidationException {
        try {
            // A missing limit key throws rather than defaulting.
            return dataSourceLicense().getInt("DATA_SOURCE_LIMIT");
        } catch (JSONException e) {
            throw new DDDataSourceValidationException("Data Source limit not defined in license.");
        }
    }

    @Override
    public int getMaxAllowedDataVariablesStored() throws DDDataSourceValidationException {
        try {
            // With PERSIST false the limit is 0, so any counted field on a persisting source
            // exceeds it.
            return dataSourceLicense().getBoolean("PERSIST") ? dataSourceLicense().getInt("PERSIST_VALRIABLES_LIMIT")
                    : 0;
        } catch (JSONException e) {
            throw new DDDataSourceValidationException("Data Source variable storage limit not defined in license.");
        }
    }

    /**
     * Builds one filter per persisting source from its fields whose action is unset or not
     * MONITOR, with distinct field names, distinct non-empty subtype tags and a data type per
     * field. A source without such a field gets no filter. The health-status source is included
     * when it persists.
     */
    private Map<String, DataFilterDTO> getDataFiltersFromDataSource() {
        Map<String, DataFilterDTO> filters = new HashMap<String, DataFilterDTO>();
        // iterate over the values form data source cache and update filter for each
        // persisted data source
        for (String dataSourceName : cacheManager.getDataSourceCache().keySet()) {
            DataSourceDTO dataSource = cacheManager.getDataSourceCache().get(dataSourceName);
            if(dataSource.getIsPersistEnabled()) {
                DataFilterDTO dataFilter = new DataFilterDTO();
                dataFilter.setEventType(DATA_SOURCE_EVENT_TYPE);
                dataFilter.setFilterName(dataSourceName);
                List<String> fieldNames = new ArrayList<>();
                List<String> tags = new ArrayList<>();
                List<FieldDataTypesObject> types = new ArrayList<>();
                dataSource.getPersistDataKeyObject().getDataKey().forEach(dataKey -> {
                    // Reduces to "no action, or an action other than MONITOR".
                    if (dataKey.getVariableAction() == null || (dataKey.getVariableAction()  != null && !dataKey.getVariableAction().equals(VariableAction.MONITOR))) {
                        fieldNames.add(dataKey.getFieldName());
                        types.add(new FieldDataTypesObject(dataKey.getFieldName(), dataKey.getFieldDataType()));
                        if (!StringUtils.isEmpty(dataKey.getSubTypeValue())) {
                            tags.add(dataKey.getSubTypeValue());
                        }
                        // The setters run for each qualifying field, so after the last one the
                        // filter holds the complete lists; the data types are not deduplicated.
                        dataFilter.setFieldNames(fieldNames.stream().distinct().collect(Collectors.toList()));
                        dataFilter.setFieldTags(tags.stream().distinct().collect(Collectors.toList()));
                        dataFilter.setFieldDataTypes(types);
                    }
                });
                // Only filters holding at least one field name are kept.
                if (ObjectUtils.isNotEmpty(dataFilter) && ObjectUtils.isNotEmpty(dataFilter.getFieldNames())) {
                    filters.put(dataSourceName, dataFilter);
                }
            }
        }
        return filters;
    }

    /**
     * Get data filter query
     */
    private String getDataFilterQuery() {
        // Takes distinct (type, subtype, attribute) triples from the events table and resolves
        // their names. The left joins keep unknown types and attributes as null, while the inner
        // join drops events with no matching subtype. Results are grouped per type name with the
        // subtype and attribute names comma-joined.
        return "select tp.name as typeName," +
                "group_concat(sub.name) as subTypes," +
                "group_concat(attr.name) as attributeName from " +
                "(select distinct type, subtype, attribute_name from dd_sick_ap_el.ap_el_events) as temp " +
                "left join dd_sick_ap_el.ap_el_event_type as tp on tp.id = temp.type " +
                "left join dd_sick_ap_el.ap_el_attribute_name as attr on attr.id = temp.attribute_name " +
                "inner join dd_sick_ap_el.ap_el_event_subtype as sub on sub.id = temp.subtype " +
                "group by typeName";
    }

    /**
     * use to identify the opcua,opcda,modbus rtu and tcp protocols
     */
    private boolean isOpcModBusProtocol(DataSourceDTO datasource){
        // Case-insensitive; true for the four protocols that go through the bridge and an MQTT
        // client.
        return datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(OPCUA) ||
                datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(OPCDA) ||
                datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(MODBUSRTU) ||
                datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(MODBUSTCP);
    }

    /**
     * Reads the bridge's copy of this source by name and writes the bridge-side ids and lists into
     * the same DTO, which it also returns. A null bridge result leaves the DTO unchanged. OPC
     * servers get their ids by matching. Modbus devices, tags and channels are replaced as a
     * whole. Tag mappings are copied for every protocol.
     */
    private DataSourceDTO rePopulateDataSourceWithPubSubBridgeData(DataSourceDTO datasource) throws NoSuchAlgorithmException, KeyStoreException, IOException, KeyManagementException, InvocationTargetException {
        DataSources ds = ddOPCUAConfigurationService.getAllOpcModbusDatasources(datasource.getDataSourceValidationObject().getName());
        if(ds != null) {
            if (datasource.getDataSourceValidationObject().getCommunicationProtocol().equals(OPCUA)) {
                for (OpcUAServer opcUaserver : datasource.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().getOpcuaServers()) {
                    // An OPC UA server matches on URL, security policy, security mode and identity
                    // type; when several match, findAny takes any one.
                    OpcUAServer opc = ds.getOpcuaServers().stream().filter(k -> k.getUrl().equals(opcUaserver.getUrl())
                            && k.getSecurityPolicy().equals(opcUaserver.getSecurityPolicy()) && k.getSecurityMode().equals(opcUaserver.getSecurityMode())
                            && k.getUserIdentityType().equals(opcUaserver.getUserIdentityType())).findAny().orElse(null);
                    // The match is expected to exist for every local server.
                    opcUaserver.setId(opc.getId());

                }
            }
            if (datasource.getDataSourceValidationObject().getCommunicationProtocol().equals(OPCDA)) {
                for (OpcClassicServer opcDaserver : datasource.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().getOpcClassicServers()) {
                    // OPC DA servers match on URL alone.
                    OpcClassicServer opcClassicServer = ds.getOpcClassicServers().stream().filter(k -> k.getUrl().equals(opcDaserver.getUrl())).findAny().orElse(null);
                    opcDaserver.setId(opcClassicServer.getId());
                }
            }

            if (datasource.getDataSourceValidationObject().getCommunicationProtocol().equals(MODBUSTCP) || datasource.getDataSourceValidationObject().getCommunicationProtocol().equals(MODBUSRTU)) {
                // Devices are copied as-is, while tags and channels are converted to the local DTO
                // types.
                datasource.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().setModbusDevices(ds.getModbusDevices());
                datasource.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().setModbusTags(getModbusTags(ds));
            }
            if (datasource.getDataSourceValidationObject().getCommunicationProtocol().equals(MODBUSTCP)) {
                datasource.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().setModbusTCPChannels(getModBusTcpChanneList(ds));
            }
            if (datasource.getDataSourceValidationObject().getCommunicationProtocol().equals(MODBUSRTU)) {
                datasource.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().setModbusRTUChannels(getModbusRTUChannels(ds));
            }
            // Copied even when the protocol is none of those above.
            datasource.getDataSourceValidationObject().getPubsubBridgeDataSourceObject().setTagMappings(ds.getTagMappings());
        }
        return datasource;
    }

    /**
     * Converts the bridge's tags, turning the numeric address and quantity into strings.
     */
    private List<ModbusTag> getModbusTags(DataSources ds){
        List<ModbusTag> modbustags = new ArrayList<ModbusTag>();
        ds.getModbusTags().forEach(k->{
            ModbusTag modbusTag = new ModbusTag();
            modbusTag.setModbusDeviceId(k.getModbusDeviceId());
            modbusTag.setAddress(String.valueOf(k.getAddress()));
            modbusTag.setDataType(k.getDataType());
            modbusTag.setId(k.getId());
            modbusTag.setFunction(k.getFunction());
            modbusTag.setQuantity(String.valueOf(k.getQuantity()));
            modbusTag.setName(k.getName());
            modbusTag.setAccessLevel(k.getAccessLevel());
            modbustags.add(modbusTag);
        });
        return modbustags;
    }

    /**
     * Converts the bridge's TCP channels, turning the port into a string.
     */
    private List<ModbusTcpChannels> getModBusTcpChanneList(DataSources ds) {
        List<ModbusTcpChannels> modbusTCPChannels = new ArrayList<ModbusTcpChannels>();
        for(ModbusTCPChannels tcpChannel: ds.getModbusTCPChannels()) {
            ModbusTcpChannels channel = new ModbusTcpChannels();
            channel.setName(tcpChannel.getName());
            channel.setId(tcpChannel.getId());
            channel.setPort(String.valueOf(tcpChannel.getPort()));
            channel.setIpAddress(tcpChannel.getIpAddress());
            modbusTCPChannels.add(channel);
        }
        return modbusTCPChannels;
    }

    /**
     * Converts the bridge's RTU channels, turning the port, data bits, stop bits and baud rate
     * into strings; parity and RTS control are copied as they are.
     */
    private static List<ModbusRTUChannels> getModbusRTUChannels(DataSources ds) {
        List<ModbusRTUChannels> modbusRTUChannelsList = new ArrayList<ModbusRTUChannels>();
        for(com.galrivio.ut.pubsub.dto.ModbusRTUChannels rtuChannels: ds.getModbusRTUChannels()) {
            ModbusRTUChannels modbusRTUChannels = new ModbusRTUChannels();
            modbusRTUChannels.setName(rtuChannels.getName());
            modbusRTUChannels.setId(rtuChannels.getId());
            modbusRTUChannels.setPort(String.valueOf(rtuChannels.getPort()));
            modbusRTUChannels.setDataBits(String.valueOf(rtuChannels.getDataBits()));
            modbusRTUChannels.setStopBits(String.valueOf(rtuChannels.getStopBits()));
            modbusRTUChannels.setParity(rtuChannels.getParity());
            modbusRTUChannels.setBaudRate(String.valueOf(rtuChannels.getBaudRate()));
            modbusRTUChannels.setRtsControl(rtuChannels.getRtsControl());
            modbusRTUChannelsList.add(modbusRTUChannels);
        }
        return modbusRTUChannelsList;
    }

    /**
     * Joins the names with ", ": ["a","b"] gives "a, b", and an empty list gives "".
     */
    @Override
    public String removeBracket(List<String> dsNames) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String item : dsNames) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(item);
        }

        return stringBuilder.toString();
    }

    /**
     * Compares the cached protocol with the incoming one, ignoring case; the name must already be
     * cached, which the validation in updateDataSource ensures.
     */
    private boolean isProtocolChange(DataSourceDTO datasource) {
        if(!cacheManager.getDataSourceCache().get(datasource.getDataSourceValidationObject().getName()).getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase(
                datasource.getDataSourceValidationObject().getCommunicationProtocol())) {
            return true;
        }
        return false;
    }

    //Create bucketName:{dataSource1: [ fields... ],datasource2:[field...]}
    private Map<String, Map<String, List<String>>> getMeasurementsBasedOnBucket(DataSourceDTO datasource) {
        // Every data key is listed, MONITOR ones included. A source "Press" with fields [t, p] and
        // no bucket gives {"Historian": {"Press": [t, p]}}.
        Map<String, Map<String, List<String>>> bucketMap = new HashMap<>();
        Map<String, List<String>> dataSourceMap = new HashMap<>();
        List<String> fields = new ArrayList<>();
        for (PersistFieldDTO field : datasource.getPersistDataKeyObject().getDataKey()) {
            fields.add(field.getFieldName());
        }
        dataSourceMap.put(datasource.getDataSourceValidationObject().getName(), fields);
        bucketMap.put(StringUtils.hasText(datasource.getDataSourceValidationObject().getBucketName())?
                        datasource.getDataSourceValidationObject().getBucketName() :
                bucket,dataSourceMap);
        return bucketMap;
    }
}
