/*
 * Reports the health of one stored field and tag of a data source, with an error code, description
 * and resolution text. It is filled either through the six-argument constructor or through setters
 * after the empty one; every value is a string and none is checked.
 */
package com.galrivio.dd.dto.datasource;

/**
 * Health of one stored field (persist data key) of a data source.
 */
public class PersistDataKeyHealthStatusDTO {

	private String fieldName;
	private String tag;
	/**
	 * Free text; this class defines no fixed set of states.
	 */
	private String healthState;
	private String errorCode;
	private String errorDescription;
	private String errorResolution;

	public PersistDataKeyHealthStatusDTO() {
	}

	/**
	 * Arguments follow field order; passing null for the error parts leaves them null.
	 */
	public PersistDataKeyHealthStatusDTO(String fieldName, String tag, String healthState, String errorCode,
			String errorDescription, String errorResolution) {
		this.fieldName = fieldName;
		this.tag = tag;
		this.healthState = healthState;
		this.errorCode = errorCode;
		this.errorDescription = errorDescription;
		this.errorResolution = errorResolution;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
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

	@Override
	public String toString() {
		// Leaves out the error description and resolution, so a log line shows only the field,
		// tag, state and code.
		return "PersistDataKeyHealthStatusDTO [fieldName=" + fieldName + ", tag=" + tag + ", healthState="
				+ healthState + ", errorCode=" + errorCode + "]";
	}
}
