// Replacement for the maker's event-log library: figures of the event store.
package com.galrivio.bip.components.el.services;

import com.galrivio.bip.components.el.objects.ETLStatsDTO;
import com.galrivio.bip.components.el.repository.ApELEventStore;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Both historian back-ends read and write one store, so no migration between them is ever due
 * (status NOT_REQUIRED); the figures are the store's events per bucket and their time span.
 */
@Service
public class ETLService {

	public static final String NOT_REQUIRED = "NOT_REQUIRED";

	private final ApELEventStore store;

	public ETLService(ApELEventStore store) {
		this.store = store;
	}

	public ETLStatsDTO getETLStats() {
		Map<String, Long> perBucket = new LinkedHashMap<>();
		long total = 0;
		LocalDateTime first = null;
		LocalDateTime last = null;
		for (Object[] figures : store.bucketFigures()) {
			perBucket.put((String) figures[0], (Long) figures[1]);
			total += (Long) figures[1];
			LocalDateTime bucketFirst = (LocalDateTime) figures[2];
			LocalDateTime bucketLast = (LocalDateTime) figures[3];
			first = first == null || (bucketFirst != null && bucketFirst.isBefore(first)) ? bucketFirst : first;
			last = last == null || (bucketLast != null && bucketLast.isAfter(last)) ? bucketLast : last;
		}
		ETLStatsDTO stats = new ETLStatsDTO();
		stats.setStatus(NOT_REQUIRED);
		stats.setTotalEvents(total);
		stats.setEventsPerBucket(perBucket);
		stats.setFirstEventTime(ApELEventStore.format(first));
		stats.setLastEventTime(ApELEventStore.format(last));
		return stats;
	}
}
