/*
 * Exposes the data source configuration API: it lists, reads, creates, edits and deletes data
 * source definitions, and it fetches live data from them. Every endpoint requires the
 * Authorization header and is guarded by a permission expression. The CRUD handlers hand storage
 * and existence checks to the data source service and wrap the results in DataSourceResponseDTO
 * with localized messages. The fetch handlers route on the datasource's communication protocol to
 * an MQTT, HTTP or HTTP-server multiplexer, or resolve a stored source by name through the data
 * service, and then try to parse the returned body as JSON into a ResponseDTO. The handlers share
 * no mutable state, and the injected collaborators are the only fields.
 */
package com.galrivio.dd.controller.datasource;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.controller.exception.DDDataSourceNotFoundException;
import com.galrivio.dd.controller.exception.DDDataSourceValidationException;
import com.galrivio.dd.dto.DataRequestDTO;
import com.galrivio.dd.dto.DataSourceWithStorageFields;
import com.galrivio.dd.dto.ResponseDTO;
import com.galrivio.dd.dto.datasource.DataFilterDTO;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.datasource.DataSourceResponseDTO;
import com.galrivio.dd.service.DDDataService;
import com.galrivio.dd.service.datasource.IDDDataSourceService;
import com.galrivio.dd.service.datasource.multiplexer.IHTTPSServerMultiplexer;
import com.galrivio.dd.service.datasource.multiplexer.IMQTTMultiplexer;
import com.galrivio.dd.service.datasource.multiplexer.IRESTMultiplexer;
import com.galrivio.dd.util.DDLocalizationUtils;
import com.twilio.exception.InvalidRequestException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.InvalidAttributeValueException;
import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestClientException;

/**
 * REST endpoints for managing dynamic dashboard data sources and fetching
 * data from them.
 */
@Api(tags = { "Dynamic Dashboard Data Source APIs" })
@RestController
@RequestMapping("/api/v1/dd/configure/datasource")
public class DDDataSourceController {

  // Used only when deleteDataSource cannot read its body as a JSON object with a names key.
  private static final Logger LOG = LoggerFactory.getLogger(DDDataSourceController.class);

  // Reads, stores, checks for and deletes data source configurations, and every CRUD handler goes
  // through it; getDDData also uses it for its existence check.
  @Autowired
  private IDDDataSourceService dataSourceService;

  // Fetches data for datasources whose protocol is HTTP in getData.
  @Autowired
  private IRESTMultiplexer restMultiplexer;
  
  // Fetches data for datasources whose protocol is MQTT in getData.
  @Autowired
  private IMQTTMultiplexer mqttMultiplexer;

  // Fetches data for datasources whose protocol is HTTP-SERVER in getData.
  @Autowired
  private IHTTPSServerMultiplexer serverMultiplexer;

  // Adds the caller's authorization to submitted datasources in getData and fetches stored
  // datasources by name in getDDData.
  @Autowired
  private DDDataService dataService;

  // Turns message keys such as DATASOURCE_CREATED or DATASOURCE_UPDATED into text for the locale
  // named in the request.
  @Autowired
  DDLocalizationUtils localizationUtil;


  /**
   * List all data sources
   *
   * @throws DDDataSourceException
   */
  @GetMapping(produces = { MediaType.APPLICATION_JSON_VALUE }, value = { "/all" })
  @PreAuthorize("hasAnyAccess('READ_DATASOURCE')")
  @ApiOperation(value = "Lists all configured datasources", tags = {"Dynamic Dashboard Data Source Management"},
      notes="Requires authorized user to have \"DATASOURCE_READ\" permission.")
  public ResponseEntity<List<DataSourceDTO>> listAllDataSources(
      @RequestHeader(value = "Authorization", required = true) String authorization)
          throws DDDataSourceException {

    // The Authorization header is bound but not read here, and the list from the service is
    // returned unchanged with 200.
    List<DataSourceDTO> datasources = dataSourceService.readAllDataSource();

    return new ResponseEntity<List<DataSourceDTO>>(datasources, HttpStatus.OK);
  }

