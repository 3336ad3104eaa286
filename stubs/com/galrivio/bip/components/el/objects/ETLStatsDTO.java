// Replacement for the maker's event-log library: figures of the event store.
package com.galrivio.bip.components.el.objects;

import java.util.Map;

/**
 * status tells whether a migration between stores is needed (one store: never); the figures are
 * read from the store. Times are UTC, "yyyy-MM-dd HH:mm:ss.SSS".
 */
public class ETLStatsDTO {

	private String status;
	private long totalEvents;
	private Map<String, Long> eventsPerBucket;
	private String firstEventTime;
	private String lastEventTime;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getTotalEvents() {
		return totalEvents;
	}

	public void setTotalEvents(long totalEvents) {
		this.totalEvents = totalEvents;
	}

	public Map<String, Long> getEventsPerBucket() {
		return eventsPerBucket;
	}

	public void setEventsPerBucket(Map<String, Long> eventsPerBucket) {
		this.eventsPerBucket = eventsPerBucket;
	}

	public String getFirstEventTime() {
		return firstEventTime;
	}

	public void setFirstEventTime(String firstEventTime) {
		this.firstEventTime = firstEventTime;
	}

	public String getLastEventTime() {
		return lastEventTime;
	}

	public void setLastEventTime(String lastEventTime) {
		this.lastEventTime = lastEventTime;
	}
}
