// Replacement for the maker's event-log library: shape of a history result.
package com.galrivio.bip.components.el.objects;

/**
 * TABLE: one list of events. WIDGET: one series per data source and field.
 */
public enum QueryType {
	TABLE, WIDGET
}