  /**
   * List all data filters of the given buckets
   *
   * @throws DDDataSourceException
   */
  @GetMapping(produces = { MediaType.APPLICATION_JSON_VALUE }, value = { "/data-filters" })
  @PreAuthorize("hasAnyAccess('READ_DATASOURCE')")
  @ApiOperation(value = "Lists all configured Data Filters for historian page", tags = {"Dynamic Dashboard Data Source Management"},
                notes="Requires authorized user to have \"DATASOURCE_READ\" permission.")
  public ResponseEntity<List<DataFilterDTO>> listAllDataSourceFilters(
      @RequestHeader(value = "Authorization", required = true) String authorization, 
      @RequestParam(name = "buckets", required = false, defaultValue = "Historian") List<String> buckets) throws DDDataSourceException {

    // When the buckets parameter is absent, Spring binds the single-element list containing
    // Historian; a comma-separated value such as buckets=A,B binds as two entries.
    List<DataFilterDTO> datasources = dataSourceService.getAllDataFilterDTO(buckets);

    return new ResponseEntity<List<DataFilterDTO>>(datasources, HttpStatus.OK);
  }

  /**
   * Fetches single data source configuration given a name.
   *
   * @param name denotes data source name
   * @throws DDDataSourceException
   */
  @GetMapping(produces = { MediaType.APPLICATION_JSON_VALUE }, value = { "/{name}" })
  @PreAuthorize("hasAnyAccess('READ_DATASOURCE')")
  @ApiOperation(value = "Given name of datasource, returns datasource configuration details if exists.", 
                tags = {"Dynamic Dashboard Data Source Management"},
                notes = "Requires authorized user to have \"READ_DATASOURCE\" permission.")
  public ResponseEntity<DataSourceResponseDTO> getDataSource(
      @RequestHeader(value = "Authorization", required = true) String authorization,
      @ApiParam(value = "Datasource name", required = true) @NotNull @NotEmpty @PathVariable("name") String name)
          throws DDDataSourceException {
    
    // checking for datasource is available
    if(Boolean.FALSE.equals(dataSourceService.datasourceExists(name))) {
      // The check uses Boolean.FALSE.equals, so only an explicit false counts as missing; a null
      // answer from the service lets the read proceed.
      throw new DDDataSourceNotFoundException("Datasource with name " + name + " is not found");
    }

    // The configuration is read only after existence is confirmed, and the wrapper status mirrors
    // the HTTP status of 200.
    DataSourceResponseDTO response = new DataSourceResponseDTO(dataSourceService.readDataSource(name), "Datasource Found", HttpStatus.OK);

    return new ResponseEntity<DataSourceResponseDTO>(response, HttpStatus.OK);

  }

  /**
   * Adds new data source configuration. Note: Name of data source must be
   * unique
   *
   * @param datasource denotes data source configuration details.
   * @throws DDDataSourceException
   * @throws InvalidAttributeValueException
   * @throws DDDataSourceValidationException 
   */
  @PostMapping(consumes = { MediaType.APPLICATION_JSON_VALUE }, produces = {
      MediaType.APPLICATION_JSON_VALUE },
                value = { "" })
  @PreAuthorize("hasAnyAccess('CREATE_DATASOURCE')")
  @ApiOperation(value = "Given name of datasource, creates datasource configuration. ",
      tags = {"Dynamic Dashboard Data Source Management"},
      notes = "Datasource name must be unique. Requires authorized user to have \"DATASOURCE_CREATE\" permission.")
  public ResponseEntity<DataSourceResponseDTO> createNewDataSource(
      @RequestHeader(value = "Authorization", required = true) String authorization,
      @ApiParam(value = "Request Body", required = true) @Valid @RequestBody DataSourceDTO datasource,
      @RequestParam(name = "locale", required = false, defaultValue = "en_US") String locale,
      BindingResult errors)
          throws DDDataSourceException, InvalidAttributeValueException, RestClientException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException, InvocationTargetException, IOException, DDDataSourceValidationException {
    // validation through bean anotations
    if (errors.hasErrors()) {
      // Only the first field error's default message is appended to the fixed prefix, so any
      // further validation errors are not reported.
      throw new InvalidAttributeValueException(
          "FAILED_CREATE_PRIVILEGE" + errors.getFieldError().getDefaultMessage());
    }

    // saving datasource
    if (dataSourceService.createDataSource(datasource, true, locale, false)) {
      // On success the body carries no datasource, only the localized DATASOURCE_CREATED text; on
      // a false result the submitted datasource is echoed back with DATASOURCE_CREATION_FAILED and
      // status 400.
      return new ResponseEntity<DataSourceResponseDTO>(
          new DataSourceResponseDTO(null,localizationUtil.getLocalizedMessage("DATASOURCE_CREATED", locale), HttpStatus.OK), HttpStatus.OK);
    } else {
      return new ResponseEntity<DataSourceResponseDTO>(new DataSourceResponseDTO(datasource,
          localizationUtil.getLocalizedMessage("DATASOURCE_CREATION_FAILED", locale), HttpStatus.BAD_REQUEST),
          HttpStatus.BAD_REQUEST);
    }
  }

