/*
 * Fetches data for HTTP data sources: getData picks a request by the configured method name, sends
 * it through the injected RestOperations, and then normalises the body. JSON objects and arrays
 * pass through unchanged, while XML, numbers and plain text are converted or wrapped as JSON.
 * Every request is built from the same helpers: getURI fills {placeholders} in the configured URL
 * from the additional parameters and appends query parameters, and getRequest parses the body JSON
 * and attaches the headers from getHttpHeaders. GET and POST calls to certain OEE paths are
 * answered in-process by the optional OEE controller instead of over the network. Any failure
 * becomes a localized domain exception and, when requested, is recorded in the health status.
 */
package com.galrivio.dd.service.datasource.multiplexer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.controller.exception.DDUnknownHostException;
import com.galrivio.dd.controller.exception.DDUnknownHttpStatusCodeException;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.datasource.RequestParameterDTO;
import com.galrivio.dd.dto.datasource.RequestParameterDTOV2;
import com.galrivio.dd.oee.OEEDataController;
import com.galrivio.dd.oee.dto.OEEConfigurationDTO;
import com.galrivio.dd.ruleengine.notification.CreateEvents;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;
import com.galrivio.dd.util.DDHealthStatusUtils;
import com.galrivio.dd.util.DDLocalizationUtils;

import java.io.IOException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;
import org.springframework.web.client.UnknownHttpStatusCodeException;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Singleton class for processing data for REST API's
 */
@Service
public class RESTMultiplexer implements IRESTMultiplexer {

  /**
   * The qualified bean is used for every outgoing call.
   */
  @Autowired
  @Qualifier("ddRestTemplateOperations")
  RestOperations restTemplate;

  /**
   * Read from the configuration key oee.enabled; together with a present OEE controller it gates
   * the in-process OEE shortcuts.
   */
  @Value("${oee.enabled}")
  private boolean isOEEEnabled;

  @Autowired
  private DDLocalizationUtils localizationUtils;

  @Autowired DDCacheManager cacheManager;
  /**
   * Optional, so it is null when no OEE controller bean exists; the OEE checks test for that
   * before use.
   */
  @Autowired(required = false)
  private OEEDataController oeeDataController;
  
  @Autowired
  private DDHealthStatusUtils healthStatusUtils;

  @Autowired
  private CreateEvents createEvents;

  private static final Logger LOG = LoggerFactory.getLogger(RESTMultiplexer.class);
  /**
   * Shared mapper that getRequest uses to parse request bodies.
   */
  private final ObjectMapper mapper = new ObjectMapper();
  private static final String INPUT_FIELD = "inputField";
  private Object tempObject;

