/*
 * Wraps a list of OEEConfigurationDTO entries and can derive the list of their ids.
 */
package com.galrivio.dd.oee.dto;

import java.util.ArrayList;
import java.util.List;

public class OEEConfigurationsDTO {

	private List<OEEConfigurationDTO> oeeConfigurations;

	public OEEConfigurationsDTO() {
	}

	public OEEConfigurationsDTO(List<OEEConfigurationDTO> oeeConfigurations) {
		super();
		this.oeeConfigurations = oeeConfigurations;
	}

	public List<OEEConfigurationDTO> getOeeConfigurations() {
		return oeeConfigurations;
	}

	public void setOeeConfigurations(List<OEEConfigurationDTO> oeeConfigurations) {
		this.oeeConfigurations = oeeConfigurations;
	}

	/**
	 * Builds a new list on each call, keeping list order, duplicates and null ids. An empty list
	 * gives an empty result, and a null wrapped list makes the loop throw NullPointerException.
	 */
	public List<String> getOeeConfigurationIds() {
		List<String> oeeConfigurationIds = new ArrayList<>();
		for (OEEConfigurationDTO configuration : this.getOeeConfigurations()) {
			oeeConfigurationIds.add(configuration.getId());
		}
		return oeeConfigurationIds;
	}

}
