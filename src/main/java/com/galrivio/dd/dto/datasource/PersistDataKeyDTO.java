/*
 * Holds the variables to store for a data source, along with a polling rate, and runs two checks
 * over that list. The checks ask whether any entry is bound to a component, and whether every
 * entry that gives a component position also names a component. Both read componentId from each
 * PersistFieldDTO and treat a blank id like a missing one.
 */
package com.galrivio.dd.dto.datasource;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel
public class PersistDataKeyDTO {
	/**
	 * Marked for removal, yet still bound from JSON and printed by toString.
	 */
	@Deprecated(since = "FA 1.0", forRemoval = true)
	private String pollingMethod;
	/**
	 * The documented range of 30 to 86,400,000 ms is not checked here; null is accepted too.
	 */
	private Integer pollingFrequencyInMilliseconds;
	List<PersistFieldDTO> dataKey;
	
	@ApiModelProperty(position = 1, required = false, value = "FA 0.5 used polling method for determining if all data needs to be sored or only changes needs to be stored", allowEmptyValue = true, hidden = true)
	public String getPollingMethod() {
		return pollingMethod;
	}
	public void setPollingMethod(String pollingMethod) {
		this.pollingMethod = pollingMethod;
	}
	@ApiModelProperty(position = 3, required = true, value = "list of persist data key definition to be stored", allowEmptyValue = false)
	public List<PersistFieldDTO> getDataKey() {
		return dataKey;
	}
	public void setDataKey(List<PersistFieldDTO> dataKey) {
		this.dataKey = dataKey;
	}
	@ApiModelProperty(position = 2, required = true, value = "Rate at which DD polls defined data source in milliseconds ranging from 30 ms to 1 day (86,400,000 ms)", allowEmptyValue = false, dataType="Integer", example="5000", allowableValues="[30,86400000]")
	public Integer getPollingFrequencyInMilliseconds() {
		return pollingFrequencyInMilliseconds;
	}
	public void setPollingFrequencyInMilliseconds(Integer pollingFrequencyInMilliseconds) {
		this.pollingFrequencyInMilliseconds = pollingFrequencyInMilliseconds;
	}
	@Override
	public String toString() {
		return "PersistDataKeyDTO [pollingMethod=" + pollingMethod + ", pollingFrequencyInMilliseconds="
				+ pollingFrequencyInMilliseconds + ", dataKey=" + dataKey + "]";
	}
	
	/**
	 * @return true If any safety field is added in data storage field definition
	 */
	public boolean containsSafetyComponent() {
		// dataKey must be non-null, because iterating a null list throws NullPointerException; an
		// empty list returns false. An id made only of whitespace, such as "  ", does not count.
		for (PersistFieldDTO dto : dataKey) {
			if (dto.getComponentId() != null && !dto.getComponentId().isBlank())
				return true;
		}
		return false;
	}
	
	/**
	 * @return false If a component position is added without adding the component
	 */
	public boolean validateComponentPosition() {
		// Stops at the first entry with any non-null position and a null or blank componentId. A
		// position with componentId " " fails, and an id with no position passes. An empty list
		// returns true.
		for (PersistFieldDTO dto : dataKey) {
			if (dto.getComponentPosition() != null && (dto.getComponentId() == null || dto.getComponentId().isBlank())) {
				return false;
			}
		}
		return true;
	}
}
