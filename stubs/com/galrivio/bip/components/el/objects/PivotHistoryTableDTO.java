// Replacement for the maker's event-log library: a pivoted historian table.
package com.galrivio.bip.components.el.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * rows holds the page, totalRows the number of rows of the whole result, columns the sorted
 * column names.
 */
public class PivotHistoryTableDTO {

	private Long totalRows = 0L;
	private List<PivotHistoryDTO> rows = new ArrayList<>();
	private List<String> columns = new ArrayList<>();

	public Long getTotalRows() {
		return totalRows;
	}

	public void setTotalRows(Long totalRows) {
		this.totalRows = totalRows;
	}

	public List<PivotHistoryDTO> getRows() {
		return rows;
	}

	public List<String> getColumns() {
		return columns;
	}
}
