// Replacement for the maker's event-log library: storing published events.
package com.galrivio.bip.components.el.services;

import com.galrivio.bip.components.el.objects.ApELEvent;
import com.galrivio.bip.components.el.repository.ApELEventStore;

import org.springframework.stereotype.Service;

/**
 * Stores each event at once. The same bucket, data source, tag, field and time replaces the
 * stored event (a note edit relies on it).
 */
@Service
public class ApELDatabasePublisherService {

	private final ApELEventStore store;

	public ApELDatabasePublisherService(ApELEventStore store) {
		this.store = store;
	}

	public void publish(ApELEvent event) {
		store.publish(event);
	}
}
