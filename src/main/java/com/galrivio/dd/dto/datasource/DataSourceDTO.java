/*
 * Carries a data source's connectivity definition, persistence settings, sample data and audit
 * fields as JSON through the API, with Swagger annotations ordering the documented properties.
 * Jackson ignores unknown properties, so payloads with extra fields still deserialize. The clone
 * method gives callers a copy whose persist data key object and key list can be changed without
 * touching the original.
 */
package com.galrivio.dd.dto.datasource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;

/**
 * With ignoreUnknown set, fields not declared here are dropped on deserialization instead of
 * raising an error.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataSourceDTO implements Cloneable {
	/**
	 * Connectivity definition for a named data source.
	 */

	DataSourceValidationDTO dataSourceValidationObject;

	/**
	 * Boxed, so the value can be null when JSON omits it, even though its setter takes a
	 * primitive.
	 */
	Boolean isPersistEnabled;

	PersistDataKeyDTO persistDataKeyObject;

	String sampleDataResponse;

	/**
	 * No getter annotation documents this value, so Swagger lists it without a position or
	 * description.
	 */
	Float persistDataKeyErrorThreshold;
	
	String createdUser;
	
	String updatedUser;
	
	/**
	 * Audit dates are kept as strings here and not parsed into date types by this class.
	 */
	String createdDate;
	
	String updatedDate;
	
	/**
	 * Positions 1, 2, 3 and 6 on the annotated getters set the order in the generated docs, not
	 * the order of the fields.
	 */
	@ApiModelProperty(position=1, required=true,
			value="Connectivity definition for a named data source")
	public DataSourceValidationDTO getDataSourceValidationObject() {
		return dataSourceValidationObject;
	}

	public void setDataSourceValidationObject(DataSourceValidationDTO dataSourceValidationObject) {
		this.dataSourceValidationObject = dataSourceValidationObject;
	}

	@ApiModelProperty(position=3, required=true,
			value="Persist data key definition")
	public PersistDataKeyDTO getPersistDataKeyObject() {
		return persistDataKeyObject;
	}

	public void setPersistDataKeyObject(PersistDataKeyDTO persistDataKeyObject) {
		this.persistDataKeyObject = persistDataKeyObject;
	}

	@ApiModelProperty(position=2, required=true,
			value="If true, will use Persist data key object definition.")
	public Boolean getIsPersistEnabled() {
		return isPersistEnabled;
	}

	/**
	 * Because the parameter is a primitive boolean, this setter can never put null back into the
	 * field.
	 */
	public void setIsPersistEnabled(boolean isPersistEnabled) {
		this.isPersistEnabled = isPersistEnabled;
	}
	
	@ApiModelProperty(position=6, required=false,
			value="contains raw data based on which this datasource is configured.")
	public String getSampleDataResponse() {
		return sampleDataResponse;
	}

	public void setSampleDataResponse(String sampleDataResponse) {
		this.sampleDataResponse = sampleDataResponse;
	}

	public Float getPersistDataKeyErrorThreshold() {
		return persistDataKeyErrorThreshold;
	}

	public void setPersistDataKeyErrorThreshold(Float persistDataKeyErrorThreshold) {
		this.persistDataKeyErrorThreshold = persistDataKeyErrorThreshold;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}

	public String getUpdatedUser() {
		return updatedUser;
	}

	public void setUpdatedUser(String updatedUser) {
		this.updatedUser = updatedUser;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}

	@Override
	public String toString() {
		// Nested objects are printed through their own toString, so null members appear as the
		// text "null".
		StringBuilder builder = new StringBuilder();
		builder.append("DataSourceDTO [dataSourceValidationObject=");
		builder.append(dataSourceValidationObject);
		builder.append(", isPersistEnabled=");
		builder.append(isPersistEnabled);
		builder.append(", persistDataKeyObject=");
		builder.append(persistDataKeyObject);
		builder.append(", sampleDataResponse=");
		builder.append(sampleDataResponse);
		builder.append(", persistDataKeyErrorThreshold=");
		builder.append(persistDataKeyErrorThreshold);
		builder.append(", pubsubBridgeDataSourceObject=");

		builder.append(", createdUser=");
		builder.append(createdUser);
		builder.append(", createdDate=");
		builder.append(createdDate);
		builder.append(", updatedUser=");
		builder.append(updatedUser);
		builder.append(", updatedDate=");
		builder.append(updatedDate);
		builder.append("]");
		return builder.toString();
	}
	
	/**
	 * The copy is partly deep. Top-level fields are copied by reference, while the persist data
	 * key object and its key list are rebuilt. If any step throws, the stack trace is printed and
	 * null is returned. For example, this happens when the persist data key object is present but
	 * its data key list is null.
	 */
	@Override
	public DataSourceDTO clone() {
		try {
			DataSourceDTO clone = new DataSourceDTO();
			
			clone.setDataSourceValidationObject(this.dataSourceValidationObject);
			// The field is assigned directly rather than through the primitive-taking setter, so a
			// null value is copied as null instead of being unboxed.
			clone.isPersistEnabled = this.isPersistEnabled;
			clone.setSampleDataResponse(this.sampleDataResponse);
			clone.setPersistDataKeyErrorThreshold(this.persistDataKeyErrorThreshold);
			clone.setCreatedUser(this.createdUser);
			clone.setUpdatedUser(this.updatedUser);
			clone.setCreatedDate(this.createdDate);
			clone.setUpdatedDate(this.updatedDate);

			// Without a persist data key object the clone's one stays null and no rebuild happens.
			if (this.getPersistDataKeyObject() != null) {
			PersistDataKeyDTO dataKeyDto = new PersistDataKeyDTO();
			// Polling frequency and method are copied by value from the source's getters into the
			// new PersistDataKeyDTO.
			dataKeyDto.setPollingFrequencyInMilliseconds(this.getPersistDataKeyObject().getPollingFrequencyInMilliseconds());
			dataKeyDto.setPollingMethod(this.getPersistDataKeyObject().getPollingMethod());
			
			// The new ArrayList copies the list itself but not its elements, so both DTOs share
			// the same key objects and only adding or removing keys stays independent.
			dataKeyDto.setDataKey(new ArrayList<>(this.getPersistDataKeyObject().getDataKey()));
			
			clone.setPersistDataKeyObject(dataKeyDto);
			}
			
			return clone;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
