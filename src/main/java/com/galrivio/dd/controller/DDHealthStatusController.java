/*
 * Serves one GET endpoint that returns a map of health-status DTOs for either data sources or
 * media servers, chosen by the path segment. The request's locale and optional name filter are
 * passed to IDDDataSourceHealthStatusService. Unknown types and media-server configuration
 * failures both end in an empty 400 response.
 */
package com.galrivio.dd.controller;

import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.controller.exception.MediaServerConfigurationException;
import com.galrivio.dd.dto.datasource.DataSourceHealthStatusDTO;
import com.galrivio.dd.service.datasource.IDDDataSourceHealthStatusService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = { "Dynamic Dashboard Data Source APIs" })
@RestController
@RequestMapping("/api/v1/dd")
public class DDHealthStatusController {

	@Autowired
	private IDDDataSourceHealthStatusService healthStatusService;

	// Path values are compared to these constants without regard to case, so "Media-Server" also
	// matches.
	private static final String DATA_SOURCE_TYPE_ID = "data-source";
	private static final String MEDIA_SERVER_TYPE_ID = "media-server";

	private static final Logger LOG = LoggerFactory.getLogger(DDHealthStatusController.class);

	// A request without an Authorization header is rejected by Spring before the method body runs,
	// because the header is required.
	@GetMapping(value = "/health-status/{typeID}", produces = MediaType.APPLICATION_JSON_VALUE)
	@PreAuthorize("hasAnyAccess('SHOW_HEALTHSTATUS')")
	@ApiOperation(value = "Get health status respective to the type", tags = "Dashboard controller", notes = "The types can be data-source or media-server")
	public ResponseEntity<Map<String, DataSourceHealthStatusDTO>> getAllDataSourceHealthStatus(
			@PathVariable(name = "typeID", required = true) String typeId,
			@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = true) String authorization,
			@RequestParam(name = "name", required = false, defaultValue = "all") String name,
			@RequestParam(name = "locale", required = false, defaultValue = "en_US") String locale)
			throws DDDataSourceException {
		// DataSource Health Status.
		if (DATA_SOURCE_TYPE_ID.equalsIgnoreCase(typeId)) {
			return new ResponseEntity<>(healthStatusService.getDataSourceHealthStatus(locale, name), HttpStatus.OK);
		}		

		// Media server Health Status
		if (MEDIA_SERVER_TYPE_ID.equalsIgnoreCase(typeId)) {
			try {
				return new ResponseEntity<>(healthStatusService.getMediaServerHealthStatus(locale, name), HttpStatus.OK);
			} catch (MediaServerConfigurationException e) {
				LOG.error(e.getMessage(), e);
			}
		}
		// Reached for any typeID other than the two constants, and after a media-server
		// configuration failure.
		return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
	}

}
