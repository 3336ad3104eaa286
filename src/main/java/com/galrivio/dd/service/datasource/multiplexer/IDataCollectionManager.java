/*
 * Declares the lifecycle of data collectors keyed by data source name: creating or registering an
 * IPoller, starting, stopping, pausing or resuming one or all of them, and rebuilding one from a
 * data source or media server description.
 */
package com.galrivio.dd.service.datasource.multiplexer;

import com.galrivio.ap.components.connection.utils.IPoller;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.mediaserver.MediaServerDTO;

public interface IDataCollectionManager {
	
	void createDataCollector(DataSourceDTO datasource);
	
	void addDataCollector(String datasourceName, IPoller dataCollector);
	
	void startAll();
	
	void stopAll();
	
	void pauseAll();
	
	void resumeAll();
	
	void startDataCollector(String datasourceName);
	
	void stopDataCollector(String datasourceName);

	void pauseDataCollector(String datasourceName);

	void resumeDataCollector(String datasourceName);
	
	public void updateDataCollector(DataSourceDTO datasource);

	void createDataCollector(MediaServerDTO mediaServerDTO);

	void updateDataCollector(MediaServerDTO mediaServerDTO);

	/**
	 * A media server collector is addressed by server name together with IP address.
	 */
	void stopDataCollector(String mediaServerName, String ipAddress);

}
