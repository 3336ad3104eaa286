// Replacement for the maker's event-log library: log level of an event.
package com.galrivio.bip.components.el.constants;

/**
 * Level stored with an event (column log_level).
 */
public enum ApELLogLevel {
	INFO, WARN, ERROR
}
