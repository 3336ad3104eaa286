// Replacement for the maker's event-log library: one row of a pivoted historian table.
package com.galrivio.bip.components.el.objects;

import java.util.HashMap;
import java.util.Map;

/**
 * One time, data source and tag; keyValues maps a column (field, "field (fn)" or "Note") to its
 * value.
 */
public class PivotHistoryDTO {

	private String dateTime;
	private String dsName;
	private String tag;
	private Map<String, Object> keyValues = new HashMap<>();

	public PivotHistoryDTO(String dateTime, String dsName, String tag) {
		this.dateTime = dateTime;
		this.dsName = dsName;
		this.tag = tag;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getDsName() {
		return dsName;
	}

	public String getTag() {
		return tag;
	}

	public Map<String, Object> getKeyValues() {
		return keyValues;
	}

	public void setKeyValues(Map<String, Object> keyValues) {
		this.keyValues = keyValues;
	}
}
