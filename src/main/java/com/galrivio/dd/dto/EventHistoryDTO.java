/*
 * Holds a list of ApELEvent entries and a row count, each set separately through setters.
 */
package com.galrivio.dd.dto;

import com.galrivio.bip.components.el.objects.ApELEvent;

import java.util.List;

public class EventHistoryDTO {
	/**
	 * Set independently of data, and nothing here keeps it equal to the list size.
	 */
	private long totalRows;
	private List<ApELEvent> data;
		
	public long getTotalRows() {
		return totalRows;
	}
	public void setTotalRows(long totalRows) {
		this.totalRows = totalRows;
	}	
	
	public List<ApELEvent> getData() {
		return data;
	}
	public void setData(List<ApELEvent> data) {
		this.data = data;
	}
	@Override
	public String toString() {
		return "EventHistoryDTO [totalRows=" + totalRows + ", data=" + data + "]";
	}
}
