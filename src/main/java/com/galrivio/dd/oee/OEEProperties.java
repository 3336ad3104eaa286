/*
 * Holds the settings bound from external properties under the oee prefix, so a key such as
 * oee.enabled or an indexed oee.process-name entry lands in the matching field through its setter.
 * Every field is a plain value or list with a getter and setter, and there is no validation,
 * default or cross-check, so other code reads whatever the binder stored. The lists are kept as
 * separate collections, and nothing here ties their lengths or orders together. toString renders
 * every field on one line.
 */
package com.galrivio.dd.oee;

import java.util.List;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Spring binds only properties starting with oee. to this class, and with only a no-arg
 * constructor each property needs its public setter.
 */
@ConfigurationProperties(prefix = "oee")
public class OEEProperties {
	
	/**
	 * Stays false when the property is absent, because the binder only calls setters for keys that
	 * are present.
	 */
	private boolean enabled;
	
	/**
	 * List fields stay null, not empty, when no matching property is supplied, so readers must
	 * handle null.
	 */
	private List<String> processName;
	
	private List<String> sig200Ip;
	
	/**
	 * Bound as Integer elements, so each configured port entry must convert to a whole number or
	 * binding fails at startup.
	 */
	private List<Integer> sig200Port;

	/**
	 * Held as raw text, and no cron syntax check happens in this class.
	 */
	private String counterResetCronExpression;
	
	private String restInUrl;

	private String sigRestBody;
	
	private String restOutUrl;
	
	/**
	 * A primitive int, so an absent property gives 0 rather than null.
	 */
	private int availabilitySetIntervalMillis;
	
	/**
	 * Start and end values for the three shift groups are separate Long lists, and nothing here
	 * requires a start list and its end list to be the same size.
	 */
	private List<Long> shiftStartTime;
	
	private List<Long> shiftEndTime;
	
	private List<Long> shift2StartTime;
	
	private List<Long> shift2EndTime;
	
	private List<Long> shift3StartTime;
	
	private List<Long> shift3EndTime;
	
	/**
	 * Each element is a string-to-string map built from one indexed property entry, and its keys
	 * are whatever the configuration supplies.
	 */
	private List<Map<String, String>> shiftBreaks;
	
	private List<Long> totalExpectedPerShift;
	
	private List<Long> totalExpectedPerShift2;
	
	private List<Long> totalExpectedPerShift3;
	
	private boolean captureBeyondShiftTime;

	/**
	 * Stored as a list of Long values, while OEEConfigurationDTO carries mode as a single Boolean,
	 * and this class does no conversion between the two.
	 */
	private List<Long> mode;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Getters return the stored list itself, so any change a caller makes to it is seen by every
	 * other reader of this bean.
	 */
	public List<String> getProcessName() {
		return processName;
	}

	public void setProcessName(List<String> processName) {
		this.processName = processName;
	}

	public List<String> getSig200Ip() {
		return sig200Ip;
	}

	public void setSig200Ip(List<String> sig200Ip) {
		this.sig200Ip = sig200Ip;
	}

	public List<Integer> getSig200Port() {
		return sig200Port;
	}

	public void setSig200Port(List<Integer> sig200Port) {
		this.sig200Port = sig200Port;
	}

	public String getCounterResetCronExpression() {
		return counterResetCronExpression;
	}

	public void setCounterResetCronExpression(String counterResetCronExpression) {
		this.counterResetCronExpression = counterResetCronExpression;
	}

	public String getRestInUrl() {
		return restInUrl;
	}

	public void setRestInUrl(String restInUrl) {
		this.restInUrl = restInUrl;
	}
	
	public String getSigRestBody() {
		return sigRestBody;
	}

	public void setSigRestBody(String sigRestBody) {
		this.sigRestBody = sigRestBody;
	}

	public String getRestOutUrl() {
		return restOutUrl;
	}

	public void setRestOutUrl(String restOutUrl) {
		this.restOutUrl = restOutUrl;
	}

	public int getAvailabilitySetIntervalMillis() {
		return availabilitySetIntervalMillis;
	}