  /**
   * Edits existing data source with new data source configuration.
   *
   * @param datasource denotes data source configuration details.
   * @throws InvalidAttributeValueException
   * @throws DDDataSourceException
   * @throws DDDataSourceValidationException 
   */
  @PutMapping(consumes = { MediaType.APPLICATION_JSON_VALUE }, produces = {
      MediaType.APPLICATION_JSON_VALUE },
                value = { "" })
  @PreAuthorize("hasAnyAccess('MODIFY_DATASOURCE')")
  @ApiOperation(value = "Given name of datasource, updates datasource configuration details if exists.",
                tags = {"Dynamic Dashboard Data Source Management"},
                notes = "Requires authorized user to have \"DATASOURCE_MODIFY\" permission.")
  public ResponseEntity<DataSourceResponseDTO> editDataSource(
      @RequestHeader(value = "Authorization", required = true) String authorization,
      @ApiParam(value = "Request Body", required = true) @Valid @RequestBody DataSourceDTO datasource,
      @RequestParam(name = "locale", required = false, defaultValue = "en_US") String locale,
      BindingResult errors)
          throws InvalidAttributeValueException, DDDataSourceException, RestClientException,
          KeyManagementException, NoSuchAlgorithmException, KeyStoreException,
          InvocationTargetException, DDDataSourceValidationException, IOException {

    // Same bean-validation handling as creation, including the same message prefix.
    if (errors.hasErrors()) {
      throw new InvalidAttributeValueException(
          "FAILED_CREATE_PRIVILEGE" + errors.getFieldError().getDefaultMessage());
    }

    // The existence check runs only when the body has a validation object; its name identifies
    // which stored datasource is being edited.
    if (datasource.getDataSourceValidationObject() != null) {
      if (Boolean.FALSE.equals(dataSourceService.datasourceExists(datasource.getDataSourceValidationObject().getName()))) {
        throw new DDDataSourceNotFoundException(
            "Datasource with name " + datasource.getDataSourceValidationObject().getName() + " is not found");
      }
    }

    // After a successful update, the stored configuration is read again by name, so the response
    // shows what the service kept rather than the request body.
    if (dataSourceService.updateDataSource(datasource, locale)) {
      return new ResponseEntity<DataSourceResponseDTO>(
          new DataSourceResponseDTO(
              dataSourceService.readDataSource(datasource.getDataSourceValidationObject().getName()),
              localizationUtil.getLocalizedMessage("DATASOURCE_UPDATED", locale), HttpStatus.OK),
          HttpStatus.OK);
    } else {
      // A failed update reuses the DATASOURCE_CREATION_FAILED message key and echoes the submitted
      // datasource with status 400.
      return new ResponseEntity<DataSourceResponseDTO>(new DataSourceResponseDTO(datasource,
          localizationUtil.getLocalizedMessage("DATASOURCE_CREATION_FAILED", locale), HttpStatus.BAD_REQUEST),
          HttpStatus.BAD_REQUEST);
    }
  }

