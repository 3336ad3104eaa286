package com.galrivio.dd.service.datasource.multiplexer;

import com.galrivio.ap.components.connection.utils.IPoller;
import com.galrivio.bip.components.mqtt.client.object.MqttClientObject;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.mediaserver.MediaServerDTO;
import com.galrivio.dd.mqtt.listener.DDMqttListener;
import com.galrivio.dd.mqtt.listener.IListener;
import com.galrivio.dd.mqtt.service.DDMqttClientCacheService;
import com.galrivio.dd.mqtt.utility.DDMqttUtility;
import com.galrivio.dd.ruleengine.notification.CreateEvents;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;
import com.galrivio.dd.service.mediaserver.IDDMediaServerConfigurationService;
import com.galrivio.dd.util.DDHealthStatusUtils;
import com.galrivio.dd.util.DDMediaServerPoller;
import com.galrivio.dd.util.DDRestPoller2;
import com.galrivio.dd.util.DataPersistanceListener;
import com.galrivio.dd.util.TransformFunctionUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Creates and manages the pollers and listeners that collect data from data
 * sources and media servers. A Poller is started when the data is pulled by the
 * client and a Listener when the data is pushed by the server.
 * 
 */

@Component
public class DataCollectionManager implements IDataCollectionManager {

  @Autowired
  @Lazy
  private IRESTMultiplexer restMultiplexer;

  @Autowired
  private IMQTTMultiplexer mqttMultiplexer;

  @Autowired
  private IHTTPSServerMultiplexer serverMultiplexer;

  @Autowired
  private DDCacheManager cacheManager;

  @Autowired
  private BeanFactory beanFactory;

  @Autowired
  private DDMqttClientCacheService clientCacheService;

  @Autowired
  private DDMqttUtility mqttUtility;

  @Autowired
  private TransformFunctionUtils transformFunctionUtils;

  @Autowired
  @Lazy
  private DDHealthStatusUtils healthStatusUtils;

  @Autowired
  @Lazy
  private IDDMediaServerConfigurationService mediaServerConfigurationService;

  @Autowired
  private CreateEvents createEvent;
  
  @Autowired
  private ITCPIPSocketServerMultiplexer tcpMultiplexer;

  /**
   * A cached pool starts a new thread whenever none is idle, so each running poller holds its own
   * thread. The cast holds because newCachedThreadPool returns a ThreadPoolExecutor.
   */
  private ThreadPoolExecutor executor =
      (ThreadPoolExecutor) Executors.newCachedThreadPool();

  /**
   * Case labels must be compile-time constants, which is why these are static final Strings.
   */
  private static final String MQTT = "MQTT";
  private static final String HTTPSERVER = "HTTP-SERVER";
  private static final String OPCUA = "OPCUA";
  private static final String OPCDA = "OPCDA";
  private static final String MODBUSTCP = "MODBUSTCP";
  private static final String MODBUSRTU = "MODBUSRTU";
  private static final String TCPIPSERVER = "TCPIP-SERVER";
  private static final String FLEXISERVER = "FLEXI-SERVER";

  public static final Logger LOG =
      LoggerFactory.getLogger(DataCollectionManager.class);


  /**
   * Creates a Poller or Listener for the given datasource based on its
   * communication protocol, stores it in the {@link DDCacheManager} and starts
   * polling or listening.
   * 
   */

