/*
 * Mutable snapshot of one data source's health: its state, an error code with description and
 * resolution, per-key health entries, an error threshold, update and success times, and a count.
 * It can be built empty and filled by setters, or filled in one step through the ten-argument
 * constructor. Timestamps are kept as strings, so their format is set by whoever fills them, not
 * here.
 */
package com.galrivio.dd.dto.datasource;

import java.util.Map;

public class DataSourceHealthStatusDTO {
  private String dataSourceName;
  private String healthState;
  private String errorCode;
  private String errorDescription;
  private String errorResolution;
  /**
   * Maps String keys to per-key health entries. It stays null until set and is stored by
   * reference.
   */
  private Map<String, PersistDataKeyHealthStatusDTO> persistDataKeyHealthStatus;
  /**
   * A boxed Float, so it can be null, and unboxing a null into a float throws
   * NullPointerException.
   */
  private Float persistDataKeyErrorThreshold;
  private String lastUpdateTime;
  private String lastSuccessTime;
  /**
   * A primitive int, so it starts at 0 and is never null.
   */
  private int healthStatusCount;

  /**
   * Leaves each object field null and healthStatusCount at 0, ready for setter-based filling.
   */
  public DataSourceHealthStatusDTO() {}

  /**
   * Parameter order differs from assignment order, which is harmless because each field is set
   * once. Callers must follow the parameter list, where lastUpdateTime comes before
   * lastSuccessTime. Both are Strings, so swapping them still compiles.
   */
  public DataSourceHealthStatusDTO(String dataSourceName, String healthState, String errorCode, String errorDescription,
                                   String errorResolution, Map<String, PersistDataKeyHealthStatusDTO> persistDataKeyHealthStatus,
                                   Float persistDataKeyErrorThreshold, String lastUpdateTime, String lastSuccessTime, int healthStatusCount) {
    super();
    this.dataSourceName = dataSourceName;
    this.healthState = healthState;
    this.errorCode = errorCode;
    this.errorDescription = errorDescription;
    this.errorResolution = errorResolution;
    this.lastSuccessTime = lastSuccessTime;
    // The map is kept by reference, so later changes the caller makes to it show through this
    // object.
    this.persistDataKeyHealthStatus = persistDataKeyHealthStatus;
    this.persistDataKeyErrorThreshold = persistDataKeyErrorThreshold;
    this.lastUpdateTime = lastUpdateTime;
    this.healthStatusCount = healthStatusCount;
  }


  public String getDataSourceName() {
    return dataSourceName;
  }

  public void setDataSourceName(String dataSourceName) {
    this.dataSourceName = dataSourceName;
  }

  public String getHealthState() {
    return healthState;
  }

  public void setHealthState(String healthState) {
    this.healthState = healthState;
  }

  public String getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  public String getErrorDescription() {
    return errorDescription;
  }

  public void setErrorDescription(String errorDescription) {
    this.errorDescription = errorDescription;
  }

  public String getErrorResolution() {
    return errorResolution;
  }

  public void setErrorResolution(String errorResolution) {
    this.errorResolution = errorResolution;
  }

  public Map<String, PersistDataKeyHealthStatusDTO> getPersistDataKeyHealthStatus() {
    return persistDataKeyHealthStatus;
  }

  public void setPersistDataKeyHealthStatus(
          Map<String, PersistDataKeyHealthStatusDTO> persistDataKeyHealthStatus) {
    this.persistDataKeyHealthStatus = persistDataKeyHealthStatus;
  }

  /**
   * Returns the boxed value, which may be null.
   */
  public Float getPersistDataKeyErrorThreshold() {
    return persistDataKeyErrorThreshold;
  }

  public void setPersistDataKeyErrorThreshold(Float persistDataKeyErrorThreshold) {
    this.persistDataKeyErrorThreshold = persistDataKeyErrorThreshold;
  }

  public String getLastUpdateTime() {
    return lastUpdateTime;
  }

  public void setLastUpdateTime(String lastUpdateTime) {
    this.lastUpdateTime = lastUpdateTime;
  }

  public int getHealthStatusCount() {
    return healthStatusCount;
  }

  public void setHealthStatusCount(int healthStatusCount) {
    this.healthStatusCount = healthStatusCount;
  }

  public String getLastSuccessTime() {
    return lastSuccessTime;
  }

  public void setLastSuccessTime(String lastSuccessTime) {
    this.lastSuccessTime = lastSuccessTime;
  }

  /**
   * Appends fields in declaration order, and null fields print as null. The map prints through its
   * own toString, which includes each entry's toString.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("DataSourceHealthStatusDTO [dataSourceName=");
    builder.append(dataSourceName);
    builder.append(", healthState=");
    builder.append(healthState);
    builder.append(", errorCode=");
    builder.append(errorCode);
    builder.append(", errorDescription=");
    builder.append(errorDescription);
    builder.append(", errorResolution=");
    builder.append(errorResolution);
    builder.append(", persistDataKeyHealthStatus=");
    builder.append(persistDataKeyHealthStatus);
    builder.append(", persistDataKeyErrorThreshold=");
    builder.append(persistDataKeyErrorThreshold);
    builder.append(", lastUpdateTime=");
    builder.append(lastUpdateTime);
    builder.append(", lastSuccessTime=");
    builder.append(lastSuccessTime);
    builder.append(", healthStatusCount=");
    builder.append(healthStatusCount);
    builder.append("]");
    return builder.toString();
  }
}
