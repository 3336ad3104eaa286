// Replacement for the maker's event-log library: one point of a historian WIDGET series.
package com.galrivio.bip.components.el.objects;

/**
 * date is UTC, "yyyy-MM-dd HH:mm:ss.SSS".
 */
public class HistoryDataDTO {

	private String date;
	private Object value;

	public HistoryDataDTO() {
	}

	public HistoryDataDTO(String date, Object value) {
		this.date = date;
		this.value = value;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
