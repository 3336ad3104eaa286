/*
 * Mutable bean for one alert: key, assigned name, comparator and value strings, a nested
 * AlertMethodDTO, phone, email, frequency and message. Only the implicit no-argument constructor
 * exists, so every field starts null and is filled through setters.
 */
package com.galrivio.dd.dto.datasource;

public class AlertDTO {
	

	private String alertKey;
	private String assignedName;
	/**
	 * Comparator and value are both plain strings, and this class does no parsing or checking of
	 * either.
	 */
	private String dataComparator;
	private String value;
	
	/**
	 * Package-private, unlike the other fields, so classes in this package can read or replace it
	 * without going through the accessors.
	 */
	AlertMethodDTO alertMethodObject;

	private String phoneNumber;
	private String emailAddress;
	/**
	 * Held as free text, and no unit or allowed values are enforced here.
	 */
	private String alertFrequency;
	
	private String alertMessage;

	public String getAlertKey() {
		return alertKey;
	}

	public void setAlertKey(String alertKey) {
		this.alertKey = alertKey;
	}

	public String getAssignedName() {
		return assignedName;
	}

	public void setAssignedName(String assignedName) {
		this.assignedName = assignedName;
	}

	public String getDataComparator() {
		return dataComparator;
	}

	public void setDataComparator(String dataComparator) {
		this.dataComparator = dataComparator;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public AlertMethodDTO getAlertMethodObject() {
		return alertMethodObject;
	}

	public void setAlertMethodObject(AlertMethodDTO alertMethodObject) {
		this.alertMethodObject = alertMethodObject;
	}	
	
	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getAlertFrequency() {
		return alertFrequency;
	}

	public void setAlertFrequency(String alertFrequency) {
		this.alertFrequency = alertFrequency;
	}	
	
	public String getAlertMessage() {
		return alertMessage;
	}

	public void setAlertMessage(String alertMessage) {
		this.alertMessage = alertMessage;
	}	


	/**
	 * Includes the nested method object through its own toString and the contact fields verbatim.
	 */
	@Override
	public String toString() {
		return "AlertDTO [alertKey=" + alertKey + ", assignedName=" + assignedName + ", dataComparator="
				+ dataComparator + ", value=" + value + ", alertMethodObject=" + alertMethodObject + ", phoneNumber="
				+ phoneNumber + ", emailAddress=" + emailAddress + ", alertFrequency=" + alertFrequency
				+ ", alertMessage=" + alertMessage + "]";
	}
}