  @Override
  public void createDataCollector(DataSourceDTO datasource) {

    IListener dataListener = null;
    String datasourceName =
        datasource.getDataSourceValidationObject().getName();
    IPoller dataPoller = null;

    // A String switch matches with equals, so the protocol must have exactly the constant's case,
    // and a null protocol throws NullPointerException. Any protocol without a case creates and
    // caches nothing.
    switch (datasource.getDataSourceValidationObject()
        .getCommunicationProtocol()) {

      case TCPIPSERVER :
        dataListener = new DDTcpListener(tcpMultiplexer, transformFunctionUtils, healthStatusUtils,
            datasource, createEvent);
        cacheManager.getDataCache().put(datasourceName,
            datasource.getSampleDataResponse());
        setListenerPropertyChangeListener(datasource, dataListener);
        dataListener.startListening();
        cacheManager.getDataListenerCache().put(datasourceName, dataListener);
        break;
        
      case FLEXISERVER:
        dataListener = new DDTcpListener(tcpMultiplexer, transformFunctionUtils, healthStatusUtils,
            datasource, createEvent);
        cacheManager.getDataCache().put(datasourceName,
            datasource.getSampleDataResponse());
        setListenerPropertyChangeListener(datasource, dataListener);
        dataListener.startListening();
        cacheManager.getDataListenerCache().put(datasourceName, dataListener);
        break;
        
      case "HTTP" :
        dataPoller = new DDRestPoller2(restMultiplexer, transformFunctionUtils,
            healthStatusUtils, datasource, createEvent);
        // The poller is cached before it starts, so stop and pause calls can find it right away.
        cacheManager.getDataPollerCache().put(datasourceName, dataPoller);
        setPollerPropertyChangeListener(datasource, dataPoller);
        // The executor runs the poller's task; startPolling is still called after submitting it.
        executor.submit(dataPoller);
        dataPoller.startPolling();
        break;
      
      case HTTPSERVER :
        dataListener = new DDRestListener(serverMultiplexer,
            transformFunctionUtils, healthStatusUtils, datasource, createEvent);
        cacheManager.getDataCache().put(datasourceName,
            datasource.getSampleDataResponse());
        setListenerPropertyChangeListener(datasource, dataListener);
        dataListener.startListening();
        cacheManager.getDataListenerCache().put(datasourceName, dataListener);
        break;

      case MQTT :
        setDataIntoCollectorForMqttListener(dataListener, datasource,
            datasourceName);
        break;

      case OPCUA :
        setDataIntoCollectorForMqttListener(dataListener, datasource,
            datasourceName);
        break;
      
      case OPCDA :
        setDataIntoCollectorForMqttListener(dataListener, datasource,
            datasourceName);
        break;

      case MODBUSRTU :
        setDataIntoCollectorForMqttListener(dataListener, datasource,
            datasourceName);
        break;
      
      case MODBUSTCP :
        setDataIntoCollectorForMqttListener(dataListener, datasource,
            datasourceName);
        break;

      default :
    }
  }

  private void setDataIntoCollectorForMqttListener(IListener dataListener,
      DataSourceDTO datasource, String datasourceName) {
    // Reassigning the parameter does not update the caller's variable, which stays null; the
    // listener is reachable only through the listener cache.
    dataListener = new DDMqttListener(mqttMultiplexer, transformFunctionUtils, healthStatusUtils,
        datasource, createEvent);
    // The sample response seeds the data cache, so reads get a value before the first message
    // arrives.
    cacheManager.getDataCache().put(datasourceName,
        datasource.getSampleDataResponse());
    // OPC and MODBUS datasources are keyed by their name instead of a topic
    if (isOpcModBusProtocol(datasource)) {
      if (clientCacheService.getTopicToDataSourcesMap()
          .containsKey(datasourceName)) {
        clientCacheService.getTopicToDataSourcesMap().get(datasourceName)
            .add(datasourceName);
      } else {
        Set<String> inputList = new HashSet<>();
        inputList.add(datasourceName);
        clientCacheService.getTopicToDataSourcesMap().put(datasourceName,
            inputList);
      }
    } else {
      if (clientCacheService.getTopicToDataSourcesMap()
          .containsKey(datasource.getDataSourceValidationObject()
              .getMqttTopic())) {
        clientCacheService.getTopicToDataSourcesMap()
            .get(datasource.getDataSourceValidationObject().getMqttTopic())
            .add(datasourceName);
      } else {
        Set<String> inputList = new HashSet<>();
        inputList.add(datasourceName);
        clientCacheService.getTopicToDataSourcesMap().put(
            datasource.getDataSourceValidationObject().getMqttTopic(),
            inputList);
      }
    }
    // The change listener is attached before listening starts, so no value arriving at startup is
    // missed.
    setListenerPropertyChangeListener(datasource, dataListener);
    dataListener.startListening();
    cacheManager.getDataListenerCache().put(datasourceName, dataListener);
  }


