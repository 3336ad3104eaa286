/*
 * Declares the MQTT data source contract: registering a new data source from its validation
 * details, with success reported as a boolean, and fetching its current data as an HTTP response.
 */
package com.galrivio.dd.service.datasource.multiplexer;

import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.datasource.DataSourceValidationDTO;

import org.springframework.http.ResponseEntity;

public interface IMQTTMultiplexer {

	public boolean createNewDatasource(DataSourceValidationDTO dataSourceValidation);

	public ResponseEntity<String> getData(DataSourceDTO datasource) throws DDDataSourceException;
}
