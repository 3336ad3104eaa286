/*
 * Overall state of a safety system, as computed by DDSmaSystem.updateStatus.
 */
package com.galrivio.dd.sma.model;

public enum DDSmaSystemStatus {
	
	RUNNING,STOPPED,UNKNOWN

}