  /**
   * Deletes datasource.
   *
   * @param names denotes names of data sources, comma separated.
   * @throws DDDataSourceException
   * @throws RestClientException
   */
  @DeleteMapping
  @PreAuthorize("hasAnyAccess('DELETE_DATASOURCE')")
  @ApiOperation(value = "Given names of datasource, deletes datasource configuration details if exists.",
                tags = {"Dynamic Dashboard Data Source Management"},
                notes = "Requires authorized user to have \"DELETE_DATASOURCE\" permission.")
  public ResponseEntity<DataSourceResponseDTO> deleteDataSource(
      @RequestHeader(value = "Authorization", required = true) String authorization,
      @RequestBody(required = true) String names,
      @RequestParam(name = "locale", required = false) String locale)
          throws DDDataSourceException, RestClientException, KeyManagementException,
          NoSuchAlgorithmException, KeyStoreException, InvocationTargetException, IOException {

    // taking out names key from request body
    try {      
      // The body is expected to look like {"names":"a,b"}; if it is not JSON or lacks the names
      // key, the error is logged and names keeps the raw body, so plain text such as a,b is
      // handled the same way.
      JSONObject jsonObject = new JSONObject(names);
      names = jsonObject.getString("names");
      
    }catch(JSONException e) {
      LOG.error("exception while parsing payload {}", e.getLocalizedMessage());
    }    

    // Splitting "ds1, ds2,ds3" gives three entries whose spaces are trimmed below; String.split
    // drops trailing empty entries, so "a,b," counts as two names.
    String [] dataSourceName = names.split(",");

    // list for capturing status of delete operation
    List<String> notFoundNames = new ArrayList<>();
    // The outcome lists pick the response: all deleted gives 200, some deleted gives 202, and none
    // deleted gives 404 naming the whole input string, whether the cause was missing names or
    // failed deletes.
    List<String> successNames = new ArrayList<>();
    List<String> failureNames = new ArrayList<>();

    // deleting the data sources given a names in it
    for (String name : dataSourceName) {

      // Trimming makes the existence check and the delete use the bare name, so " ds2" is looked
      // up as ds2.
      name = name.trim();
      // Each name lands in exactly one list, and existence is checked first so that a delete is
      // never attempted on a missing name.
      if (Boolean.FALSE.equals(dataSourceService.datasourceExists(name))) {
        notFoundNames.add(name);
      } else if (dataSourceService.deleteDataSource(name)) {
        successNames.add(name);
      }else {
        failureNames.add(name);
      }
    }

    // constructing response
    if(successNames.size() == dataSourceName.length) {      
      // returning success in case all datasource were deleted successfully
      if(dataSourceName.length <= 5) {
        // The all-success case is detected by comparing successNames with the number of split
        // entries; at five names or fewer every name is listed, formatted by removeBracket.
        return new ResponseEntity<DataSourceResponseDTO>(
            new DataSourceResponseDTO(null,dataSourceService.removeBracket(successNames) + " "
                + localizationUtil.getLocalizedMessage("DATASOURCE_DELETED", locale), HttpStatus.OK), HttpStatus.OK);
      }else {
        // Above five names only the first five are listed; for example, seven deletions give the
        // first five names, then " ... ", then the localized MORE and DATASOURCE_DELETED texts.
        // subList(0, 5) cannot overflow because this branch needs more than five entries.
        return new ResponseEntity<DataSourceResponseDTO>(
            new DataSourceResponseDTO(null,dataSourceService.removeBracket(successNames.subList(0, 5)) + " ... "
                + localizationUtil.getLocalizedMessage("MORE", locale)
                + " " + localizationUtil.getLocalizedMessage("DATASOURCE_DELETED", locale), HttpStatus.OK), HttpStatus.OK);
      }     

    }else if(!successNames.isEmpty()) {
      // returning success and error message in case of partial success

      // success and not found name
      if(!notFoundNames.isEmpty() && failureNames.isEmpty()) {
        // When the only other outcome is not-found names, the message has two parts; any mix that
        // includes failures gets a third part listing them. Both cases return 202 with English
        // text that is not localized.
        return new ResponseEntity<DataSourceResponseDTO>(
            new DataSourceResponseDTO(null,dataSourceService.removeBracket(successNames) 
                + " deleted successfully, " + dataSourceService.removeBracket(notFoundNames)
                + " not found"
                , HttpStatus.ACCEPTED), HttpStatus.ACCEPTED);

      }else { 
        // success, not found & failure name
        return new ResponseEntity<DataSourceResponseDTO>(
            new DataSourceResponseDTO(null,dataSourceService.removeBracket(successNames) 
                + " deleted successfully, " + dataSourceService.removeBracket(notFoundNames)
                + " not found, " + dataSourceService.removeBracket(failureNames)
                + ", not able to delete", HttpStatus.ACCEPTED), HttpStatus.ACCEPTED);
      }

    }else {
      // returning not found response
      return new ResponseEntity<DataSourceResponseDTO>(
          new DataSourceResponseDTO(null, "Datasource with name " + names + " not found",
              HttpStatus.NOT_FOUND), HttpStatus.NOT_FOUND);
    }
  }

