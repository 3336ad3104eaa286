package com.galrivio.dd.service.datasource;

import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.controller.exception.MediaServerConfigurationException;
import com.galrivio.dd.dto.datasource.DataSourceHealthStatusDTO;

import java.util.Map;

/**
 * Interface to retrieve the Datasource health status information on cache.
 *
 */
public interface IDDDataSourceHealthStatusService {
	/**
	 * Get the DataSource health status for datasources.
	 *
	 * @param locale        for localizedMessage
	 * @param dataSourceNames
	 * @return DataSourceHealthStatusDTO
	 * @throws DDDataSourceException if no data found in the cache.
	 */
	public Map<String, DataSourceHealthStatusDTO> getDataSourceHealthStatus(final String locale, final String dataSourceNames)
			throws DDDataSourceException;

	/**
	 * Get the MediaServer Connection health status.
	 *
	 * @param locale  to get the locale specific messages.
	 * @param msNames all or comma separated MediaServerNames.
	 * @return DataSourceHealthStatusDTO.
	 */
	public Map<String, DataSourceHealthStatusDTO> getMediaServerHealthStatus(final String locale, final String msNames)
			throws MediaServerConfigurationException;
}
