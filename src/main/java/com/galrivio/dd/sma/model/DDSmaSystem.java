/*
 * Holds a safety system's components with their statuses and derives an overall system status from
 * them. A new system starts with one component in UNKNOWN state and an overall status of UNKNOWN.
 */
package com.galrivio.dd.sma.model;

import java.util.HashMap;
import java.util.Map;

public class DDSmaSystem {

	public DDSmaSystem(String componentName) {
		status = DDSmaSystemStatus.UNKNOWN;
		components = new HashMap<String, DDSmaComponentStatus>();
		components.put(componentName, DDSmaComponentStatus.UNKNOWN);
	}
	
	private DDSmaSystemStatus status;
	private Map<String,DDSmaComponentStatus> components;

	public DDSmaSystemStatus getStatus() {
		return status;
	}
	public void setStatus(DDSmaSystemStatus status) {
		this.status = status;
	}
	public Map<String,DDSmaComponentStatus> getComponents() {
		return components;
	}
	public void setComponents(Map<String,DDSmaComponentStatus> components) {
		this.components = components;
	}
	
	/**
	 * Returns the derived status without storing it; setStatus must be called to keep it. The
	 * first UNKNOWN or INTERRUPTED component found decides the result, so when both are present
	 * the HashMap iteration order picks which. For example, {a=OK, b=INTERRUPTED} gives STOPPED,
	 * and an all-OK or empty map gives RUNNING.
	 */
	public  DDSmaSystemStatus updateStatus() {
		for(DDSmaComponentStatus status : components.values() ) {
			if(status == DDSmaComponentStatus.UNKNOWN) {
				return DDSmaSystemStatus.UNKNOWN;
			} 
			if(status == DDSmaComponentStatus.INTERRUPTED) {
				return DDSmaSystemStatus.STOPPED;
			} 
		}
		return DDSmaSystemStatus.RUNNING;
	}

}
