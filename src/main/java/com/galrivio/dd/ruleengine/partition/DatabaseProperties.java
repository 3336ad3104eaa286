/*
 * Holds database connection and c3p0 pool settings that Spring injects from property placeholders,
 * and exposes them through the IDatabaseProperties getters. The schema name property is stored as
 * keyspace, which PartitionUtils reads to pick the schema for partition work. The pool settings
 * are bound as Integer, so a non-numeric value fails conversion when the bean is created, while
 * the port is kept as a String.
 */
package com.galrivio.dd.ruleengine.partition;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DatabaseProperties implements IDatabaseProperties {

  @Value("${database.driver}")
  private String driver;

  @Value("${database.password}")
  private String password;

  @Value("${database.port}")
  private String port;

  @Value("${database.endpoint}")
  private String endpoint;

  @Value("${dd.db.username}")
  private String username;


  /**
   * Bound from the schema name property rather than a keyspace property; getKeyspace returns it.
   */
  @Value("${dd.db.schema.name}")
  private String keyspace;

  @Value("${c3p0.max_size}")
  private Integer connPoolMaxSize;

  @Value("${c3p0.min_size}")
  private Integer connPoolMinSize;

  @Value("${c3p0.timeout}")
  private Integer connPoolTimeoutPeriod;

  @Value("${c3p0.idle_test_period}")
  private Integer idleConnectionTestPeriod;

  @Value("${c3p0.max_statements}")
  private Integer maxStatements;

  private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseProperties.class);

  public String getDriver() {
    return driver;
  }

  public String getPassword() {
    return password;
  }

  public String getPort() {
    return port;
  }

  public String getEndpoint() {
    return endpoint;
  }

  public String getUsername() {
    return username;
  }

  public String getKeyspace() {
    return keyspace;
  }

  public Integer getConnPoolMaxSize() {
    return connPoolMaxSize;
  }

  public Integer getConnPoolMinSize() {
    return connPoolMinSize;
  }

  public Integer getConnPoolTimeoutPeriod() {
    return connPoolTimeoutPeriod;
  }

  public Integer getIdleConnectionTestPeriod() {
    return idleConnectionTestPeriod;
  }

  public Integer getMaxStatements() {
    return maxStatements;
  }

  /**
   * Runs once after injection and only logs that the properties are ready.
   */
  @PostConstruct
  public void init() {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("Hibernate Properties Initialized");
    }
  }
}
