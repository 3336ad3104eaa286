/*
 * Extends RequestParameterDTO with eight more values, each a plain field behind a getter and
 * setter that Jackson uses to read and write it. No method checks or links the values, so callers
 * set each one independently. Unknown JSON keys are skipped on read. The three booleans read as
 * false whenever their keys are missing.
 */
package com.galrivio.dd.dto.datasource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Without ignoreUnknown, an extra key in incoming JSON would make Jackson fail the whole read
 * instead of dropping that one key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestParameterDTOV2 extends RequestParameterDTO {

    private boolean checked; //default is false.
    private String keyLabel;
    private String sourceType;
    private String selectedFetchSource;
    /**
     * Held as raw text; nothing here splits it into separate options.
     */
    private String dropDownData;
    private boolean validate;
    //Value of the selected dropdown
    private String selectedValue;
    private boolean confirmationDialog;
    
	public boolean getChecked() {
        return checked;
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    public String getKeyLabel() {
        return keyLabel;
    }
    public void setKeyLabel(String keyLabel) {
        this.keyLabel = keyLabel;
    }
    public String getSourceType() {
        return sourceType;
    }
    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }
    public String getSelectedFetchSource() {
        return selectedFetchSource;
    }
    public void setSelectedFetchSource(String selectedFetchSource) {
        this.selectedFetchSource = selectedFetchSource;
    }
    public String getDropDownData() {
        return dropDownData;
    }
    public void setDropDownData(String dropDownData) {
        this.dropDownData = dropDownData;
    }
    public boolean isValidate() {
        return validate;
    }
    public void setValidate(boolean validate) {
        this.validate = validate;
    }
    public String getSelectedValue() {
        return selectedValue;
    }
    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }
    public boolean isConfirmationDialog() {
        return confirmationDialog;
    }
    public void setConfirmationDialog(boolean confirmationDialog) {
        this.confirmationDialog = confirmationDialog;
    }
    /**
     * Prints only the eight fields declared here, so inherited values do not appear in the output.
     */
    @Override
	public String toString() {
		return "RequestParameterDTOV2 [checked=" + checked + ", keyLabel=" + keyLabel + ", sourceType=" + sourceType
				+ ", selectedFetchSource=" + selectedFetchSource + ", dropDownData=" + dropDownData + ", validate="
				+ validate + ", selectedValue=" + selectedValue + ", confirmationDialog=" + confirmationDialog + "]";
	}
    
    
    

    
}
