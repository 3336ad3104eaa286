/*
 * Declares how a REST data source's data is fetched as an HTTP response, taking a health-status
 * update flag and a transformation string.
 */
package com.galrivio.dd.service.datasource.multiplexer;

import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.dto.datasource.DataSourceDTO;

import org.springframework.http.ResponseEntity;

public interface IRESTMultiplexer {
	
	public ResponseEntity<String> getData(DataSourceDTO datasource,boolean updateHealthStatus, String transformation) throws DDDataSourceException;
}
