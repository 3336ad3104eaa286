/*
 * Holds four name lists, each started empty so a getter on a new object never returns null. With
 * no setters, callers fill them by adding to the live lists the getters return.
 */
package com.galrivio.dd.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * What an import file holds, by name: its data sources, dashboard ids, reports and media servers.
 */
public class DashboardProjectDTO {

	private List<String> datasources = new ArrayList<>();
	private List<String> dashboards = new ArrayList<>();
	private List<String> reports = new ArrayList<>();
	private List<String> mediaServers = new ArrayList<>();

	public List<String> getDatasources() {
		return datasources;
	}

	public List<String> getDashboards() {
		return dashboards;
	}

	public List<String> getReports() {
		return reports;
	}

	public List<String> getMediaServers() {
		return mediaServers;
	}
}
