/*
 * The same three shift values held as text, with Lombok accessors.
 */
package com.galrivio.dd.oee;

import lombok.Data;

@Data
public class OEEShiftConfigStringDTO {
	
	
	private String shiftStartTime;
	    
    private String shiftEndTime;
    
    private String totalExpectedPerShift;
}
