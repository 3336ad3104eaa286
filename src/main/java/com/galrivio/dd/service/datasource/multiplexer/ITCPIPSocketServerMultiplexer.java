package com.galrivio.dd.service.datasource.multiplexer;

import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.controller.exception.DDDataSourceNotFoundException;
import com.galrivio.dd.controller.exception.DDDataSourceValidationException;
import com.galrivio.dd.dto.datasource.DataSourceDTO;

import org.springframework.http.ResponseEntity;

/**
 * @description Interface for TCPIP Server
 * This is responsible for getting the data from third party
 *              application
 *
 */
public interface ITCPIPSocketServerMultiplexer {

	/**
	 * @description This method is a implementation of getData for TCPIP Server.
	 * @param datasource
	 * @param updateHealthStatus
	 * @param string
	 * @return
	 * @throws DDDataSourceException
	 */
	public ResponseEntity<String> getData(DataSourceDTO datasource, boolean updateHealthStatus, String string)
			throws DDDataSourceException;

	/**
	 * @description This method stores an event received for the named data
	 *              source
	 * @param dsName
	 * @param event
	 * @throws DDDataSourceNotFoundException
	 * @throws DDDataSourceValidationException
	 */
	public void storeTcpServerEvent(String dsName, String event)
			throws DDDataSourceNotFoundException, DDDataSourceValidationException;
}
