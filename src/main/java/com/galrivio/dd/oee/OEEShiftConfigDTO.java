/*
 * Lombok accessor bean for one shift's start, end and expected total as longs.
 */
package com.galrivio.dd.oee;

import lombok.Data;

@Data
public class OEEShiftConfigDTO {
	
	
	private long shiftStartTime;
	    
    private long shiftEndTime;
    
    private long totalExpectedPerShift;
    
   
}