	public void setAvailabilitySetIntervalMillis(int availabilitySetIntervalMillis) {
		this.availabilitySetIntervalMillis = availabilitySetIntervalMillis;
	}

	public List<Long> getShiftStartTime() {
		return shiftStartTime;
	}

	public void setShiftStartTime(List<Long> shiftStartTime) {
		this.shiftStartTime = shiftStartTime;
	}

	public List<Long> getShiftEndTime() {
		return shiftEndTime;
	}

	public void setShiftEndTime(List<Long> shiftEndTime) {
		this.shiftEndTime = shiftEndTime;
	}

	public List<Long> getShift2StartTime() {
		return shift2StartTime;
	}

	public void setShift2StartTime(List<Long> shift2StartTime) {
		this.shift2StartTime = shift2StartTime;
	}

	public List<Long> getShift2EndTime() {
		return shift2EndTime;
	}

	public void setShift2EndTime(List<Long> shift2EndTime) {
		this.shift2EndTime = shift2EndTime;
	}

	public List<Long> getShift3StartTime() {
		return shift3StartTime;
	}

	public void setShift3StartTime(List<Long> shift3StartTime) {
		this.shift3StartTime = shift3StartTime;
	}

	public List<Long> getShift3EndTime() {
		return shift3EndTime;
	}

	public void setShift3EndTime(List<Long> shift3EndTime) {
		this.shift3EndTime = shift3EndTime;
	}

	public List<Map<String, String>> getShiftBreaks() {
		return shiftBreaks;
	}

	public void setShiftBreaks(List<Map<String, String>> shiftBreaks) {
		this.shiftBreaks = shiftBreaks;
	}
	
	public List<Long> getTotalExpectedPerShift() {
		return totalExpectedPerShift;
	}
	
	public List<Long> getTotalExpectedPerShift2() {
		return totalExpectedPerShift2;
	}

	public void setTotalExpectedPerShift2(List<Long> totalExpectedPerShift2) {
		this.totalExpectedPerShift2 = totalExpectedPerShift2;
	}

	public List<Long> getTotalExpectedPerShift3() {
		return totalExpectedPerShift3;
	}

	public void setTotalExpectedPerShift3(List<Long> totalExpectedPerShift3) {
		this.totalExpectedPerShift3 = totalExpectedPerShift3;
	}

	public void setTotalExpectedPerShift(List<Long> totalExpectedPerShift) {
		this.totalExpectedPerShift = totalExpectedPerShift;
	}

	public boolean isCaptureBeyondShiftTime() {
		return captureBeyondShiftTime;
	}

	public void setCaptureBeyondShiftTime(boolean captureBeyondShiftTime) {
		this.captureBeyondShiftTime = captureBeyondShiftTime;
	}

	public List<Long> getMode() {
		return mode;
	}

	public void setMode(List<Long> mode) {
		this.mode = mode;
	}

	/**
	 * Concatenates every field, including the URLs and the request body text, so lists appear in
	 * their own toString form and unset fields print as null.
	 */
	@Override
	public String toString() {
		return "OEEProperties [enabled=" + enabled + ", processName=" + processName + ", sig200Ip=" + sig200Ip
				+ ", sig200Port=" + sig200Port + ", counterResetCronExpression=" + counterResetCronExpression
				+ ", restInUrl=" + restInUrl + ", sigRestBody=" + sigRestBody + ", restOutUrl=" + restOutUrl
				+ ", availabilitySetIntervalMillis=" + availabilitySetIntervalMillis + ", shiftStartTime=" + shiftStartTime
				+ ", shiftEndTime=" + shiftEndTime + ", shift2StartTime=" + shift2StartTime + ", shift2EndTime="
				+ shift2EndTime + ", shift3StartTime=" + shift3StartTime + ", shift3EndTime=" + shift3EndTime
				+ ", shiftBreaks=" + shiftBreaks + ", totalExpectedPerShift=" + totalExpectedPerShift
				+ ", totalExpectedPerShift2=" + totalExpectedPerShift2 + ", totalExpectedPerShift3="
				+ totalExpectedPerShift3 + ", captureBeyondShiftTime=" + captureBeyondShiftTime + ", mode=" + mode + "]";
	}
	
}
