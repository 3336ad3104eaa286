// Replacement for the maker's event-log library: aggregate functions of a history query.
package com.galrivio.bip.components.el.objects;

/**
 * Lower-case names: they are also the CSV column names of a historian export.
 */
public enum AggregateFunction {
	count, min, max, sum, avg, last
}
