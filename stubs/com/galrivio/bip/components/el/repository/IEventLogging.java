// Replacement for the maker's event-log library: the bucket-based historian back-end.
package com.galrivio.bip.components.el.repository;

import com.galrivio.bip.components.el.objects.EventHistoryDeleteDTO;
import com.galrivio.bip.components.el.objects.EventHistoryFilterDTO;
import com.galrivio.bip.components.el.objects.FilterDTO;
import com.galrivio.bip.components.el.objects.HistoryDTO;
import com.galrivio.bip.components.el.objects.PivotHistoryTableDTO;

import java.util.List;
import java.util.Map;

/**
 * Historian over buckets (a blank bucket is the default one): queries, pivot, retention, deletes,
 * tags and data filters of the data sources (measurements).
 */
public interface IEventLogging {

	List<HistoryDTO> getEvents(EventHistoryFilterDTO searchFilter);

	PivotHistoryTableDTO getPivotEvents(EventHistoryFilterDTO searchFilter);

	long updateDataRetentionSize(long retentionDays, String bucketName);

	long getDataRetentionDays(String bucketName);

	List<String> getBucketList();

	void createBucket(String bucketName);

	Map<String, String> deleteHistoricalEvents(List<EventHistoryDeleteDTO> deleteRequests);

	List<String> getTags(String measurement, String bucketName, String tagKey);

	List<FilterDTO> getAllDataFilterDTO(List<String> buckets);

	/** bucket -> data source -> fields that the data source stores there. */
	void createTask(Map<String, Map<String, List<String>>> measurementsByBucket);

	void updateTask(Map<String, Map<String, List<String>>> measurementsByBucket);

	void deleteTask(String dataSourceName);
}
