/*
 * Serves the unauthenticated variant of the HTTPS event API, and is registered only when
 * dd.httpsServer.api.authorized is exactly false. Its counterpart is registered for true or a
 * missing value, which keeps the two from claiming the same paths. Posts are checked only for the
 * http_server licence feature. Validated raw bodies go to the multiplexer keyed by data source
 * name. A GET on the same path reads data back through DDDataService and wraps it as a one-element
 * list.
 */
package com.galrivio.dd.controller.httpsserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.dto.datasource.DataSourceLogEventDTO;
import com.galrivio.dd.dto.datasource.DataSourceResponseDTO;
import com.galrivio.dd.service.DDDataService;
import com.galrivio.dd.service.datasource.multiplexer.IHTTPSServerMultiplexer;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;

import javax.management.InvalidAttributeValueException;
import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * For unauthenticated publishing of HTTPS server events
 *
 */
@Api(tags = "HTTPS Server Event Log controllers")
@RestController()
@ConditionalOnExpression("'${dd.httpsServer.api.authorized:true}' == 'false'")
public class HttpsServerEventLogController {

	/**
	 * Receives each raw event body along with its data source name from publishEvent2.
	 */
	@Autowired
    IHTTPSServerMultiplexer httpsServerMultiplexer;
	
	/**
	 * Used only by getAllCachedEvents to fetch stored data for a data source name.
	 */
	@Autowired
	DDDataService dataService;

	/**
	 * Locale passed to every data lookup, because the GET endpoint takes no locale parameter.
	 */
	private static String DEFAULT_LOCALE = "en_US";

	 /**
	  * Validates the DTO body and then answers with a fixed maintenance message and status 200.
	  * Nothing is stored.
	  */
	 @ApiOperation(value = "Published event to a Datasource", notes = "Expecting body to abide with DataSourceLogEventDTO. API is unauthinticated")
	 @PostMapping(value = "/ds-event", consumes = {MediaType.APPLICATION_JSON_VALUE }, produces = { MediaType.APPLICATION_JSON_VALUE})
	 @PreAuthorize(value = "hasLicenseFeature('DD_DATA_SOURCE/http_server')")
	 public ResponseEntity<DataSourceResponseDTO> publishEvent (@ApiParam(value = "Request Body", required = true) @Valid @RequestBody DataSourceLogEventDTO event,
	            BindingResult errors) throws DDDataSourceException, InvalidAttributeValueException {
		 // Spring fills this only because BindingResult follows the validated parameter. The first
		 // field error becomes the exception message.
		 if (errors.hasErrors()) {
	            throw new InvalidAttributeValueException(errors.getFieldError().getDefaultMessage());
	        }
		 return new ResponseEntity<>(new DataSourceResponseDTO(null, "Under Maintenance. No Data Logged.", HttpStatus.OK), HttpStatus.OK);
	 }
	 
	 /**
	  * Same contract as the authenticated /ds-event-body endpoint, but without an Authorization
	  * header or PUSH_DATA access rule. It still requires the http_server licence feature.
	  */
	 @ApiOperation(value = "Published event to a Datasource", notes = "Expecting body of configured DataSource and must be JSON format. API is unauthinticated")
	 @PostMapping(value = "/ds-event-body", consumes = {MediaType.APPLICATION_JSON_VALUE }, produces = { MediaType.APPLICATION_JSON_VALUE})
	 @PreAuthorize(value = "hasLicenseFeature('DD_DATA_SOURCE/http_server')")
	 public ResponseEntity<DataSourceResponseDTO> publishEvent2 (@RequestParam(name="dsName", required = true) @Valid @NotEmpty String dsName,  @ApiParam(value = "Request Body", required = true) @Valid @RequestBody String event,
			 BindingResult errors) throws DDDataSourceException, InvalidAttributeValueException {	
		 // A failed binding is raised as InvalidAttributeValueException before anything reaches
		 // the multiplexer.
		 if (errors.hasErrors()) {
	            throw new InvalidAttributeValueException(errors.getFieldError().getDefaultMessage());
	        }
		 // If the multiplexer throws, the exception leaves the method and no "Event Logged" reply
		 // is sent.
		 httpsServerMultiplexer.storeHTTPSServerEvents(dsName, event);
		 return new ResponseEntity<>(new DataSourceResponseDTO(null, "Event Logged", HttpStatus.OK), HttpStatus.OK);
	 }
	 
	 
	 /**
	  * Returns what DDDataService yields for dsName as text, always with status 200. The status of
	  * the inner ResponseEntity is dropped.
	  */
	 @GetMapping(value = "/ds-event-body")
	 @PreAuthorize(value = "hasLicenseFeature('DD_DATA_SOURCE/http_server')")
	 public ResponseEntity<String> getAllCachedEvents(@RequestParam(name="dsName", required = true) @Valid @NotEmpty String dsName) throws DDDataSourceException, InvalidAttributeValueException, JsonProcessingException {
		 // The list only ever holds one element, so its toString wraps the body in brackets. For
		 // example, a body of {"a":1} is returned as [{"a":1}], and a null body as [null].
		 List<String> cachedEvents = new ArrayList<>();
		 ResponseEntity<String> response = dataService.getDataDataSourceName(dsName, DEFAULT_LOCALE); 	
		 cachedEvents.add(response.getBody());
		 return new ResponseEntity<>(cachedEvents.toString(), HttpStatus.OK);
	 }

}
