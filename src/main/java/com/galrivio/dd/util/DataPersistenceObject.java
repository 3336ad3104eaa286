package com.galrivio.dd.util;

import com.galrivio.dd.dto.datasource.VariableAction;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * The Class DataPersistenceObject.
 */
public class DataPersistenceObject implements Serializable {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** The type. */
	private String type;
	
	/** The subtype. */
	private String subtype;
	
	/** The variable name. */
	private String variableName;
	
	/** The variable value. */
	private String variableValue;
	
	/** The store only changes. */
	private Boolean storeOnlyChanges;
	
	/** The delta plus. */
	private Double numberAccurecyDeltaPlus;
	
	/** The delta minus. */
	private Double numberAccurecyDeltaMinus;
	
	/** The event date time. */
	private LocalDateTime eventDateTime;
	
	/** True if only positive increments will be stored. */ 
	private Boolean storeOnlyPositiveIncrements;
	
	/** The increments from the previously sent value. The calculation depends on the storeOnlyPositive field. */
	private String increments;
	
	/** Transform function applied to this variable */
	private String transformFunction;
	
	/** Bucket data type of the variable as per CDH. */
	private String variableDataType;
	
	/** Output data type of the transform function. */
	private String transformResultDataType;
	
	/** Action to be performed with the variable data such as STORE_CURRENT_VALUE, STORE_INCREMENTS, PUBLISH_CURRENT_VALUE, etc.  */
	private VariableAction variableAction;
    
    /**
     * The record name/bucket name as received in CDH.
     */
    private String bucketName;

	/**
	 * Instantiates a new data persistence object.
	 */
	public DataPersistenceObject() {
	}
	
	/**
	 * Instantiates a new data persistence object.
	 *
	 * @param type the type
	 * @param subtype the subtype
	 * @param variableName the variable name
	 * @param variableValue the variable value
	 * @param variableAction the {@link VariableAction} to be performed with the data point
	 */
	public DataPersistenceObject(String type, String subtype, String variableName, String variableValue, VariableAction variableAction) {
		// Starts with no event time, positive increments off and increments "0". storeOnlyChanges
		// and both deltas stay null.
		this.type = type;
		this.subtype = subtype;
		this.variableName = variableName;
		this.variableValue = variableValue;
		this.eventDateTime = null;
		this.storeOnlyPositiveIncrements = false;
		this.variableAction = variableAction;
		this.increments = "0";
	}
	
	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * Sets the type.
	 *
	 * @param type the new type
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Gets the subtype.
	 *
	 * @return the subtype
	 */
	public String getSubtype() {
		return subtype;
	}
	