  /**
   * Deletes all datasources.
   */
  @DeleteMapping(value = { "/deleteall" })
  @PreAuthorize("hasAnyAccess('DELETE_DATASOURCE')")
  @ApiOperation(value = "Deletes all datasource configuration details.",
                tags = {"Dynamic Dashboard Data Source Management"},
                notes = "Requires authorized user to have \"DELETE_DATASOURCE\" permission.")
  public ResponseEntity<DataSourceResponseDTO> deleteAllDataSources(
      @RequestHeader(value = "Authorization", required = true) String authorization,
      @RequestParam(name = "locale", required = false) String locale) {

    // The service's outcome is not inspected, so this handler always answers 200 with a fixed
    // English message.
    dataSourceService.deleteAllDataSources();
    return new ResponseEntity<DataSourceResponseDTO>(
        new DataSourceResponseDTO(null, "All Datasources Deleted", HttpStatus.OK), HttpStatus.OK);
  }

  /**
   * Fetches all available data source names along with their storage fields.
   *
   * @throws DDDataSourceException
   */
  @GetMapping(produces = { MediaType.APPLICATION_JSON_VALUE }, value = { "/datasourcenames" })
  @PreAuthorize("hasAnyAccess('READ_DATASOURCE')")
  @ApiOperation(value = "Lists all configured datasource names", tags = {"Dynamic Dashboard Data Source Management"},
      notes="Requires authorized user to have \"READ_DATASOURCE\" permission.")
  public List<DataSourceWithStorageFields> listAllDataSourceNames(@RequestHeader(value = "Authorization", required = true) String authorization)
          throws DDDataSourceException{        
    // The list is returned directly, so Spring serializes it with status 200 and no wrapper
    // object.
    return dataSourceService.listAllDataSourceNamesWithStorageFields();    
  }

  /**
   * Checks whether a data source with the given name exists.
   *
   * @param name denotes data source name
   * @throws DDDataSourceException
   */
  @GetMapping(produces = { MediaType.APPLICATION_JSON_VALUE }, value = { "/{name}/exists" })
  @PreAuthorize("hasAnyAccess('READ_DATASOURCE')")
  @ApiOperation(value = "Given name of datasource, returns true configuration details if exists for given datasource name.", 
                tags = {"Dynamic Dashboard Data Source Management"},
                notes = "Requires authorized user to have \"READ_DATASOURCE\" permission.")
  public ResponseEntity<Boolean> getDataSourceExists(
      @RequestHeader(value = "Authorization", required = true) String authorization,
      @ApiParam(value = "Datasource name", required = true) @NotNull @NotEmpty @PathVariable("name") String name)
          throws DDDataSourceException {

    // The service's Boolean is passed through as the body with status 200, whether the datasource
    // exists or not.
    Boolean response = dataSourceService.datasourceExists(name);

    return new ResponseEntity<Boolean>(response, HttpStatus.OK);
  }


