/*
 * Receives event posts over HTTPS for the authenticated API, and is registered only when the
 * dd.httpsServer.api.authorized property is the string true or is missing. The unauthenticated
 * controller is registered only when that property is exactly false, so the two never map the same
 * paths together, and any other value registers neither. Every request must carry an Authorization
 * header and pass the licence-feature and PUSH_DATA access check before the method body runs. Only
 * the raw-body endpoint passes data on, and it does so through the multiplexer.
 */
package com.galrivio.dd.controller.httpsserver;

import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.dto.datasource.DataSourceLogEventDTO;
import com.galrivio.dd.dto.datasource.DataSourceResponseDTO;
import com.galrivio.dd.service.datasource.multiplexer.IHTTPSServerMultiplexer;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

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
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * For authorized published of HTTPS server events
 *
 */
@Api(tags = "HTTPS Server Event Log controllers")
@RestController()
@ConditionalOnExpression("'${dd.httpsServer.api.authorized:true}' == 'true'")
public class HttpsServerEventLogAuthorizedController {

	/**
	 * Injected by Spring. It receives the data source name and raw body from publishEvent2 and
	 * owns storing them.
	 */
	@Autowired
    IHTTPSServerMultiplexer httpsServerMultiplexer;
	

	 /**
	  * Answers POST /ds-event with a fixed maintenance message and status 200 once the body has
	  * bound and validated. The event is never handed to the multiplexer, and the Authorization
	  * value is not read here.
	  */
	 @ApiOperation(value = "Published event to a Datasource", notes = "Expecting body to abide with DataSourceLogEventDTO. API is authenticated")
	 @PostMapping(value = "/ds-event", consumes = {MediaType.APPLICATION_JSON_VALUE }, produces = { MediaType.APPLICATION_JSON_VALUE})
	 @PreAuthorize(value = "hasLicenseFeature('DD_DATA_SOURCE/http_server') AND hasAnyAccess('PUSH_DATA')")
	 public ResponseEntity<DataSourceResponseDTO> publishEvent (@RequestHeader(value = "Authorization", required = true) String authorization,  @ApiParam(value = "Request Body", required = true) @Valid @RequestBody DataSourceLogEventDTO event,
	            BindingResult errors) throws DDDataSourceException, InvalidAttributeValueException {
		 // BindingResult directly follows the @Valid body, so Spring puts validation failures here
		 // instead of rejecting the request itself. Only the first field error's message is
		 // carried into the thrown exception.
		 if (errors.hasErrors()) {
	            throw new InvalidAttributeValueException(errors.getFieldError().getDefaultMessage());
	        }
		 return new ResponseEntity<>(new DataSourceResponseDTO(null, "Under Maintenance. No Data Logged.", HttpStatus.OK), HttpStatus.OK);
	 }
	 
	 /**
	  * Answers POST /ds-event-body by passing the dsName query parameter and the untouched JSON
	  * body text to the multiplexer. The reply is always 200 "Event Logged" when the store call
	  * returns without throwing.
	  */
	 @ApiOperation(value = "Published event to a Datasource", notes = "Expecting body of configured DataSource and must be JSON format. API is authenticated")
	 @PostMapping(value = "/ds-event-body", consumes = {MediaType.APPLICATION_JSON_VALUE }, produces = { MediaType.APPLICATION_JSON_VALUE})
	 @PreAuthorize(value = "hasLicenseFeature('DD_DATA_SOURCE/http_server') AND hasAnyAccess('PUSH_DATA')")
	 public ResponseEntity<DataSourceResponseDTO> publishEvent2 (@RequestHeader(value = "Authorization", required = true) String authorization,  @RequestParam(name="dsName", required = true) @Valid @NotEmpty String dsName,  @ApiParam(value = "Request Body", required = true) @Valid @RequestBody String event) throws DDDataSourceException, InvalidAttributeValueException {	
		 // A DDDataSourceException thrown here propagates out of the method, so the success
		 // response below is never built.
		 httpsServerMultiplexer.storeHTTPSServerEvents(dsName, event);
		 return new ResponseEntity<>(new DataSourceResponseDTO(null, "Event Logged", HttpStatus.OK), HttpStatus.OK);
	 }

}
