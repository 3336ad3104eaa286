/*
 * Holds two shared, mutable lookup tables for the MQTT code: live client objects keyed by data
 * source name, and a map from each topic to the names of the data sources it feeds. Both tables
 * are created empty after construction. Getters return the live references, so callers read and
 * change the contents directly.
 */
package com.galrivio.dd.mqtt.service;

import com.galrivio.bip.components.mqtt.client.object.MqttClientObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Service;

@Service
public class DDMqttClientCacheService {

    private Map<String, MqttClientObject>  mqttObjectCache;

    private Map<String,Set<String>> topicToDataSourcesMap;
    @PostConstruct
    private void init() {
        mqttObjectCache = new ConcurrentHashMap<>();
        topicToDataSourcesMap = new HashMap<>();
    }

    public Map<String, MqttClientObject> getMqttObjectCache() {
        return mqttObjectCache;
    }

    public Map<String, Set<String>> getTopicToDataSourcesMap() {
        return topicToDataSourcesMap;
    }

    public void setTopicToDataSourceMap(Map<String,Set<String>> topicToDataSourcesMap) {
        this.topicToDataSourcesMap = topicToDataSourcesMap;
    }
}
