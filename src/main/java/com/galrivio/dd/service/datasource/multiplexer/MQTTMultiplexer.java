/*
 * Keeps MQTT data sources in two shared stores: the per-topic name sets held by the MQTT client
 * cache service, and the name-keyed data and data-source caches of the cache manager. At startup,
 * init walks every stored configuration, registers each MQTT source under its topic and seeds its
 * cached data with the configured body JSON. createNewDatasource registers a single source the
 * same way, but reuses data already cached under its name. getData reads the cached string back by
 * name and returns it as JSON, converted XML, a number or raw text, so every method must use the
 * same source name as the key.
 */
package com.galrivio.dd.service.datasource.multiplexer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.dao.entity.datasource.DataSourceConfigurationEntity;
import com.galrivio.dd.dao.repository.DataSourceConfigurationRepository;
import com.galrivio.dd.dto.datasource.BodyDTO;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.datasource.DataSourceValidationDTO;
import com.galrivio.dd.mqtt.service.DDMqttClientCacheService;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * Singleton class for processing data for a given MQTT Topic
 */
@Service
public class MQTTMultiplexer implements IMQTTMultiplexer {
  /**
   * Name-keyed stores: getDataCache holds a payload string per data source name, and
   * getDataSourceCache holds the reduced DTO built in createNewDatasource.
   */
  @Autowired DDCacheManager cacheManager;
  @Autowired DataSourceConfigurationRepository dataSourceConfigurationRepository;
  /**
   * Supplies the topic-to-names map; each topic maps to a set, so a name registered twice under
   * one topic is kept once.
   */
  @Autowired DDMqttClientCacheService clientCacheService;

  private static final Logger LOG = LoggerFactory.getLogger(MQTTMultiplexer.class);

  /**
   * Runs once after injection, so sources saved earlier are registered and have seeded data before
   * the bean serves calls.
   */
  @PostConstruct
  private void init() {
    // First fetch the topics for existing datasources, to initialize the mqtt client service
    Iterator<DataSourceConfigurationEntity> dataSourceDTOS = dataSourceConfigurationRepository.findAll().iterator();
    LOG.debug("Datasources Retrieved from DB.");
    while (dataSourceDTOS.hasNext()) {
      DataSourceConfigurationEntity dataSourceConfigurationEntity = dataSourceDTOS.next();
      try {
        ObjectMapper mapper = new ObjectMapper();
        // The stored configuration is a JSON string; only its dataSourceValidationObject member is
        // used, and entries without it are skipped instead of failing the loop.
        JsonNode node = mapper.readTree(dataSourceConfigurationEntity.getConfiguration()).get("dataSourceValidationObject");
        if (node == null) {
          continue;
        }
        // Serializing the node and reading it again maps it onto the DTO; a parse failure here
        // lands in the catch below and affects only this entry.
        DataSourceValidationDTO dataSourceValidationDTO = mapper.readValue(node.toString(), DataSourceValidationDTO.class);
        LOG.debug("Json Node Created for Datasource Validation Object");
        //if mqtt, add to mqtt cache
        if (dataSourceValidationDTO.getCommunicationProtocol().equalsIgnoreCase("MQTT")) {
          LOG.debug("Datasource is MQTT");
          // Appends the name to the set of an existing topic or starts a one-element set, e.g.
          // sources a and b on topic t give t -> {a, b}.
          if (clientCacheService.getTopicToDataSourcesMap().containsKey(dataSourceValidationDTO.getMqttTopic())) {
            clientCacheService.getTopicToDataSourcesMap().get(dataSourceValidationDTO.getMqttTopic()).add(dataSourceValidationDTO.getName());
          } else {
            Set<String> inputList = new HashSet<>();
            inputList.add(dataSourceValidationDTO.getName());
            clientCacheService.getTopicToDataSourcesMap().put(dataSourceValidationDTO.getMqttTopic(), inputList);
          }
          LOG.debug("Mqtt Client Created");
          
          DataSourceDTO dataSourceDTO = new DataSourceDTO();
          dataSourceDTO.setDataSourceValidationObject(dataSourceValidationDTO);
          dataSourceDTO.setIsPersistEnabled(true);

          // Seeds the data cache with the configured body JSON, so getData returns that body until
          // the entry is replaced; an existing entry under the same name is overwritten.
          cacheManager.getDataCache().put(dataSourceValidationDTO.getName(), dataSourceValidationDTO.getBodyObject().getValidJson());
          LOG.info("MQTT Datasource {} created successfully", dataSourceValidationDTO.getName());
        }

      } catch (JSONException | IOException ex) {
        // Failures are logged per entry, so one unreadable configuration does not stop the rest
        // from loading.
        LOG.error("Exception Parsing Data Source Config {}", ex.getMessage(), ex);
      }
    }
  }

