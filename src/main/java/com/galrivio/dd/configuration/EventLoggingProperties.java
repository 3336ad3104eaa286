/*
 * Binds event-logging.partitioning.data-retention-days into dataRetentionDays, with Lombok
 * generating the accessors; sixty applies when unset.
 */
package com.galrivio.dd.configuration;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "event-logging.partitioning")
@Component
@Data
public class EventLoggingProperties {

	private int dataRetentionDays=60;

}
