/*
 * Declares the operations for recording a batch of data source log events and for publishing a
 * single event at warning, error or ok level with a timestamp.
 */
package com.galrivio.dd.util;

import com.galrivio.dd.dto.datasource.DataSourceLogEventDTO;

import java.time.LocalDateTime;
import java.util.List;

/**
 *
 * Interface to log and publish data source events.
 *
 */
public interface IEventLogService {

	public void dataSourceLogEvent(List<DataSourceLogEventDTO> logData);
	public void publishDataSourceWarnEvent(DataSourceLogEventDTO event, LocalDateTime dateTime);
	public void publishDataSourceErrorEvent(DataSourceLogEventDTO event, LocalDateTime dateTime);
	public void publishDataSourceOkEvent(DataSourceLogEventDTO event, LocalDateTime dateTime);

}