  @Override
  public ResponseEntity<String> getData(DataSourceDTO datasource, boolean updateHealthStatus, String locale)
      throws DDDataSourceException {
    ResponseEntity<String> response = null;

    try {
        // Only HTTP is handled; any other protocol skips this block, and the method returns null.
        if (datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase("HTTP")) {
          // GET is compared without trimming while the other methods are trimmed, so a method
          // string with surrounding spaces can match only POST, PUT or DELETE.
          if (datasource.getDataSourceValidationObject().getRequestMethod().equalsIgnoreCase(HttpMethod.GET.name())) {
              response = httpGetRequest(datasource);
          } 
          else if (datasource.getDataSourceValidationObject().getRequestMethod().trim().equalsIgnoreCase(HttpMethod.POST.name())) {
              response = httpPostRequest(datasource);
          } 
          else if (datasource.getDataSourceValidationObject().getRequestMethod().trim().equalsIgnoreCase(HttpMethod.PUT.name())) {
              response = httpPutRequest(datasource);
          } 
          else if (datasource.getDataSourceValidationObject().getRequestMethod().trim().equalsIgnoreCase(HttpMethod.DELETE.name())) {
            //Delete request
              response = httpDeleteRequest(datasource);
          }
          // An unrecognised method leaves response null, so this call throws and the generic
          // handler below reports unexpectedError.
          String resp = response.getBody();
          // A missing body, an empty one or the literal text null counts as {} here, which sends
          // it past the parsing branch.
          if (resp == null || resp.isEmpty() || resp.equalsIgnoreCase("null")) resp = "{}";

          // Valid JSON objects and arrays are returned exactly as received, with the upstream
          // headers and status; parsing only serves as a test.
          if (response != null && response.hasBody() && !resp.equals("{}")) {
              try{
                this.tempObject = new JSONObject(response.getBody());
                return response;
              }
              catch (JSONException je) {
                try {
                  this.tempObject = new JSONArray(response.getBody());
                  return response;
                } catch (JSONException ex) {
                  try{
                    //Checking if it is a valid xml
                    if (response.getBody().contains("<") && response.getBody().contains(">") && response.getBody().indexOf("<") < response.getBody().indexOf(">")){
                      // XML is converted while keeping the upstream headers and status, e.g.
                      // <v>5</v> becomes {"v":5}.
                      return new ResponseEntity<>(XML.toJSONObject(response.getBody()).toString(), response.getHeaders(), response.getStatusCode());
                    }
                  } catch (Exception e){
                    LOG.info("Not a valid json nor a valid xml: {}", response.getBody());
                  }
                  try{
                    // Numeric text is wrapped under the response key as a number, e.g. 2.5 becomes
                    // {"response":2.5}.
                    float value = Float.parseFloat(resp);
                    return response = new ResponseEntity<>(new JSONObject().put("response", value).toString(), response.getHeaders(), response.getStatusCode());
                  }
                  catch (Exception e1){
                    try{
                      String value = resp;
                      // Text inside double quotes loses them, e.g. "on" becomes {"response":"on"};
                      // any other text is wrapped as it is.
                      if (value != null && value.length() >= 2 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') 
                      {
                          value = value.substring(1, value.length() - 1);
                      }
                      return response = new ResponseEntity<String>(new JSONObject().put("response", value).toString(), response.getHeaders(), response.getStatusCode()); 
                    } catch (Exception e2) {
                      return response= new ResponseEntity<>(new JSONObject().put("response", response.getBody()).toString(), response.getHeaders(), response.getStatusCode());
                    }
                  }
                }
              }
          }
          else if ((response != null && !response.hasBody()) || response.getBody() == null || response.getBody().equalsIgnoreCase("null")) {
            return response =  new ResponseEntity<>("", response.getHeaders(), response.getStatusCode());
          }
        }
    } catch (UnknownHttpStatusCodeException e) {
      if (updateHealthStatus) {
        healthStatusUtils.updateHealthStatusForConnectionError(datasource, "unreachable");
      }
      throw new DDUnknownHttpStatusCodeException(localizationUtils.getLocalizedMessage("unreachable",locale));
    } catch (Exception ex) {
      // Called for every other failure, before the failure is classified.
      createEvents.getRuleData();
      // A cause of UnknownHostException, or an IllegalArgumentException such as a malformed URL
      // rejected by fromHttpUrl, maps to unknownHostException.
      if (ex.getCause() instanceof UnknownHostException || ex instanceof IllegalArgumentException) {
        if (updateHealthStatus) {
          healthStatusUtils.updateHealthStatusForConnectionError(datasource, "unknownHostException");
        }
        throw new DDUnknownHostException(localizationUtils.getLocalizedMessage("unknownHostException",locale));
      }
      else if (ex.getCause() instanceof  HttpHostConnectException) {
        if (updateHealthStatus) {
          healthStatusUtils.updateHealthStatusForConnectionError(datasource, "unreachable");
          if (!ObjectUtils.isEmpty(datasource)) {
            createEvents.createNotificationWhenDatasourceHaveIssue(datasource.getDataSourceValidationObject().getName(), true);
          }
        }
        throw new DDUnknownHttpStatusCodeException(localizationUtils.getLocalizedMessage("unreachable",locale));
      }
      else {
        if (updateHealthStatus) {
          healthStatusUtils.updateHealthStatusForConnectionError(datasource, "unexpectedError");
          if (!ObjectUtils.isEmpty(datasource)) {
            createEvents.createNotificationWhenDatasourceHaveIssue(datasource.getDataSourceValidationObject().getName(), true);
          }
        }
        // Every other failure becomes unexpectedError, with the original message passed to the
        // localized text.
        throw new DDDataSourceException(localizationUtils.getLocalizedMessage("unexpectedError", locale, ex.getMessage()));
      }
    }
    return response;
  }

  private ResponseEntity<String> httpGetRequest(DataSourceDTO datasource)
      throws RestClientException, JsonMappingException, JsonProcessingException {
    URI uri = getURI(datasource);
    // Paths containing /oee-data are served locally, and the last path segment is passed as the
    // key, e.g. /api/oee-data/line1 passes line1.
    if (isOEEEnabled && oeeDataController != null && uri.getPath().contains("/oee-data")) {
      String[] uriPathComponents = uri.getPath().split("/");
      return new ResponseEntity<>(oeeDataController.getOEEData(uriPathComponents[uriPathComponents.length - 1]),
          HttpStatus.OK);
    }
    // Otherwise sends GET with the same body and headers as the other methods; getURI runs again
    // here with the same inputs.
    return restTemplate.exchange(getURI(datasource), HttpMethod.GET, getRequest(datasource), String.class);
  }

  private ResponseEntity<String> httpPostRequest(DataSourceDTO datasource)
      throws RestClientException, IOException {
    URI uri = getURI(datasource);
    // POSTs to /oee-config-v2 are answered locally: the body is read as an OEE configuration, and
    // the controller's reply body is wrapped under response with status 202.
    if (isOEEEnabled && oeeDataController != null && uri.getPath().contains("/oee-config-v2")) {
        ObjectMapper mapper = new ObjectMapper();
        OEEConfigurationDTO oeeConfig = mapper.readValue(datasource.getDataSourceValidationObject().getBodyObject().getValidJson(), OEEConfigurationDTO.class);

        ResponseEntity<String> response = oeeDataController.getConfigv2(oeeConfig);

      return new ResponseEntity<>(new JSONObject().put("response", response.getBody()).toString(), HttpStatus.ACCEPTED);
    }

    return restTemplate.exchange(uri, HttpMethod.POST, getRequest(datasource), String.class);

  }
   
  private ResponseEntity<String> httpPutRequest(DataSourceDTO datasource)
      throws RestClientException, JsonMappingException, JsonProcessingException {
    return restTemplate.exchange(getURI(datasource), HttpMethod.PUT, getRequest(datasource), String.class);
  }

  private ResponseEntity<String> httpDeleteRequest(DataSourceDTO datasource)
      throws RestClientException, JsonMappingException, JsonProcessingException {
    return restTemplate.exchange(getURI(datasource), HttpMethod.DELETE, getRequest(datasource), String.class);
  }

  private HttpHeaders getHttpHeaders(DataSourceDTO datasource) {
    HttpHeaders headers = new HttpHeaders();
    // content-type is set only when a body exists, and Accept always allows any media type.
    if (datasource.getDataSourceValidationObject().getBodyObject().getValidJson() != null
        && !datasource.getDataSourceValidationObject().getBodyObject().getValidJson().isEmpty()) {
      headers.add("content-type", "application/json");
    }
    headers.setAccept(Arrays.asList(MediaType.ALL));
    // Configured headers are added after the defaults, so a configured content-type is appended
    // next to the default rather than replacing it; entries with a blank key or value are dropped.
    for (RequestParameterDTO header : datasource.getDataSourceValidationObject().getRequestHeaders()) {
      if (!header.getKey().isBlank() && !header.getValue().isBlank()) {
        headers.add(header.getKey(), header.getValue());
      }
    }
    LOG.debug("Headers: {}", headers);
    return headers;
  }

  private MultiValueMap<String, String> getHttpQueryParameters(DataSourceDTO datasource) {
    MultiValueMap<String, String> queryMap = new LinkedMultiValueMap<>();
    // Blank keys are skipped. A checked parameter takes value when its source type is inputField
    // and selectedValue otherwise, and an unchecked one always takes value. A repeated key gives a
    // repeated query parameter.
    for (RequestParameterDTOV2 param : datasource.getDataSourceValidationObject().getParameter()) {
      if (!StringUtils.isBlank(param.getKey())) {
        if (param.getChecked()) {
          if (param.getSourceType().equals(INPUT_FIELD)) {
            queryMap.add(param.getKey(), param.getValue());
          } else {
            queryMap.add(param.getKey(), param.getSelectedValue());
          }
        } else {
          queryMap.add(param.getKey(), param.getValue());
        }

      }
    }
    LOG.debug("Query Map: {}", queryMap);
    return queryMap;
  }

  private URI getURI(DataSourceDTO datasource) {

    URI uri = UriComponentsBuilder.fromHttpUrl(datasource.getDataSourceValidationObject().getUrl())
        .uriVariables(getDynamicFields(datasource))
        .queryParams(getHttpQueryParameters(datasource))
        .build()
        .encode()
        .toUri();

    LOG.debug("Created URI: {}", uri);
    return uri;
  }

  private HttpEntity<?> getRequest(DataSourceDTO datasource) throws JsonMappingException, JsonProcessingException {
    String body = datasource.getDataSourceValidationObject().getBodyObject().getValidJson();
    JsonNode node = null;
    try {
      // A body that fails to parse is only logged, and the request then goes out with a null
      // entity body instead of failing.
      node = mapper.readTree(body);
    } catch (IOException e) {
      LOG.error("Exception while reading JSONTree");
    }
    LOG.debug("Request Body: {}", node);
    HttpHeaders headers = getHttpHeaders(datasource);
    return new HttpEntity<>(node, headers);
  }

  /**
   * Uses the same selection rules as the query parameters, but reads additionalParameter and keys
   * the values for URL placeholders; a null or empty source type counts as not inputField, and a
   * repeated key keeps its last value.
   */
  private Map<String, Object> getDynamicFields(DataSourceDTO dataSource) {
  
    Map<String, Object> dynamicFields = new HashMap<>();
    
    // Returns an empty map when the source, its validation object or its additional parameter list
    // is missing or empty.
    if(ObjectUtils.isEmpty(dataSource) || ObjectUtils.isEmpty(dataSource.getDataSourceValidationObject()) || ObjectUtils.isEmpty(dataSource.getDataSourceValidationObject().getAdditionalParameter())){
      return dynamicFields;
    }
    List<RequestParameterDTOV2> requestParameterList = dataSource.getDataSourceValidationObject().getAdditionalParameter();
    requestParameterList.stream().forEach((requestParameter) -> {
        if (!StringUtils.isBlank(requestParameter.getKey())) {
            if (requestParameter.getChecked()) {
                if (!ObjectUtils.isEmpty(requestParameter.getSourceType()) && requestParameter.getSourceType().equals(INPUT_FIELD)) {
                  dynamicFields.put(requestParameter.getKey(), requestParameter.getValue());
                } else {
                  dynamicFields.put(requestParameter.getKey(), requestParameter.getSelectedValue());
                }
            } else {
              dynamicFields.put(requestParameter.getKey(), requestParameter.getValue());
            }
        }
    });
    return dynamicFields;
  }

}
