/*
 * Read-only view of database connection and pool settings. PartitionUtils depends on this
 * interface for the schema name it manages partitions in.
 */
package com.galrivio.dd.ruleengine.partition;

import org.springframework.stereotype.Component;

@Component
public interface IDatabaseProperties {

  public String getDriver();

  public String getPassword();

  public String getPort();

  public String getEndpoint();

  public String getUsername();

  public String getKeyspace();

  public Integer getConnPoolMaxSize();

  public Integer getConnPoolMinSize();

  public Integer getConnPoolTimeoutPeriod();

  public Integer getIdleConnectionTestPeriod();

  public Integer getMaxStatements();
}
