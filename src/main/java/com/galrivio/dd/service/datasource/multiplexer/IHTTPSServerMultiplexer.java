package com.galrivio.dd.service.datasource.multiplexer;

import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.controller.exception.DDDataSourceNotFoundException;
import com.galrivio.dd.controller.exception.DDDataSourceValidationException;
import com.galrivio.dd.dto.datasource.DataSourceDTO;

import org.springframework.http.ResponseEntity;

/**
 * @description Interface for HTTP Server
 * 
 *              This is responsible for getting the data from third party
 *              application
 *
 */
public interface IHTTPSServerMultiplexer {

	/**
	 * @description This method is a implementation of getData for HTTP Server.
	 * @param datasource
	 * @param updateHealthStatus
	 * @param string
	 * @return
	 * @throws DDDataSourceException
	 */
	public ResponseEntity<String> getData(DataSourceDTO datasource, boolean updateHealthStatus, String string)
			throws DDDataSourceException;

	/**
	 * @description This method stores an event pushed to the named data
	 *              source
	 * @param dsName
	 * @param event
	 * @throws DDDataSourceNotFoundException
	 * @throws DDDataSourceValidationException
	 */
	public void storeHTTPSServerEvents(String dsName, String event)
			throws DDDataSourceNotFoundException, DDDataSourceValidationException;
}
