/*
 * Spring component whose init method hands two fixed table names to PartitionUtils, asking it to
 * reset an hourly partition task for them.
 */
package com.galrivio.dd.ruleengine.starter;

import com.galrivio.dd.ruleengine.partition.PartitionUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ApplicationStarter {
	
	/**
	 * Any table added here gets the same hour unit and count as the others, since init passes the
	 * whole array in one resetTask call.
	 */
	private static final String[] HOURLY_PARTITIONED_TABLES = { "intermediate_data", "last_message_sent_log" };
	
	@Autowired
	private PartitionUtils partitionUtils;
	
	public void init() {
		partitionUtils.resetTask(PartitionUtils.ParitionUnit.HOUR, 720, HOURLY_PARTITIONED_TABLES);
	}

}
