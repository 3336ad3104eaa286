/*
 * Keeps the latest event pushed to each HTTP-SERVER data source in the shared data cache, keyed by
 * data source name, and serves it back on read. storeHTTPSServerEvents checks that the name is in
 * the data source cache, then overwrites the cached event. If a listener is registered under the
 * same name, it also gives that listener the event and calls accessData. getData reads that same
 * cache entry, so a data source answers "No Data" with status 400 until an event has been stored
 * for it.
 */
package com.galrivio.dd.service.datasource.multiplexer;

import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.controller.exception.DDDataSourceNotFoundException;
import com.galrivio.dd.controller.exception.DDDataSourceValidationException;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * @description Service class for HTTPS Server
 * 
 *              Stores the data pushed to HTTP-SERVER data sources and serves
 *              it from the cache
 *
 */
@Service
public class HTTPSServerMultiplexer implements IHTTPSServerMultiplexer {

	@Autowired
	DDCacheManager cacheManager;

	private static final Logger LOG = LoggerFactory.getLogger(HTTPSServerMultiplexer.class);

	@Override
	public ResponseEntity<String> getData(DataSourceDTO datasource, boolean updateHealthStatus, String locale)
			throws DDDataSourceException {
		// Only data sources whose protocol is HTTP-SERVER, in any letter case, are served here;
		// any other protocol makes getData return null instead of a response.
		if (datasource.getDataSourceValidationObject().getCommunicationProtocol()
				.equalsIgnoreCase("HTTP-SERVER")) {
			ResponseEntity<String> response = null;
			// A missing entry and an empty string are both treated as no data, so after storing
			// the event "" a read still returns 400.
			if (cacheManager.getDataCache().get(datasource.getDataSourceValidationObject().getName()) != null
					&& !cacheManager.getDataCache().get(datasource.getDataSourceValidationObject().getName()).isEmpty()) {
				try {
					LOG.debug("Data exists in cache for {}", datasource.getDataSourceValidationObject().getName());
					response = new ResponseEntity<>(
							cacheManager.getDataCache().get(datasource.getDataSourceValidationObject().getName()),
							new HttpHeaders(), HttpStatus.OK);

				} catch (JSONException ex) {
					throw new DDDataSourceException("Unexpected error. {} " + ex.getMessage());
				} catch (NullPointerException ex) {
					LOG.info("DataSource Data is null.");
				}
			} else {
				LOG.debug("No data exists in cache for {}", datasource.getDataSourceValidationObject().getName());
				response = new ResponseEntity<>("No Data", new HttpHeaders(), HttpStatus.BAD_REQUEST);
			}
			return response;
		}
		return null;
	}

	@Override
	public void storeHTTPSServerEvents(String dsName, String event)
			throws DDDataSourceNotFoundException, DDDataSourceValidationException {
		if (validateAndGetDataSource(dsName)) {
			// Put replaces any earlier value, so only the most recent event per name is kept.
			cacheManager.getDataCache().put(dsName, event);
			if (cacheManager.getDataListenerCache().containsKey(dsName)) {
				// The cast requires listener entries for these names to be DDRestListener; any
				// other type raises ClassCastException here.
				DDRestListener listener = (DDRestListener) cacheManager.getDataListenerCache().get(dsName);
				listener.setLastSuccessfulResponse(event);
				listener.accessData();
			}
		} else {
			throw new DDDataSourceNotFoundException("NO Datasource found with name " + dsName);
		}
	}

	private boolean validateAndGetDataSource(String dsName) throws DDDataSourceNotFoundException {
		boolean dataSourceFound = true;
		// Presence of the exact key in the data source cache is the only check applied.
		if (!cacheManager.getDataSourceCache().containsKey(dsName)) {
			dataSourceFound = false;
		}
		return dataSourceFound;
	}

}