  /**
   * If the {@link DataSourceDTO} allows the data to be persisted, sets a
   * {@link DataPersistanceListener} on the Poller.
   *
   * If not, adds a listener that puts the new value into the data cache of
   * {@link DDCacheManager}.
   * 
   * @param dataSourceDTO
   * @param collector
   */
  private void setPollerPropertyChangeListener(DataSourceDTO dataSourceDTO,
      IPoller collector) {

    if (dataSourceDTO.getIsPersistEnabled()) {
      // The datasource name and persist key are passed to getBean as arguments for building the
      // listener bean.
      collector.addPropertyChangeListener(
          beanFactory.getBean(DataPersistanceListener.class,
              dataSourceDTO.getDataSourceValidationObject().getName(),
              dataSourceDTO.getPersistDataKeyObject()));
    } else {
      // Each change overwrites the cached value for this datasource. A new value that is not a
      // String throws ClassCastException.
      collector.addPropertyChangeListener(event -> cacheManager.getDataCache()
          .put(dataSourceDTO.getDataSourceValidationObject().getName(),
              (String) event.getNewValue()));
    }
  }

  /**
   * Same as the Poller variant, for a Listener.
   * 
   * @param dataSourceDTO
   * @param collector
   */
  private void setListenerPropertyChangeListener(DataSourceDTO dataSourceDTO,
      IListener collector) {

    if (dataSourceDTO.getIsPersistEnabled()) {
      collector.addPropertyChangeListener(
          beanFactory.getBean(DataPersistanceListener.class,
              dataSourceDTO.getDataSourceValidationObject().getName(),
              dataSourceDTO.getPersistDataKeyObject()));
    } else {
      collector.addPropertyChangeListener(event -> cacheManager.getDataCache()
          .put(dataSourceDTO.getDataSourceValidationObject().getName(),
              (String) event.getNewValue()));
    }

  }

  /**
   * Adds the DataCollector to the executor service and starts polling for the
   * added DataCollector and puts the DataCollector in Cache Manager using the
   * given datasourceName as identifier.
   * 
   */
  @Override
  public void addDataCollector(String datasourceName, IPoller dataCollector) {
    cacheManager.getDataPollerCache().put(datasourceName, dataCollector);
    executor.submit(dataCollector);
    dataCollector.startPolling();

  }

  /**
   * Gets all the DataCollectors from the Cache Manager and starts polling for
   * all the DataCollectors.
   * 
   */
  @Override
  public void startAll() {
    // Only pollers are affected; listeners and media server pollers are left as they are.
    cacheManager.getDataPollerCache().values().forEach(IPoller::startPolling);
  }

  /**
   * Gets all the DataCollectors from the Cache Manager and stops polling for
   * all the DataCollectors.
   * 
   */
  @Override
  public void stopAll() {
    cacheManager.getDataPollerCache().values().forEach(IPoller::stopPolling);
  }

  /**
   * Gets all the DataCollectors from the Cache Manager and pauses polling for
   * all the DataCollectors.
   * 
   */
  @Override
  public void pauseAll() {
    cacheManager.getDataPollerCache().values().forEach(IPoller::pausePolling);
  }

  /**
   * Gets all the DataCollectors from the Cache Manager and resumes polling for
   * all the DataCollectors.
   * 
   */
  @Override
  public void resumeAll() {
    cacheManager.getDataPollerCache().values().forEach(IPoller::resumePolling);
  }


  /**
   * Gets the given DataCollector from the Cache Manager and stops polling or
   * listening based on the DataCollector.
   * 
   */
  @Override
  public void stopDataCollector(String datasourceName) {

    // The datasource must still be in the data source cache, or this throws NullPointerException.
    // OPC and MODBUS protocols match ignoring case, the others only in exact case. This test must
    // stay in step with the one in removeDataCollector.
    if (isOpcModBusProtocol(cacheManager.getDataSourceCache().get(datasourceName))
        || cacheManager.getDataSourceCache().get(datasourceName)
            .getDataSourceValidationObject().getCommunicationProtocol().equals((MQTT))
        || cacheManager.getDataSourceCache().get(datasourceName)
            .getDataSourceValidationObject().getCommunicationProtocol().equals((HTTPSERVER))
        || cacheManager.getDataSourceCache().get(datasourceName)
            .getDataSourceValidationObject().getCommunicationProtocol().equals((TCPIPSERVER))
        || cacheManager.getDataSourceCache().get(datasourceName)
            .getDataSourceValidationObject().getCommunicationProtocol().equals((FLEXISERVER))) {
      if (cacheManager.getDataListenerCache().get(datasourceName) != null) {
        cacheManager.getDataListenerCache().get(datasourceName)
            .stopListening();
      }
      removeDataCollector(datasourceName);
    } else {
      // Throws NullPointerException if no poller is cached under this name.
      cacheManager.getDataPollerCache().get(datasourceName).stopPolling();
      removeDataCollector(datasourceName);
    }
  }

