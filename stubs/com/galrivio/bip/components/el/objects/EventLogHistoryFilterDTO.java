// Replacement for the maker's event-log library: filter of a historian query.
package com.galrivio.bip.components.el.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Time range (ISO-8601, UTC when no offset is given), data sources (type), fields (name), tags
 * (subType), bucket, aggregate functions with their grouping, sort and page. Empty lists mean
 * "all"; a page size of 0 or less means no paging.
 */
public class EventLogHistoryFilterDTO {

	private String startDate;
	private String endDate;
	private List<String> type;
	private List<String> name;
	private List<String> subType;
	private List<AggregateFunction> functions = new ArrayList<>();
	private List<GroupBy> groupBy = new ArrayList<>();
	private int pageNo = 0;
	private int pageSize = 10;
	private SortAttribute sortAttribute = SortAttribute.date;
	private SortType sortType = SortType.desc;
	private QueryType queryType = QueryType.TABLE;
	private String bucketName;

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

	public List<String> getName() {
		return name;
	}

	public void setName(List<String> name) {
		this.name = name;
	}

	public List<String> getSubType() {
		return subType;
	}

	public void setSubType(List<String> subType) {
		this.subType = subType;
	}

	public List<AggregateFunction> getFunctions() {
		return functions;
	}

	/** Never null: null becomes an empty list. */
	public void setFunctions(List<AggregateFunction> functions) {
		this.functions = functions == null ? new ArrayList<>() : new ArrayList<>(functions);
	}

	public List<GroupBy> getGroupBy() {
		return groupBy;
	}

	/** Never null and always modifiable: callers clear and refill it. */
	public void setGroupBy(List<GroupBy> groupBy) {
		this.groupBy = groupBy == null ? new ArrayList<>() : new ArrayList<>(groupBy);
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

	/** Null keeps sorting by date. */
	public void setSortAttribute(SortAttribute sortAttribute) {
		this.sortAttribute = sortAttribute == null ? SortAttribute.date : sortAttribute;
	}

	public SortType getSortType() {
		return sortType;
	}

	/** Null keeps the descending order. */
	public void setSortType(SortType sortType) {
		this.sortType = sortType == null ? SortType.desc : sortType;
	}

	public QueryType getQueryType() {
		return queryType;
	}

	/** Null keeps TABLE. */
	public void setQueryType(QueryType queryType) {
		this.queryType = queryType == null ? QueryType.TABLE : queryType;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [startDate=" + startDate + ", endDate=" + endDate + ", type=" + type
				+ ", name=" + name + ", subType=" + subType + ", functions=" + functions + ", groupBy=" + groupBy
				+ ", pageNo=" + pageNo + ", pageSize=" + pageSize + ", sortAttribute=" + sortAttribute + ", sortType="
				+ sortType + ", queryType=" + queryType + ", bucketName=" + bucketName + "]";
	}
}
