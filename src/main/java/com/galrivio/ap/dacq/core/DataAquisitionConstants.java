/*
 * Holds shared settings for data acquisition: one CQL insert statement and two property key names
 * for host address and port.
 */
package com.galrivio.ap.dacq.core;

/**
 * Constants related configuration of Data aquisition module
 * 
 *
 */
public class DataAquisitionConstants {
	
	
	/**
	 * The five placeholders bind id, acquired_time, meta_data, raw_data and host_info in that
	 * order.
	 */
	public static final String INSERT_SYSTEM_RAWDATA_CQL = "INSERT INTO system_raw_data (id,acquired_time,meta_data,raw_data,host_info)"
			+ "VALUES (?,?,?,?,?)";
	
	public static final String IP_ADDRESS = "hostIpAddress";
	
	public static final String PORT_NUMBER = "hostPortNumber";
	
	
	private DataAquisitionConstants(){
		
	}

}
