// Replacement for the maker's event-log library: sort direction of a history query.
package com.galrivio.bip.components.el.objects;

public enum SortType {
	asc, desc
}
