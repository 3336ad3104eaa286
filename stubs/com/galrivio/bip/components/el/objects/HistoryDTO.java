// Replacement for the maker's event-log library: one result of a historian query.
package com.galrivio.bip.components.el.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * TABLE: events holds the page and totalRows the number of matching rows. WIDGET: one series of a
 * data source (type) and field (attributeName), with data points and the latest value (last).
 */
public class HistoryDTO {

	private String type;
	private String attributeName;
	private Long totalRows = 0L;
	private List<EventDTO> events = new ArrayList<>();
	private List<HistoryDataDTO> data = new ArrayList<>();
	private Object last;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public Long getTotalRows() {
		return totalRows;
	}

	public void setTotalRows(Long totalRows) {
		this.totalRows = totalRows;
	}

	public List<EventDTO> getEvents() {
		return events;
	}

	public void setEvents(List<EventDTO> events) {
		this.events = events;
	}

	public List<HistoryDataDTO> getData() {
		return data;
	}

	public void setData(List<HistoryDataDTO> data) {
		this.data = data;
	}

	public Object getLast() {
		return last;
	}

	public void setLast(Object last) {
		this.last = last;
	}
}
