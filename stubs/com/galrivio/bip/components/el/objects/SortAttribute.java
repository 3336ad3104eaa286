// Replacement for the maker's event-log library: sort key of a history query.
package com.galrivio.bip.components.el.objects;

public enum SortAttribute {
	date, type, subtype
}