	/**
	 * Sets the subtype.
	 *
	 * @param subtype the new subtype
	 */
	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}
	
	/**
	 * Gets the variable name.
	 *
	 * @return the variable name
	 */
	public String getVariableName() {
		return variableName;
	}
	
	/**
	 * Sets the variable name.
	 *
	 * @param variableName the new variable name
	 */
	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}
	
	/**
	 * Gets the variable value.
	 *
	 * @return the variable value
	 */
	public String getVariableValue() {
		return variableValue;
	}
	
	/**
	 * Sets the variable value.
	 *
	 * @param variableValue the new variable value
	 */
	public void setVariableValue(String variableValue) {
		this.variableValue = variableValue;
	}
	
	/**
	 * Gets the store only changes.
	 *
	 * @return the store only changes
	 */
	public Boolean getStoreOnlyChanges() {
		// Null is read as false.
		return storeOnlyChanges == null ? false : storeOnlyChanges;
	}
	
	/**
	 * Sets the store only changes.
	 *
	 * @param storeOnlyChanges the new store only changes
	 */
	public void setStoreOnlyChanges(Boolean storeOnlyChanges) {
		this.storeOnlyChanges = storeOnlyChanges;
	}
	
	/**
	 * Gets the plus.
	 *
	 * @return the plus
	 */
	public Double getNumberAccurecyDeltaPlus() {
		return numberAccurecyDeltaPlus;
	}
	
	/**
	 * Sets the plus.
	 *
	 * @param numberAccurecyDeltaPlus the new plus
	 */
	public void setNumberAccurecyDeltaPlus(Double numberAccurecyDeltaPlus) {
		this.numberAccurecyDeltaPlus = numberAccurecyDeltaPlus;
	}
	
	/**
	 * Gets the minus.
	 *
	 * @return the minus
	 */
	public Double getNumberAccurecyDeltaMinus() {
		return numberAccurecyDeltaMinus;
	}
	
	/**
	 * Sets the minus.
	 *
	 * @param numberAccurecyDeltaMinus the new minus
	 */
	public void setNumberAccurecyDeltaMinus(Double numberAccurecyDeltaMinus) {
		this.numberAccurecyDeltaMinus = numberAccurecyDeltaMinus;
	}
	
	/**
	 * Gets the positive increments flag.
	 *
	 * @return true, if positive increments are stored
	 */
	public Boolean getStoreOnlyPositiveIncrements() {
		// Null is read as false, so callers never see null.
		return storeOnlyPositiveIncrements == null ? false : storeOnlyPositiveIncrements;
	}

	/**
	 * Sets the flag to store only positive increments.
	 *
	 * @param storeOnlyPositiveIncrements the new positive increments flag
	 */
	public void setStoreOnlyPositiveIncrements(Boolean storeOnlyPositiveIncrements) {
		this.storeOnlyPositiveIncrements = storeOnlyPositiveIncrements;
	}

	/**
	 * Gets the event date time.
	 *
	 * @return the event date time
	 */
	public LocalDateTime getEventDateTime() {
		return eventDateTime;
	}
	
	/**
	 * Sets the event date time.
	 *
	 * @param eventDateTime the new event date time
	 */
	public void setEventDateTime(LocalDateTime eventDateTime) {
		this.eventDateTime = eventDateTime;
	}   

	/**
	 * Gets the increments to store
	 *
	 * @return the increments
	 */
	public String getIncrements() {
		return increments;
	}

	/**
	 * Sets the increments to be stored.
	 *
	 * @param increments the increments
	 */
	public void setIncrements(String increments) {
		this.increments = increments;
	}

	public String getTransformFunction() {
		return transformFunction;
	}

	public void setTransformFunction(String transformFunction) {
		this.transformFunction = transformFunction;
	}

	public String getVariableDataType() {
		return variableDataType;
	}

	public void setVariableDataType(String variableDataType) {
		this.variableDataType = variableDataType;
	}

	public String getTransformResultDataType() {
		return transformResultDataType;
	}

	public void setTransformResultDataType(String transformResultDataType) {
		this.transformResultDataType = transformResultDataType;
	}

	public VariableAction getVariableAction() {
		return variableAction;
	}

	public void setVariableAction(VariableAction variableAction) {
		this.variableAction = variableAction;
	}

	/**
	 * Hash code.
	 *
	 * @return the int
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only storeOnlyChanges, subtype, type, variableName, variableValue and variableAction
		// contribute. Deltas, times, increments and bucketName are ignored.
		result = prime * result + ((storeOnlyChanges == null) ? 0 : storeOnlyChanges.hashCode());
		result = prime * result + ((subtype == null) ? 0 : subtype.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((variableName == null) ? 0 : variableName.hashCode());
		result = prime * result + ((variableValue == null) ? 0 : variableValue.hashCode());
		result = prime * result + ((variableAction == null) ? 0 : variableAction.hashCode());
		return result;
	}

	/**
	 * Equals.
	 *
	 * @param obj the object to be compared
	 * @return true, if equal
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataPersistenceObject other = (DataPersistenceObject) obj;
		// Compares the raw field, so null and false differ here even though the getter maps null
		// to false.
		if (storeOnlyChanges == null) {
			if (other.storeOnlyChanges != null)
				return false;
		} else if (!storeOnlyChanges.equals(other.storeOnlyChanges))
			return false;
		if (subtype == null) {
			if (other.subtype != null)
				return false;
		} else if (!subtype.equals(other.subtype))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		if (variableName == null) {
			if (other.variableName != null)
				return false;
		} else if (!variableName.equals(other.variableName))
			return false;
		if (variableValue == null) {
			if (other.variableValue != null)
				return false;
		} else if (!variableValue.equals(other.variableValue)) {
        	// Values that differ as text can still be equal when numeric and within tolerance.
        	if (other.variableValue == null)
        		return false;
        	DataType currVarDataType = DDJsonUtils.getDataType(variableValue);
        	DataType otherVarDataType = DDJsonUtils.getDataType(other.variableValue);
        	
        	// If both sides look numeric, both are parsed with Double.parseDouble. Otherwise the
        	// values are not equal.
        	if ((currVarDataType == DataType.INTEGER || currVarDataType == DataType.DOUBLE) && (otherVarDataType == DataType.DOUBLE || otherVarDataType == DataType.INTEGER)) {
            	double currVal = Double.parseDouble(this.getVariableValue());
            	double otherVal = Double.parseDouble(other.getVariableValue());
    			
    			// Uses this object's deltas around the other object's value; a missing delta counts
    			// as zero. With other = 10.0 and both deltas 0.5, the range is 9.5 to 10.5:
    			// "10.3" is equal and "10.6" is not.
    			double refFromRange = otherVal - (this.getNumberAccurecyDeltaMinus() == null ? 0 : this.getNumberAccurecyDeltaMinus());   			
    			double reftoRange = otherVal + (this.getNumberAccurecyDeltaPlus() == null ? 0 : this.getNumberAccurecyDeltaPlus());
    			
    			if (!(currVal >= refFromRange && currVal <= reftoRange)) {
        			return false;
    			}
        	}
        	else {
	        	// Two different non-numeric strings are never equal.
	        	return false;
	        }
		}
		
        if (variableAction == null) {
            if (other.variableAction != null) {
                return false;
            }
        } else if (!variableAction.equals(other.variableAction)) {
            return false;
        }

		return true;
	}
	
	/**
	 * To string.
	 *
	 * @return the string
	 */
	@Override
	public String toString() {
		// bucketName, transformFunction and both data types are not included.
		return "DataPersistenceObject [type=" + type + ", subtype=" + subtype + ", variableName=" + variableName
				+ ", variableValue=" + variableValue + ", storeOnlyChanges=" + storeOnlyChanges
				+ ", numberAccurecyDeltaPlus=" + numberAccurecyDeltaPlus + ", numberAccurecyDeltaMinus=" + numberAccurecyDeltaMinus
				+ ", eventDateTime=" + eventDateTime + ", storeOnlyPositiveIncrements=" + storeOnlyPositiveIncrements
				+ ", increments=" + increments + ", variableAction=" + variableAction + "]";
	}

	/**
	 * @return the bucketName
	 */
	public String getBucketName() {
		return bucketName;
	}

	/**
	 * @param bucketName the bucketName to set
	 */
	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}
}
