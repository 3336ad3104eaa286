/*
 * Maps a textual true/false component reading to OK or INTERRUPTED. UNKNOWN is the starting state
 * DDSmaSystem gives a new component; getStatus never returns it.
 */
package com.galrivio.dd.sma.model;

import com.galrivio.dd.sma.exception.DDSmaUnknownStatusException;

public enum DDSmaComponentStatus {
	
	OK,INTERRUPTED,UNKNOWN;
	
	/**
	 * Matching is exact and case-sensitive: "TRUE" throws DDSmaUnknownStatusException, and a null
	 * argument throws NullPointerException from the string switch.
	 */
	public static DDSmaComponentStatus getStatus(String status) throws DDSmaUnknownStatusException {
		
		switch(status) {
			case "true":
				return OK;
			case "false":
				return INTERRUPTED;
			default:
				throw new DDSmaUnknownStatusException("The status :" + status + "is not a known flexi soft status");
		}
		
	}

}
