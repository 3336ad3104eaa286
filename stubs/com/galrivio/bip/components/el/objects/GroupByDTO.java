// Replacement for the maker's event-log library: the columns a historian query can group by.
package com.galrivio.bip.components.el.objects;

import java.util.List;

public class GroupByDTO {

	private final List<GroupBy> columns;

	public GroupByDTO(List<GroupBy> columns) {
		this.columns = columns;
	}

	public List<GroupBy> getColumns() {
		return columns;
	}
}
