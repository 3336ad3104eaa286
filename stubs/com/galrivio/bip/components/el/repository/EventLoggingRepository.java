// Replacement for the maker's event-log library: the bucket-based historian over the event store.
package com.galrivio.bip.components.el.repository;

import com.galrivio.bip.components.el.objects.EventHistoryDeleteDTO;
import com.galrivio.bip.components.el.objects.EventHistoryFilterDTO;
import com.galrivio.bip.components.el.objects.FilterDTO;
import com.galrivio.bip.components.el.objects.HistoryDTO;
import com.galrivio.bip.components.el.objects.PivotHistoryTableDTO;
import com.galrivio.bip.components.el.repository.ApELEventStore.EventQuery;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Buckets are rows of ap_el_bucket with their retention; a bucket's events are the rows of
 * ap_el_events with its name. A data source (measurement) is an event type, a tag a subtype.
 */
@Repository
public class EventLoggingRepository implements IEventLogging {

	private static final Logger log = LoggerFactory.getLogger(EventLoggingRepository.class);
	private static final String SUBTYPE_TAG = "subtype";

	private final ApELEventStore store;
	private final HistoryRepositoryImpl history;

	public EventLoggingRepository(ApELEventStore store, HistoryRepositoryImpl history) {
		this.store = store;
		this.history = history;
	}

	private String bucket(String bucketName) {
		return StringUtils.isBlank(bucketName) ? store.getDefaultBucket() : bucketName;
	}

	@Override
	public List<HistoryDTO> getEvents(EventHistoryFilterDTO searchFilter) {
		return history.getHistory(searchFilter, searchFilter.isDownload(), bucket(searchFilter.getBucketName()));
	}

	@Override
	public PivotHistoryTableDTO getPivotEvents(EventHistoryFilterDTO searchFilter) {
		return history.getPivot(searchFilter, bucket(searchFilter.getBucketName()));
	}

	@Override
	public long updateDataRetentionSize(long retentionDays, String bucketName) {
		if (retentionDays < 1) {
			throw new IllegalArgumentException("Retention must be at least one day");
		}
		return store.setRetentionDays(bucket(bucketName), retentionDays);
	}

	@Override
	public long getDataRetentionDays(String bucketName) {
		return store.retentionDays(bucket(bucketName));
	}

	@Override
	public List<String> getBucketList() {
		return store.bucketNames();
	}

	@Override
	public void createBucket(String bucketName) {
		store.ensureBucket(bucket(bucketName));
	}

	/**
	 * Each request deletes the events of its bucket, data source (measurement) and time range where
	 * given. The answer maps "bucket[/measurement]" to the number deleted or the error.
	 */
	@Override
	public Map<String, String> deleteHistoricalEvents(List<EventHistoryDeleteDTO> deleteRequests) {
		Map<String, String> result = new LinkedHashMap<>();
		if (deleteRequests == null) {
			return result;
		}
		for (EventHistoryDeleteDTO request : deleteRequests) {
			String bucket = bucket(request.getBucketName());
			String key = StringUtils.isBlank(request.getMeasurement()) ? bucket : bucket + "/" + request.getMeasurement();
			try {
				EventQuery query = new EventQuery();
				query.bucket = bucket;
				if (StringUtils.isNotBlank(request.getMeasurement())) {
					query.types = List.of(request.getMeasurement());
				}
				query.start = ApELEventStore.parseTime(request.getStartDate());
				query.end = ApELEventStore.parseTime(request.getEndDate());
				int deleted = store.delete(query);
				log.info("Deleted {} events of {}", deleted, key);
				result.put(key, "Deleted " + deleted + " events");
			} catch (RuntimeException e) {
				log.error("Unable to delete the events of {}", key, e);
				result.put(key, "Unable to delete: " + e.getMessage());
			}
		}
		return result;
	}

	/** Distinct tags of a data source in a bucket; only the "subtype" tag exists. */
	@Override
	public List<String> getTags(String measurement, String bucketName, String tagKey) {
		if (tagKey != null && !SUBTYPE_TAG.equals(tagKey)) {
			return new ArrayList<>();
		}
		return store.tags(measurement, bucket(bucketName));
	}

	/** Per data source stored in the buckets: its tags and its fields with their data types. */
	@Override
	public List<FilterDTO> getAllDataFilterDTO(List<String> buckets) {
		List<String> names = new ArrayList<>();
		if (buckets == null || buckets.isEmpty()) {
			names.add(store.getDefaultBucket());
		} else {
			buckets.forEach(name -> names.add(bucket(name)));
		}
		Map<String, TreeSet<String>> tags = new TreeMap<>();
		Map<String, Map<String, String>> fields = new TreeMap<>();
		for (String[] shape : store.sourceShapes(names)) {
			TreeSet<String> sourceTags = tags.computeIfAbsent(shape[0], type -> new TreeSet<>());
			Map<String, String> sourceFields = fields.computeIfAbsent(shape[0], type -> new TreeMap<>());
			if (shape[1] != null) {
				sourceTags.add(shape[1]);
			}
			if (shape[2] != null && (shape[3] != null || !sourceFields.containsKey(shape[2]))) {
				sourceFields.put(shape[2], shape[3]);
			}
		}
		List<FilterDTO> filters = new ArrayList<>();
		for (Map.Entry<String, TreeSet<String>> source : tags.entrySet()) {
			filters.add(new FilterDTO(source.getKey(), new ArrayList<>(source.getValue()), fields.get(source.getKey())));
		}
		return filters;
	}

	/**
	 * Nothing is copied between buckets here: every event is stored once, in its bucket, when it is
	 * published. The buckets named are made sure to exist.
	 */
	@Override
	public void createTask(Map<String, Map<String, List<String>>> measurementsByBucket) {
		if (measurementsByBucket != null) {
			measurementsByBucket.keySet().forEach(this::createBucket);
		}
	}

	@Override
	public void updateTask(Map<String, Map<String, List<String>>> measurementsByBucket) {
		createTask(measurementsByBucket);
	}

	/** No task runs per data source, so there is nothing to stop; its events stay. */
	@Override
	public void deleteTask(String dataSourceName) {
		log.debug("No historian task to delete for {}", dataSourceName);
	}
}
