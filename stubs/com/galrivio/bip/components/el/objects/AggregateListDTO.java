// Replacement for the maker's event-log library: an entry of the aggregate function list.
package com.galrivio.bip.components.el.objects;

/**
 * name is the function (also the i18n key), groupName "Aggregation function" or "Data filtering
 * function"; the caller fills in the localized names.
 */
public class AggregateListDTO {

	private String name;
	private String localizedName;
	private String groupName;

	public AggregateListDTO(String name, String groupName) {
		this.name = name;
		this.groupName = groupName;
	}

	public String getName() {
		return name;
	}

	public String getLocalizedName() {
		return localizedName;
	}

	public void setLocalizedName(String localizedName) {
		this.localizedName = localizedName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
