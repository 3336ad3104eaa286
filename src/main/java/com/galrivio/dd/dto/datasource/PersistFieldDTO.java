/*
 * Holds the settings for one stored variable: its name and flattened JSON path, type and subtype
 * values with flags saying whether those are paths, two store flags, an accuracy range, a
 * transform, media-server info, data types and a bound component. All fields are private, so
 * Jackson binds them through the accessors and skips unknown JSON properties. equals and hashCode
 * compare only part of this state. Entries that differ only in transform, binding, media server,
 * data types or component position therefore count as equal.
 */
package com.galrivio.dd.dto.datasource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.galrivio.dd.dto.mediaserver.MediaServerInfoDTO;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class PersistFieldDTO {
	private VariableAction variableAction;
	private Boolean storeOnlyChanges;
	private Boolean storeOnlyPositiveIncrements;
	private String fieldName;
	private String fieldPath;
	private String typeValue;
	private Boolean isTypeValuePath;
	private String subTypeValue;
	private Boolean isSubTypeValuePath;
	/**
	 * The JSON property name comes from the accessors getAccurecyRange and setAccurecyRange, not
	 * from this private field, so clients send accurecyRange; toString uses the same label.
	 */
	private AccurecyDTO accuracyRange;
	private String transformFunction;
	private String dataSourceBinding;
	private MediaServerInfoDTO mediaServerInfo;
	private String fieldDataType;
	private String transformResultDataType;
	private String componentId;
	/**
	 * Typed as Object, so Jackson keeps whatever JSON shape arrives: an object becomes a Map, an
	 * array a List, a number or string its boxed value. PersistDataKeyDTO treats any non-null
	 * value as a position being set.
	 */
	private Object componentPosition;

	@ApiModelProperty(position = 1, required = true, value = "Unique name given to variable, which is uniquely identified along with type and subtype.", allowEmptyValue = false)
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	@ApiModelProperty(position = 2, required = true, value = "Flattened JSON path of the variable.", allowEmptyValue = false)
	public String getFieldPath() {
		return fieldPath;
	}
	public void setFieldPath(String fieldPath) {
		this.fieldPath = fieldPath;
	}
	@ApiModelProperty(position = 3, required = true, value = "When true, values are stored when variable value changes. When false, duplicate values are allowed to be saved." +
			" default is true", allowEmptyValue = false, dataType="Boolean", allowableValues="true,false", example="true")
	public Boolean getStoreOnlyChanges() {
		// A null flag reads as false here, so callers never see null; equals, hashCode and
		// toString still tell a null field apart from an explicit false.
		return (storeOnlyChanges == null)?false:storeOnlyChanges.booleanValue();
	}
	public void setStoreOnlyChanges(Boolean storeOnlyChanges) {
		this.storeOnlyChanges = storeOnlyChanges;
	}
	@ApiModelProperty(position = 4, required = true, value = "Simple type string variable stored. if IsTypeValuePath is set to true, this field is expected to have flattend JSON. Deafult is DATA SOURCE ", allowEmptyValue = false, example="DATA SOURCE")
	public String getTypeValue() {
		return typeValue;
	}
	public void setTypeValue(String typeValue) {
		this.typeValue = typeValue;
	}
	@ApiModelProperty(position = 5, required = true, value = "When true, type filed is expected to have a flattened JSON path of a variable", allowEmptyValue = false, allowableValues="true,false", example="false")
	public Boolean getIsTypeValuePath() {
		return isTypeValuePath;
	}
	public void setIsTypeValuePath(Boolean isTypeValuePath) {
		this.isTypeValuePath = isTypeValuePath;
	}
	@ApiModelProperty(position = 6, required = true, value = "Simple sub-type string variable stored. if IsSubTypeValuePath is set to true, this field is expected to have flattend JSON. Deafult is DATA SOURCE's name ", allowEmptyValue = false, example="Example123")
	public String getSubTypeValue() {
		return subTypeValue;
	}
	public void setSubTypeValue(String subTypeValue) {
		this.subTypeValue = subTypeValue;
	}
	@ApiModelProperty(position = 7, required = true, value = "When true, sub-type filed is expected to have a flattened JSON path of a variable", allowEmptyValue = false, allowableValues="true,false", example="false")
	public Boolean getIsSubTypeValuePath() {
		return isSubTypeValuePath;
	}
	public void setIsSubTypeValuePath(Boolean isSubTypeValuePath) {
		this.isSubTypeValuePath = isSubTypeValuePath;
	}
	@ApiModelProperty(position = 8, required = false, value = "Used when store only changes is set true. Gives delta tolerance to numeric value.", allowEmptyValue = false, example="false")
	public AccurecyDTO getAccurecyRange() {
		return accuracyRange;
	}
	public void setAccurecyRange(AccurecyDTO accurecyRange) {
		this.accuracyRange = accurecyRange;
	}
	@ApiModelProperty(position = 9, required = false, value = "only applicable for numeric fields where we want to store increments. if story only changes is selected, 0 increments will nto be stored.", allowEmptyValue = true, example="false")
	public Boolean getStoreOnlyPositiveIncrements() {
		// Same null-to-false rule as getStoreOnlyChanges.
		return (storeOnlyPositiveIncrements == null)?false:storeOnlyPositiveIncrements.booleanValue();
	}
	public void setStoreOnlyPositiveIncrements(Boolean storeOnlyPositiveIncrements) {
		this.storeOnlyPositiveIncrements = storeOnlyPositiveIncrements;
	}
	/**
	 * Has no Swagger annotation and takes no part in equals or hashCode, so two entries that
	 * differ only in transform are equal.
	 */
	public String getTransformFunction() {
		return transformFunction;
	}
	public void setTransformFunction(String transformFunction) {
		this.transformFunction = transformFunction;
	}
	
	@ApiModelProperty(position = 10, required = false, value = "String value to check the function type used for datasource/mediaserver", allowEmptyValue = true)
	public String getDataSourceBinding() {
		return dataSourceBinding;
	}
	
	@ApiModelProperty(position = 11, required = false, value = "Contains information about media server that is configured", allowEmptyValue = true)
	public MediaServerInfoDTO getMediaServerInfo() {
		return mediaServerInfo;
	}
	public void setDataSourceBinding(String dataSourceBinding) {
		this.dataSourceBinding = dataSourceBinding;
	}
	public void setMediaServerInfo(MediaServerInfoDTO mediaServerInfo) {
		this.mediaServerInfo = mediaServerInfo;
	}
	
	@ApiModelProperty(position = 12, required = false, value = "Contains datatype for raw value for the field", allowEmptyValue = true)
	public String getFieldDataType() {
		return fieldDataType;
	}
	public void setFieldDataType(String fieldDataType) {
		this.fieldDataType = fieldDataType;
	}
	
	@ApiModelProperty(position = 13, required = false, value = "Contains datatype for transformed value for the field", allowEmptyValue = true)
	public String getTransformResultDataType() {
		return transformResultDataType;
	}
	public void setTransformResultDataType(String transformResultDataType) {
		this.transformResultDataType = transformResultDataType;
	}
	
	@ApiModelProperty(position = 14, required = true, value = "Contains the storage preference for the variable", allowEmptyValue = false)
	public VariableAction getVariableAction() {
		return variableAction;
	}
	
	public void setVariableAction(VariableAction variableValueAction) {
		this.variableAction = variableValueAction;
	}
	
	/**
	 * Compared with plain equals, so null and a blank string are unequal here, even though
	 * PersistDataKeyDTO treats both as no component.
	 */
	@ApiModelProperty(position = 15, required = false, value = "Contains id of bound component", allowEmptyValue = true)
	public String getComponentId() {
		return componentId;
	}
	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}
	@ApiModelProperty(position = 16, required = false, value = "Contains positions of bound component", allowEmptyValue = true)
	public Object getComponentPosition() {
		return componentPosition;
	}
	public void setComponentPosition(Object componentPosition) {
		this.componentPosition = componentPosition;
	}
	/**
	 * Folds eleven fields in as result = 31 * result + fieldHash, with 0 for null, and lets int
	 * overflow wrap. An instance with all eleven null hashes to 31 to the 11th wrapped to int,
	 * which is 129082719. It uses the same fields as equals, so equal objects always hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((accuracyRange == null) ? 0 : accuracyRange.hashCode());
		result = prime * result + ((fieldName == null) ? 0 : fieldName.hashCode());
		result = prime * result + ((fieldPath == null) ? 0 : fieldPath.hashCode());
		result = prime * result + ((isSubTypeValuePath == null) ? 0 : isSubTypeValuePath.hashCode());
		result = prime * result + ((isTypeValuePath == null) ? 0 : isTypeValuePath.hashCode());
		result = prime * result + ((storeOnlyChanges == null) ? 0 : storeOnlyChanges.hashCode());
		result = prime * result + ((storeOnlyPositiveIncrements == null) ? 0 : storeOnlyPositiveIncrements.hashCode());
		result = prime * result + ((subTypeValue == null) ? 0 : subTypeValue.hashCode());
		result = prime * result + ((typeValue == null) ? 0 : typeValue.hashCode());
		result = prime * result + ((variableAction == null) ? 0 : variableAction.hashCode());
		result = prime * result + ((componentId == null) ? 0 : componentId.hashCode());
		return result;
	}
	/**
	 * Matches on the same eleven fields as hashCode; a field that is null on one side and set on
	 * the other makes the objects unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
		// PersistFieldDTO.
		if (getClass() != obj.getClass())
			return false;
		PersistFieldDTO other = (PersistFieldDTO) obj;
		// Each block below repeats one null-aware comparison: both null passes, one null fails,
		// and otherwise the field's own equals decides.
		if (accuracyRange == null) {
			if (other.accuracyRange != null)
				return false;
		} else if (!accuracyRange.equals(other.accuracyRange))
			return false;
		if (fieldName == null) {
			if (other.fieldName != null)
				return false;
		} else if (!fieldName.equals(other.fieldName))
			return false;
		if (fieldPath == null) {
			if (other.fieldPath != null)
				return false;
		} else if (!fieldPath.equals(other.fieldPath))
			return false;
		if (isSubTypeValuePath == null) {
			if (other.isSubTypeValuePath != null)
				return false;
		} else if (!isSubTypeValuePath.equals(other.isSubTypeValuePath))
			return false;
		if (isTypeValuePath == null) {
			if (other.isTypeValuePath != null)
				return false;
		} else if (!isTypeValuePath.equals(other.isTypeValuePath))
			return false;
		// The raw flags are compared, not the getters' null-to-false view, so an entry with
		// storeOnlyChanges null and one with false are unequal.
		if (storeOnlyChanges == null) {
			if (other.storeOnlyChanges != null)
				return false;
		} else if (!storeOnlyChanges.equals(other.storeOnlyChanges))
			return false;
		if (storeOnlyPositiveIncrements == null) {
			if (other.storeOnlyPositiveIncrements != null)
				return false;
		} else if (!storeOnlyPositiveIncrements.equals(other.storeOnlyPositiveIncrements))
			return false;
		if (subTypeValue == null) {
			if (other.subTypeValue != null)
				return false;
		} else if (!subTypeValue.equals(other.subTypeValue))
			return false;
		if (typeValue == null) {
			if (other.typeValue != null)
				return false;
		} else if (!typeValue.equals(other.typeValue))
			return false;
		if (variableAction == null) {
			if (other.variableAction != null)
				return false;
		} else if (!variableAction.equals(other.variableAction))
			return false;
		if (componentId == null) {
			if (other.componentId != null)
				return false;
		} else if (!componentId.equals(other.componentId))
			return false;
		return true;
	}
	@Override
	public String toString() {
		return "PersistFieldDTO [storeOnlyChanges=" + storeOnlyChanges + ", storeOnlyPositiveIncrements=" + storeOnlyPositiveIncrements
				+ " variableAction="+ variableAction + ", fieldName="
				+ fieldName + ", fieldPath=" + fieldPath + ", typeValue=" + typeValue + ", isTypeValuePath="
				+ isTypeValuePath + ", subTypeValue=" + subTypeValue + ", isSubTypeValuePath=" + isSubTypeValuePath
				+ ", accurecyRange=" + accuracyRange + ", transformFunction=" + transformFunction + ", dataSourceBinding="
				+ dataSourceBinding + ", mediaServerInfo=" + mediaServerInfo + ", fieldDataType=" + fieldDataType + ", transformResultDataType="
				+ transformResultDataType + ", componentId=" + componentId +"]";
	}
}
