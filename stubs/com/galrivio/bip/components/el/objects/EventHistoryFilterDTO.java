// Replacement for the maker's event-log library: filter of a historian query, list, pivot or export.
package com.galrivio.bip.components.el.objects;

import java.util.HashMap;
import java.util.Map;

/**
 * The historian filter plus the flags of the pivot and export paths. fieldDataTypes (data source
 * -> field -> data type) types the values of fields whose events carry no data type.
 */
public class EventHistoryFilterDTO extends EventLogHistoryFilterDTO {

	private boolean pivoting;
	private boolean download;
	private boolean downloadMedia;
	private int totalFieldCount;
	private Map<String, Map<String, String>> fieldDataTypes = new HashMap<>();
	private Map<String, String> dataSourceCreationDates = new HashMap<>();

	public boolean isPivoting() {
		return pivoting;
	}

	public void setPivoting(boolean pivoting) {
		this.pivoting = pivoting;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public boolean isDownloadMedia() {
		return downloadMedia;
	}

	public void setDownloadMedia(boolean downloadMedia) {
		this.downloadMedia = downloadMedia;
	}

	public int getTotalFieldCount() {
		return totalFieldCount;
	}

	public void setTotalFieldCount(int totalFieldCount) {
		this.totalFieldCount = totalFieldCount;
	}

	public Map<String, Map<String, String>> getFieldDataTypes() {
		return fieldDataTypes;
	}

	public void setFieldDataTypes(Map<String, Map<String, String>> fieldDataTypes) {
		this.fieldDataTypes = fieldDataTypes == null ? new HashMap<>() : fieldDataTypes;
	}

	public Map<String, String> getDataSourceCreationDates() {
		return dataSourceCreationDates;
	}

	public void setDataSourceCreationDates(Map<String, String> dataSourceCreationDates) {
		this.dataSourceCreationDates = dataSourceCreationDates == null ? new HashMap<>() : dataSourceCreationDates;
	}
}
