// Replacement for the maker's event-log library: filter of the raw event-log list.
package com.galrivio.bip.components.el.objects;

import java.util.List;

/**
 * Query parameters of the raw event list: time range (ISO-8601, UTC when no offset is given),
 * data sources (type), tags (subtype), fields (attributeName), sort and page. A download returns
 * every matching event.
 */
public class EvenLogFilterDTO {

	private String startDate;
	private String endDate;
	private List<String> type;
	private List<String> subtype;
	private List<String> attributeName;
	private int pageNo = 0;
	private int pageSize = 10;
	private SortAttribute sortAttribute = SortAttribute.date;
	private SortType sortType = SortType.desc;
	private boolean download;

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public List<String> getType() {
		return type;
	}

	public void setType(List<String> type) {
		this.type = type;
	}

	public List<String> getSubtype() {
		return subtype;
	}

	public void setSubtype(List<String> subtype) {
		this.subtype = subtype;
	}

	public List<String> getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(List<String> attributeName) {
		this.attributeName = attributeName;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public SortAttribute getSortAttribute() {
		return sortAttribute;
	}

	public void setSortAttribute(SortAttribute sortAttribute) {
		this.sortAttribute = sortAttribute == null ? SortAttribute.date : sortAttribute;
	}

	public SortType getSortType() {
		return sortType;
	}

	public void setSortType(SortType sortType) {
		this.sortType = sortType == null ? SortType.desc : sortType;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}
}
