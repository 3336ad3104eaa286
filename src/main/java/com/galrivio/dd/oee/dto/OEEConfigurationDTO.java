/*
 * Carries one configuration entry as text values plus a set of connection health fields. The full
 * constructor copies every configuration value and then calls resetConnectionHealthStatus, so the
 * object starts active, with no errors and a liveSince at construction time. The no-arg
 * constructor leaves those health fields null. The getters for isActive, errorCount and
 * errorMessage turn null or blank values into fixed fallbacks, while toString prints the raw
 * fields.
 */
package com.galrivio.dd.oee.dto;

import java.time.Instant;

public class OEEConfigurationDTO {

	private String id;
	private String processName;
	private String ipAddress;
	private String port;
	private String shiftStartTime;
	private String shiftEndTime;

	private String shift2StartTime;
	private String shift2EndTime;

	private String shift3StartTime;
	private String shift3EndTime;

	private String shiftTotalExpected;
	private String shift2TotalExpected;
	private String shift3TotalExpected;
	
	/**
	 * A Boolean, so it can be null, and getMode returns it unchanged.
	 */
	private Boolean mode;

	/**
	 * The health fields are set only by resetConnectionHealthStatus or their setters, and none of
	 * them is a constructor argument.
	 */
	private Boolean isActive;
	private Integer errorCount;
	private Instant liveSince;
	private String errorMessage;

	/**
	 * Leaves every field null, so the health getters then report inactive, zero errors and a dash
	 * message, and liveSince() returns null.
	 */
	public OEEConfigurationDTO() {
	}

	public OEEConfigurationDTO(String id, String processName, String ipAddress, String port, String shiftStartTime,
			String shiftEndTime, String shift2StartTime, String shift2EndTime, String shift3StartTime,
			String shift3EndTime, String shiftTotalExpected, String shift2TotalExpected, String shift3TotalExpected, Boolean mode) {
		super();
		this.id = id;
		this.processName = processName;
		this.ipAddress = ipAddress;
		this.port = port;
		this.shiftStartTime = shiftStartTime;
		this.shiftEndTime = shiftEndTime;
		this.shift2StartTime = shift2StartTime;
		this.shift2EndTime = shift2EndTime;
		this.shift3StartTime = shift3StartTime;
		this.shift3EndTime = shift3EndTime;
		this.shiftTotalExpected = shiftTotalExpected;
		this.shift2TotalExpected = shift2TotalExpected;
		this.shift3TotalExpected = shift3TotalExpected;
		this.mode = mode;
		// Without this call the health fields would stay null, and getIsActive would report false
		// for a newly built configuration.
		this.resetConnectionHealthStatus();
	}

	/**
	 * Restores the starting health state in place: active, zero errors, liveSince taken from the
	 * current clock, and a dash as the message. Calling it again moves liveSince forward to the
	 * time of the new call.
	 */
	public void resetConnectionHealthStatus() {
		this.isActive = true;
		this.errorCount = 0;
		this.liveSince = Instant.now();
		this.errorMessage = "-";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getShiftStartTime() {
		return shiftStartTime;
	}

	public void setShiftStartTime(String shiftStartTime) {
		this.shiftStartTime = shiftStartTime;
	}

	public String getShiftEndTime() {
		return shiftEndTime;
	}

	public void setShiftEndTime(String shiftEndTime) {
		this.shiftEndTime = shiftEndTime;
	}

	public String getShift2StartTime() {
		return shift2StartTime;
	}

	public void setShift2StartTime(String shift2StartTime) {
		this.shift2StartTime = shift2StartTime;
	}

	public String getShift2EndTime() {
		return shift2EndTime;
	}

	public void setShift2EndTime(String shift2EndTime) {
		this.shift2EndTime = shift2EndTime;
	}

	public String getShift3StartTime() {
		return shift3StartTime;
	}

	public void setShift3StartTime(String shift3StartTime) {
		this.shift3StartTime = shift3StartTime;
	}

	public String getShift3EndTime() {
		return shift3EndTime;
	}

	public void setShift3EndTime(String shift3EndTime) {
		this.shift3EndTime = shift3EndTime;
	}

	public String getShiftTotalExpected() {
		return shiftTotalExpected;
	}

	public void setShiftTotalExpected(String shiftTotalExpected) {
		this.shiftTotalExpected = shiftTotalExpected;
	}

	public String getShift2TotalExpected() {
		return shift2TotalExpected;
	}

	public void setShift2TotalExpected(String shift2TotalExpected) {
		this.shift2TotalExpected = shift2TotalExpected;
	}

	public String getShift3TotalExpected() {
		return shift3TotalExpected;
	}

	public void setShift3TotalExpected(String shift3TotalExpected) {
		this.shift3TotalExpected = shift3TotalExpected;
	}
	
	/**
	 * Maps a null flag to false, so an unset object reads as inactive instead of returning null.
	 */
	public Boolean getIsActive() {
		return isActive == null ? false : isActive;
	}

	public void setIsActive(Boolean isActive) {
		this.isActive = isActive;
	}

	/**
	 * Maps null to 0. For example, a count that was never set reads 0 here, while toString shows
	 * null.
	 */
	public Integer getErrorCount() {
		return errorCount != null ? errorCount : 0;
	}

	public void setErrorCount(Integer errorCount) {
		this.errorCount = errorCount;
	}

	/**
	 * Has no get prefix, so JavaBeans-style property lookup finds setLiveSince without a matching
	 * getter. It returns null on an object built with the no-arg constructor.
	 */
	public Instant liveSince() {
		return liveSince;
	}

	public void setLiveSince(Instant liveSince) {
		this.liveSince = liveSince;
	}

	/**
	 * Returns a dash when the message is null, empty or only whitespace. For example, a stored
	 * value of three spaces reads as "-", and any other text is returned unchanged.
	 */
	public String getErrorMessage() {
		return (errorMessage == null || errorMessage.isBlank()) ? "-" : errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public Boolean getMode() {
		return mode;
	}

	public void setMode(Boolean mode) {
		this.mode = mode;
	}

	/**
	 * Prints the raw field values, so nulls show as null here even where the getters substitute
	 * false, 0 or a dash.
	 */
	@Override
	public String toString() {
		return "OEEConfigurationDTO [id=" + id + ", processName=" + processName + ", ipAddress=" + ipAddress + ", port="
				+ port + ", shiftStartTime=" + shiftStartTime + ", shiftEndTime=" + shiftEndTime + ", shift2StartTime="
				+ shift2StartTime + ", shift2EndTime=" + shift2EndTime + ", shift3StartTime=" + shift3StartTime
				+ ", shift3EndTime=" + shift3EndTime + ", shiftTotalExpected=" + shiftTotalExpected
				+ ", shift2TotalExpected=" + shift2TotalExpected + ", shift3TotalExpected=" + shift3TotalExpected
				+ ", mode=" + mode + ", isActive=" + isActive + ", errorCount=" + errorCount + ", liveSince=" + liveSince
				+ ", errorMessage=" + errorMessage + "]";
	}
	
}