  @Override
  public boolean createNewDatasource(DataSourceValidationDTO source) {
    // Starts from the configured body, which must parse as a JSON object; otherwise JSONException
    // reaches the caller before anything is cached.
    JSONObject response = new JSONObject(source.getBodyObject().getValidJson());
    //in case of persistence, check if cache entry for datasource exists already
    if (cacheManager.getDataCache().get(source.getName()) != null){
      LOG.debug("Datasource Data for {} exists.", source.getName());
      response = new JSONObject(cacheManager.getDataCache().get(source.getName()));
    }
    // Builds a reduced DTO that carries only name, url, topic and body; the other fields of the
    // incoming object are not copied.
    DataSourceDTO dataSourceDTO = new DataSourceDTO();
    dataSourceDTO.setDataSourceValidationObject(new DataSourceValidationDTO());
    BodyDTO bodyDTO = new BodyDTO();
    bodyDTO.setValidJson(response.toString());
    dataSourceDTO.getDataSourceValidationObject().setBodyObject(bodyDTO);
    dataSourceDTO.getDataSourceValidationObject().setName(source.getName());
    dataSourceDTO.getDataSourceValidationObject().setUrl(source.getUrl());
    dataSourceDTO.getDataSourceValidationObject().setMqttTopic(source.getMqttTopic());
    dataSourceDTO.setSampleDataResponse(response.toString());
    // Both caches are written before topic registration, so they stay filled even when
    // registration fails and false is returned.
    cacheManager.getDataSourceCache().put(source.getName(), dataSourceDTO);
    cacheManager.getDataCache().put(source.getName(), response.toString());
    LOG.debug("DataSourceCache and DataCache Initialized for {} ", source.getName());
    try {
        // Same topic registration as in init: add to the existing set or create a new one.
        if (clientCacheService.getTopicToDataSourcesMap().containsKey(dataSourceDTO.getDataSourceValidationObject().getMqttTopic())) {
            clientCacheService.getTopicToDataSourcesMap().get(dataSourceDTO.getDataSourceValidationObject().getMqttTopic()).add(dataSourceDTO.getDataSourceValidationObject().getName());
          } else {
            Set<String> inputList = new HashSet<>();
            inputList.add(dataSourceDTO.getDataSourceValidationObject().getName());
            clientCacheService.getTopicToDataSourcesMap().put(dataSourceDTO.getDataSourceValidationObject().getMqttTopic(), inputList);
          }
          return true;
    }catch (Exception ex) {
        LOG.error("Error Creating Datasource: {}", ex.getMessage(), ex);
        return false; 
    }
  }

  /**
   * Get data from cache
   * 
   * @param datasource
   * @throws DDDataSourceException
   */
  @Override
  public ResponseEntity<String> getData(DataSourceDTO datasource) throws DDDataSourceException {
    ResponseEntity<String> response = null;
    // A missing or empty cached string yields 400 with the body No Data, before any parsing is
    // tried.
    if (cacheManager.getDataCache().get(datasource.getDataSourceValidationObject().getName())==null 
      || cacheManager.getDataCache().get(datasource.getDataSourceValidationObject().getName()).isEmpty()){
      LOG.debug("No data exists in cache for {}", datasource.getDataSourceValidationObject().getName());
      response = new ResponseEntity<>("No Data", new HttpHeaders(), HttpStatus.BAD_REQUEST);
      return response;
    }
    else {
      try {
        LOG.debug("Data exists in cache for {}",datasource.getDataSourceValidationObject().getName());
        String resp = cacheManager.getDataCache().get(datasource.getDataSourceValidationObject().getName());
        // Missing and empty values were already handled above, so only the literal text null (any
        // case) is replaced here, and it is returned as an empty object.
        if (resp == null || resp.isEmpty() || resp.equalsIgnoreCase("null")) resp = "{}";
        try{
          // Formats are tried in order: object, array, XML, integer, float, then raw text, and the
          // first that parses decides the 200 response. Re-serializing compacts JSON, e.g. { "a" :
          // 1 } becomes {"a":1}.
          JSONObject jsonObj = new JSONObject(resp);
          return new ResponseEntity<>(jsonObj.toString(), new HttpHeaders(), HttpStatus.OK);
        }
        catch (JSONException je){
          try{
            JSONArray jsonArray = new JSONArray(resp);
            return new ResponseEntity<>(jsonArray.toString(), new HttpHeaders(), HttpStatus.OK);
          }catch (JSONException ex){
            
          try{
            //Checking if it is a valid xml
            if (resp.contains("<") && resp.contains(">") && resp.indexOf("<") < resp.indexOf(">")){
            resp = XML.toJSONObject(resp).toString();
            return new ResponseEntity<>(resp, new HttpHeaders(), HttpStatus.OK);
            }
          } catch (Exception e){
            LOG.info("Not a valid json nor a valid xml: {}", resp);
          }
          try{
            // Whole numbers come back in plain decimal form, e.g. 042 becomes 42.
            Integer integer = Integer.parseInt(resp);
              return response = new ResponseEntity<String>(integer.toString(), new HttpHeaders(), HttpStatus.OK);
          }
          catch (Exception e1){
            try{
              // Decimals are reformatted by Float, e.g. 1.50 becomes 1.5 and 1e3 becomes 1000.0.
              Float value = Float.parseFloat(resp);
              return response = new ResponseEntity<String>(value.toString(), new HttpHeaders(), HttpStatus.OK);
              }
              catch (Exception e2){
                try{
                  String value = resp;
                  if (value != null && value.length() >= 2 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') 
                  {
                      value = value.substring(1, value.length() - 1);
                  }
                  // Any other text is returned as stored, with status 200.
                  return response = new ResponseEntity<String>(resp, new HttpHeaders(), HttpStatus.OK);
                  }
                  catch (Exception e3){
                    return response = new ResponseEntity<>(new JSONObject().put("value", resp).toString(), new HttpHeaders(), HttpStatus.OK);
                  }
              }
          }
          }
        }
      }catch (JSONException ex) {
        throw new DDDataSourceException("Unexpected error. {} " + ex.getMessage());
      } catch (NullPointerException ex) {
        LOG.info("DataSource Data is null.");
        return response;
      }
    }
  }
}
