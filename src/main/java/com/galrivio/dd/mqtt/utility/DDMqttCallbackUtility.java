/*
 * Builds one Paho MqttCallback per data source, and the callback keeps that DataSourceDTO. When
 * the connection is lost, the callback marks the source's health as errored and starts a
 * DDMqttReconnectUtility thread. When a message with a non-empty payload arrives, it looks up the
 * topic's data sources in the shared topic map, stores the payload text for each source that is
 * still known, and pushes the payload to that source's listener. DDMqttUtility calls
 * createCallback while it builds a client, and this class reaches back to DDMqttUtility lazily.
 */
package com.galrivio.dd.mqtt.utility;

import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.mqtt.listener.DDMqttListener;
import com.galrivio.dd.mqtt.service.DDMqttClientCacheService;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;
import com.galrivio.dd.service.datasource.multiplexer.IDataCollectionManager;
import com.galrivio.dd.util.DDHealthStatusUtils;

import java.util.Objects;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class DDMqttCallbackUtility {

    /**
     * clientCacheService and mqttClientCacheService both hold the same injected service type; only
     * clientCacheService is read in this class.
     */
    @Autowired
    DDMqttClientCacheService clientCacheService;

    @Autowired
    DDCacheManager cacheManager;

    @Autowired
    DDMqttClientCacheService mqttClientCacheService;

    @Lazy
    @Autowired
    DDHealthStatusUtils healthStatusUtils;

    @Lazy
    @Autowired
    DDMqttUtility ddMqttUtility;

    @Lazy
    @Autowired
    IDataCollectionManager dataCollectionManager;

    public static final Logger LOG = LoggerFactory.getLogger(DDMqttCallbackUtility.class);

    public MqttCallback createCallback(DataSourceDTO dataSourceDTO) {
        return new MqttCallback() {
            @Override
            public void connectionLost(Throwable throwable) {
                healthStatusUtils.updateHealthStatusForMqttConnectionError(dataSourceDTO.getDataSourceValidationObject().getName());
                LOG.error("Mqtt Connection Lost.");
                // Every connection loss builds and starts a separate reconnect thread for this
                // data source.
                DDMqttReconnectUtility ddmqttReconnectUtility = new DDMqttReconnectUtility(dataSourceDTO,ddMqttUtility, clientCacheService, healthStatusUtils, dataCollectionManager);
                ddmqttReconnectUtility.reconnect();
            }

            @Override
            public void messageArrived(String topic, MqttMessage mqttMessage) {
                if(mqttMessage.getPayload().length > 0){
                    Set<String> datasources = clientCacheService.getTopicToDataSourcesMap().get(topic);
                    for(String datasource:datasources) {
                        // A name from the topic map gets the message only while it is still
                        // present in the data source cache.
                        if (Objects.nonNull(clientCacheService.getTopicToDataSourcesMap()) && Objects.nonNull(datasource) && cacheManager.getDataSourceCache().containsKey(datasource)) {
                            LOG.debug("Message {} ", mqttMessage);
                            // The payload is decoded with the platform default charset and
                            // replaces the previous value stored for this source.
                            cacheManager.getDataCache().put(datasource, new String(mqttMessage.getPayload()));
                            if (cacheManager.getDataListenerCache().containsKey(datasource)) {
                                // The cast expects the listener stored for this source to be a
                                // DDMqttListener; any other type throws ClassCastException out of
                                // messageArrived.
                                DDMqttListener listener = (DDMqttListener) cacheManager.getDataListenerCache().get(datasource);
                                listener.setLastSuccessfulResponse(new String(mqttMessage.getPayload()));
                                listener.accessData();
                            }
                        }
                    }
                }

            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

            }
        };
    }

}