  /**
   * Gets the given DataCollector from the Cache Manager and starts polling for
   * the dataCollector.
   * 
   */
  @Override
  public void startDataCollector(String datasourceName) {
    // Throws NullPointerException for a name with no poller, including every listener-based
    // datasource.
    cacheManager.getDataPollerCache().get(datasourceName).startPolling();
  }

  /**
   * Gets the given DataCollector from the Cache Manager and pauses polling for
   * the dataCollector.
   * 
   */
  @Override
  public void pauseDataCollector(String datasourceName) {
    cacheManager.getDataPollerCache().get(datasourceName).pausePolling();
  }

  /**
   * Gets the given DataCollector from the Cache Manager and resumes polling for
   * the dataCollector.
   * 
   */
  @Override
  public void resumeDataCollector(String datasourceName) {
    cacheManager.getDataPollerCache().get(datasourceName).resumePolling();
  }

  /**
   * Gets the given DataCollector from the Cache Manager and removes the data
   * collector based on the DataCollector.
   * 
   */
  private void removeDataCollector(String datasourceName) {

    // Reads the data source cache again, so the entry must still exist when this runs.
    if (isOpcModBusProtocol(cacheManager.getDataSourceCache().get(datasourceName))
        || cacheManager.getDataSourceCache().get(datasourceName)
            .getDataSourceValidationObject().getCommunicationProtocol().equals((MQTT))
        || cacheManager.getDataSourceCache().get(datasourceName)
            .getDataSourceValidationObject().getCommunicationProtocol().equals((HTTPSERVER))
        || cacheManager.getDataSourceCache().get(datasourceName)
            .getDataSourceValidationObject().getCommunicationProtocol().equals((TCPIPSERVER))
        || cacheManager.getDataSourceCache().get(datasourceName)
            .getDataSourceValidationObject().getCommunicationProtocol().equals((FLEXISERVER))) {
      cacheManager.getDataListenerCache().remove(datasourceName);
    } else {
      cacheManager.getDataPollerCache().remove(datasourceName);
    }
  }

  public ThreadPoolExecutor getExecutor() {
    return executor;
  }

  /**
   * Only later submissions use the new executor; pollers already submitted keep running on the old
   * one.
   */
  public void setExecutor(ThreadPoolExecutor executor) {
    this.executor = executor;
  }


  @Override
  public void updateDataCollector(DataSourceDTO datasource) {

    // deletes old collector if exists
    if (cacheManager.getDataListenerCache()
        .get(datasource.getDataSourceValidationObject().getName()) != null) {
      cacheManager.getDataListenerCache()
          .get(datasource.getDataSourceValidationObject().getName())
          .stopListening();
      cacheManager.getDataListenerCache()
          .remove(datasource.getDataSourceValidationObject().getName());
    }

    if (cacheManager.getDataPollerCache()
        .get(datasource.getDataSourceValidationObject().getName()) != null) {
      cacheManager.getDataPollerCache()
          .get(datasource.getDataSourceValidationObject().getName())
          .stopPolling();
      cacheManager.getDataPollerCache()
          .remove(datasource.getDataSourceValidationObject().getName());
    }

    // Creates and store in cache new collector from Datasource
    String http = "HTTP";
    // Protocols are compared ignoring case here, but createDataCollector matches case exactly. A
    // protocol not listed below ends with the old collector removed and nothing new created.
    if (datasource.getDataSourceValidationObject().getCommunicationProtocol()
        .equalsIgnoreCase(MQTT) || isOpcModBusProtocol(datasource)) {
      MqttClientObject clientObject =
          clientCacheService.getMqttObjectCache().get(
              datasource.getDataSourceValidationObject().getName());
      try {
        if (clientObject != null) {
          // If disconnect throws, close is skipped, but the client is still dropped from the cache
          // below.
          clientObject.getMqttClient().disconnect();
          clientObject.getMqttClient().close();
        }
      } catch (MqttException e) {
        LOG.error("Error disconnecting mqtt datasource.");
      }
      clientCacheService.getMqttObjectCache()
          .remove(datasource.getDataSourceValidationObject().getName());
      // The collector is created only after a new MQTT client has been created successfully; on
      // failure the datasource is left with no collector.
      if (mqttUtility.createMqttClient(datasource)) {
        createDataCollector(datasource);
      } else {
        LOG.error("Error Creating MQTT Client Object");
      }
    } else if (datasource.getDataSourceValidationObject()
        .getCommunicationProtocol().equalsIgnoreCase(http)) {
      createDataCollector(datasource);
    } else if (datasource.getDataSourceValidationObject()
        .getCommunicationProtocol().equalsIgnoreCase((HTTPSERVER))) {
      createDataCollector(datasource);
    } else if (datasource.getDataSourceValidationObject()
        .getCommunicationProtocol().equalsIgnoreCase(FLEXISERVER)
        ||
        datasource.getDataSourceValidationObject()
        .getCommunicationProtocol().equalsIgnoreCase(TCPIPSERVER)) {
      createDataCollector(datasource);
    }
  }