  // Fetches data using the datasource definition sent in the body; no existence check is made, so
  // the definition need not be stored.
  @PostMapping(value = "/fetchdata", consumes = { MediaType.APPLICATION_JSON_VALUE }, produces = {
  MediaType.APPLICATION_JSON_VALUE })
  @PreAuthorize("hasAnyAccess('READ_DATASOURCE')")
  @ApiOperation(value = "Given name of datasource Object, fetches data from the source and returns   ",
  tags = {"Dynamic Dashboard Data Source Management"}, 
  notes = "Datasource name must be unique. Requires authorized user to have \"READ_DATASOURCE\" permission.")
  public ResponseEntity<ResponseDTO> getData( @RequestHeader(value = "Authorization", required = true) 
  String authorization,
      @ApiParam(value = "Request Body", required = true) @Valid @RequestBody DataSourceDTO datasource,
      @RequestParam(name = "locale", required = false, defaultValue = "en_US") String locale,     
      BindingResult errors) throws DDDataSourceException, InvalidAttributeValueException, IOException { 
    // validation through bean anotations
    if (errors.hasErrors()) {
      // Bean-validation failures abort before any protocol is contacted.
      throw new InvalidAttributeValueException(
          "FAILED_CREATE_PRIVILEGE" + errors.getFieldError().getDefaultMessage());
    }

    // Only datasources that declare request headers are handed to the data service together with
    // the caller's Authorization header; sources without headers go to the multiplexer as
    // submitted.
    if(!datasource.getDataSourceValidationObject().getRequestHeaders().isEmpty()) { 
      dataService.addCurrentUserAuthorizationIfApplicable(datasource, authorization);
    }

    // response

    ResponseDTO response = new ResponseDTO();
    // Protocol matching ignores case, so mqtt, Http and http-server are accepted; any other value
    // falls through to the final 400 response.
    if (datasource.getDataSourceValidationObject().getCommunicationProtocol().equalsIgnoreCase("MQTT")) {     

      // A null or empty MQTT body gives status 400 with an empty ResponseDTO rather than an error.
      String responseMessage = mqttMultiplexer.getData(datasource).getBody(); 
      if(responseMessage != null && !responseMessage.isEmpty()) { 
        ObjectMapper mapper = new ObjectMapper();
        // Unlike the HTTP branches, a parse failure here is not caught and leaves the method as an
        // IOException, because JsonProcessingException extends IOException.
        JsonNode node = mapper.readTree(responseMessage);     
        response.setData(node);
        response.setId(datasource.getDataSourceValidationObject().getName());
        response.setMessage("MQTT Data");
        // The code is the fixed string "200" here, while the other branches copy the upstream
        // status.
        response.setCode("200");		
        return new ResponseEntity<ResponseDTO>(response, HttpStatus.OK);   
      }else {
        return new ResponseEntity<ResponseDTO>(response, HttpStatus.BAD_REQUEST); 
      }     

    } else if (datasource.getDataSourceValidationObject().getCommunicationProtocol()
        .equalsIgnoreCase("HTTP")) {
  
      ResponseEntity<String> responseMessage = restMultiplexer.getData(datasource, false, locale);
      String resp = responseMessage.getBody();
      // A null or empty HTTP body is normalized to the text {}, which is then stored as that
      // literal string and not parsed.
      if(resp == null || resp.isEmpty()) {
        resp = "{}";
      }
      if(!resp.equals("{}")) {
        // The catch order matters: JsonMappingException extends JsonProcessingException, so it
        // must be caught first. A mapping error aborts with DDDataSourceException, while other
        // processing errors, such as a plain-text body like OK, keep the raw text as the data.
        try {
          ObjectMapper mapper = new ObjectMapper();
          JsonNode node = mapper.readTree(responseMessage.getBody());	  
          response.setData(node);
        } catch (JsonMappingException e) {
          throw new DDDataSourceException("Error validating response String: " 
              + responseMessage.getBody() + " Encountered error: " + e.getMessage());
        }catch (JsonProcessingException e) {
          response.setData(responseMessage.getBody());
        }
      }else {
        response.setData(resp);
      }
      
      response.setId(null);
      // The upstream status is reported only in the code field; the response itself is always 200
      // here, so an upstream 404 yields code "404" inside a 200 reply.
      response.setCode(String.valueOf(responseMessage.getStatusCodeValue()));
      // The message is the localized DATASOURCE_URL_STATUS_OK text, whatever status the upstream
      // source returned.
      response.setMessage(localizationUtil.getLocalizedMessage("DATASOURCE_URL_STATUS_OK", locale));
      return new ResponseEntity<ResponseDTO>(response, HttpStatus.OK);

    } else if (datasource.getDataSourceValidationObject().getCommunicationProtocol()
        .equalsIgnoreCase("HTTP-SERVER")) { 
      // The HTTP-server body goes straight to the same parse-or-raw handling, without the {}
      // normalization used in the HTTP branch.
      ResponseEntity<String> responseMessage = serverMultiplexer.getData(datasource, false, locale);
      try {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode node = mapper.readTree(responseMessage.getBody());	  
        response.setData(node);
      } catch (JsonMappingException e) {
        throw new DDDataSourceException("Error validating response String: " 
            + responseMessage.getBody() + " Encountered error: " + e.getMessage());
      }catch (JsonProcessingException e) {
        response.setData(responseMessage.getBody());
      } 

      response.setId(null);
      // As in the HTTP branch, the upstream status code is copied into the body while the reply
      // status stays 200.
      response.setCode(String.valueOf(responseMessage.getStatusCodeValue()));
      response.setMessage(localizationUtil.getLocalizedMessage("DATASOURCE_URL_STATUS_OK", locale));
      return new ResponseEntity<ResponseDTO>(response, HttpStatus.OK);
    }   

    // Reached only for an unrecognized protocol; the empty ResponseDTO is returned with 400.
    return new ResponseEntity<ResponseDTO>(response, HttpStatus.BAD_REQUEST); 
  }



