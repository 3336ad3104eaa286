/*
 * Holds the event selection of a report as parallel lists of event types, attribute names and
 * subtypes, plus the aggregate functions and grouping to apply. Every list starts empty rather
 * than null, though a setter may still replace it with null, and Jackson ignores unknown
 * properties when reading it.
 */
package com.galrivio.dd.dto.report;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.galrivio.bip.components.el.objects.AggregateFunction;
import com.galrivio.bip.components.el.objects.GroupBy;

import java.util.ArrayList;
import java.util.List;

/**
 * Event selection of a report: event types, attribute names and subtypes, aggregate functions and
 * grouping. A single groupBy takes precedence over groupByList.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataFilter {

	private List<String> type = new ArrayList<>();
	private List<String> name = new ArrayList<>();
	private List<String> subType = new ArrayList<>();
	private List<AggregateFunction> functions = new ArrayList<>();
	/**
	 * Null by default, unlike the lists, so code reading the filter must check it before falling
	 * back to groupByList.
	 */
	private GroupBy groupBy;
	private List<GroupBy> groupByList = new ArrayList<>();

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

	public void setFunctions(List<AggregateFunction> functions) {
		this.functions = functions;
	}

	public GroupBy getGroupBy() {
		return groupBy;
	}

	public void setGroupBy(GroupBy groupBy) {
		this.groupBy = groupBy;
	}

	public List<GroupBy> getGroupByList() {
		return groupByList;
	}

	public void setGroupByList(List<GroupBy> groupByList) {
		this.groupByList = groupByList;
	}

}