  /**
   * Creates a new {@link IPoller} for Media Server and adds to {@link DDCacheManager}
   * 
   * @param mediaServerDTO
   */
  @Override
  public void createDataCollector(MediaServerDTO mediaServerDTO) {
    String mediaServerName = mediaServerDTO.getName();
    IPoller msDataPoller = new DDMediaServerPoller(healthStatusUtils,
        mediaServerConfigurationService, mediaServerDTO);
    // Media server pollers are kept in their own cache, apart from datasource pollers, so startAll
    // and stopAll never reach them.
    cacheManager.getMediaServerCache().put(mediaServerName, msDataPoller);
    executor.submit(msDataPoller);
    msDataPoller.startPolling();
  }

  /**
   * Removes the older Poller from {@link DDCacheManager} and adds the new one.
   * 
   * @param mediaServerDTO
   */
  @Override
  public void updateDataCollector(MediaServerDTO mediaServerDTO) {
    // Throws NullPointerException if no poller is cached under this name. The health status entry
    // is removed by the IP address in the given DTO.
    cacheManager.getMediaServerCache().get(mediaServerDTO.getName())
    .stopPolling();
    cacheManager.getMediaServerCache().remove(mediaServerDTO.getName());
    cacheManager.getMediaServerHealthStatusCache()
        .remove(mediaServerDTO.getIpAddress());
    createDataCollector(mediaServerDTO);
  }

  /**
   * Remove/Delete Media Server Poller and associated Health status
   * 
   * @param mediaServerName
   * @param ipAddress
   */
  @Override
  public void stopDataCollector(String mediaServerName, String ipAddress) {
    try {
      // A key mapped to null passes containsKey; the resulting NullPointerException is caught and
      // logged.
      if (cacheManager.getMediaServerCache().containsKey(mediaServerName)) {
        cacheManager.getMediaServerCache().get(mediaServerName)
        .stopPolling();
        cacheManager.getMediaServerCache().remove(mediaServerName);
      }
    } catch (NullPointerException e) {
      LOG.error("Unable to delete from cache {} {}", mediaServerName,
          e.getMessage(), e);
    }
    // Runs even when no poller was cached, so the health status is always cleared.
    cacheManager.getMediaServerHealthStatusCache().remove(ipAddress);

  }

  /**
   * Check for OPC or MODBUS protocol
   * 
   * @param datasource
   * @return
   */
  private boolean isOpcModBusProtocol(DataSourceDTO datasource) {
    // Throws NullPointerException if the protocol is null. Matching ignores case.
    return datasource.getDataSourceValidationObject().getCommunicationProtocol()
        .equalsIgnoreCase(OPCUA)
        || datasource.getDataSourceValidationObject().getCommunicationProtocol()
            .equalsIgnoreCase(OPCDA)
        ||
        datasource.getDataSourceValidationObject().getCommunicationProtocol()
            .equalsIgnoreCase(MODBUSRTU)
        ||
        datasource.getDataSourceValidationObject().getCommunicationProtocol()
            .equalsIgnoreCase(MODBUSTCP);
  }


}
