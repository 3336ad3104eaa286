// Replacement for the maker's event-log library: the event logger service (injected, never called).
package com.galrivio.bip.components.el.services;

/**
 * The program injects this service but calls none of its members; events are stored through
 * ApELDatabasePublisherService.
 */
public interface IApELEventLoggerService {
}