  // Fetches data for a stored datasource chosen by name, so unlike getData it first confirms that
  // the name exists.
  @PostMapping(value = "/data", consumes = { MediaType.APPLICATION_JSON_VALUE }
  , produces = {MediaType.APPLICATION_JSON_VALUE })
  @PreAuthorize("hasAnyAccess('READ_DATASOURCE')")
  @ApiOperation(value = "Given name of datasource Object, fetches data from the source and returns   ",
  tags = {"Dynamic Dashboard Data Source Management"}, 
  notes = "Requires authorized user to have \"READ_DATASOURCE\" permission.")
  public ResponseEntity<ResponseDTO> getDDData( @RequestHeader(value = "Authorization", required = true) 
  String authorization,
      @RequestBody @Valid DataRequestDTO dataRequestDTO,
      @RequestParam(name = "locale", required = false, defaultValue = "en_US") String locale,     
      BindingResult errors) throws DDDataSourceException, InvalidAttributeValueException, IOException { 
    // validation through bean anotations
    if (errors.hasErrors()) {
      // All binding errors are listed, joined by Arrays.toString, and thrown as a different
      // exception type from the other handlers use.
      throw new InvalidRequestException("Request Validation Failed with errors: " 
          + Arrays.toString(errors.getAllErrors().toArray()));          
    }

    // checking for datasource is available
    if(Boolean.FALSE.equals(dataSourceService.datasourceExists(dataRequestDTO.getDataSourceName()))) {
      // As elsewhere, only an explicit false from the existence check counts as not found.
      throw new DDDataSourceNotFoundException("Datasource with name " 
          + dataRequestDTO.getDataSourceName() + " is not found");
    }

    // response

    ResponseDTO response = new ResponseDTO();
   
    // The data service resolves the stored configuration by name and performs the fetch, returning
    // the raw body and the upstream status.
    ResponseEntity<String> responseMessage = dataService.getDataDataSourceName(dataRequestDTO.getDataSourceName(), locale);
    try {
      ObjectMapper mapper = new ObjectMapper();
      // The same catch order applies: a mapping error becomes DDDataSourceException, and any other
      // parse failure keeps the raw body as text.
      JsonNode node = mapper.readTree(responseMessage.getBody());	  
      response.setData(node);
    } catch (JsonMappingException e) {
      throw new DDDataSourceException("Error validating response String: " 
          + responseMessage.getBody() + " Encountered error: " + e.getMessage());
    }catch (JsonProcessingException e) {
      response.setData(responseMessage.getBody());
    } 

    response.setId(null);
    // The code field carries the upstream status, while the reply itself is always 200.
    response.setCode(String.valueOf(responseMessage.getStatusCodeValue()));
    response.setMessage(localizationUtil.getLocalizedMessage("DATASOURCE_URL_STATUS_OK", locale));
    return new ResponseEntity<ResponseDTO>(response, HttpStatus.OK);

  }



}
