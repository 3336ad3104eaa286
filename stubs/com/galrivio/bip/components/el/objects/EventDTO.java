// Replacement for the maker's event-log library: one row of a historian TABLE result.
package com.galrivio.bip.components.el.objects;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A stored event (value) or an aggregate of a group of events (count ... last). The field names
 * are the column names of the historian CSV export. date and eventTime are UTC,
 * "yyyy-MM-dd HH:mm:ss.SSS"; "" stands for no tag.
 */
public class EventDTO {

	private String type;
	private String subtype;
	private String attributeName;
	private Object value;
	private String date;
	private String eventTime;
	private Object count;
	private Object min;
	private Object max;
	private Object sum;
	private Object avg;
	private Object last;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getEventTime() {
		return eventTime;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	public Object getCount() {
		return count;
	}

	public void setCount(Object count) {
		this.count = count;
	}

	public Object getMin() {
		return min;
	}

	public void setMin(Object min) {
		this.min = min;
	}

	public Object getMax() {
		return max;
	}

	public void setMax(Object max) {
		this.max = max;
	}

	public Object getSum() {
		return sum;
	}

	public void setSum(Object sum) {
		this.sum = sum;
	}

	public Object getAvg() {
		return avg;
	}

	public void setAvg(Object avg) {
		this.avg = avg;
	}

	public Object getLast() {
		return last;
	}

	public void setLast(Object last) {
		this.last = last;
	}

	/** True when the row carries neither a value nor an aggregate. */
	@JsonIgnore
	public boolean isEmpty() {
		return value == null && count == null && min == null && max == null && sum == null && avg == null
				&& last == null;
	}

	@Override
	public String toString() {
		return "EventDTO [type=" + type + ", subtype=" + subtype + ", attributeName=" + attributeName + ", value="
				+ value + ", date=" + date + ", count=" + count + ", min=" + min + ", max=" + max + ", sum=" + sum
				+ ", avg=" + avg + ", last=" + last + "]";
	}
}
