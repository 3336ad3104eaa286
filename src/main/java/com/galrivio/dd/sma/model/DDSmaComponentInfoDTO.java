/*
 * Carries one safety component's record between the controller and the service: its id, part and
 * family details, interrupt message, image JSON as text, normally-open flag, and created and
 * modified strings. Swagger annotations on the getters order and label the fields in the API docs.
 * Their required flags only document the fields; nothing here enforces them.
 */
package com.galrivio.dd.sma.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel
public class DDSmaComponentInfoDTO {
	
	/**
	 * The fields are package-private, so classes in com.galrivio.dd.sma.model can read and write
	 * them without the accessors.
	 */
	String componentId;
	String partNumber;
	String productFamily;
	String interruptMessage;
	String imageData;
	/**
	 * Boxed, so it stays null on an instance built with the no-argument constructor until
	 * setNormallyOpen is called.
	 */
	Boolean normallyOpen;
	/**
	 * The created and modified values are plain strings; this class applies no date format or
	 * check.
	 */
	String CreatedBy;
	String CreatedDate;
	String ModifiedBy;
	String ModifiedDate;
	
	/**
	 * Leaves every field null, for code that builds the object first and then fills it through the
	 * setters.
	 */
	public DDSmaComponentInfoDTO() {
		super();
	}
	/**
	 * Sets all ten fields, including the created and modified values.
	 */
	public DDSmaComponentInfoDTO(String componentId, String partNumber, String productFamily, String interruptMessage,
			String imageData, Boolean normallyOpen, String createdBy, String createdDate, String modifiedBy,
			String modifiedDate) {
		super();
		this.componentId = componentId;
		this.partNumber = partNumber;
		this.productFamily = productFamily;
		this.interruptMessage = interruptMessage;
		this.imageData = imageData;
		this.normallyOpen = normallyOpen;
		CreatedBy = createdBy;
		CreatedDate = createdDate;
		ModifiedBy = modifiedBy;
		ModifiedDate = modifiedDate;
	}
	/**
	 * Used by the configure endpoint; leaves the four created and modified fields null.
	 */
	public DDSmaComponentInfoDTO(String componentId, String partNumber, String productFamily, String interruptMessage,
			String imageData, Boolean normallyOpen) {
		super();
		this.componentId = componentId;
		this.partNumber = partNumber;
		this.productFamily = productFamily;
		this.interruptMessage = interruptMessage;
		this.imageData = imageData;
		this.normallyOpen = normallyOpen;
	}
	
	@ApiModelProperty(position = 1, required = true, value = "Component ID")
	public String getComponentId() {
		return componentId;
	}
	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}
	@ApiModelProperty(position = 2, required = false, value = "Part Number")
	public String getPartNumber() {
		return partNumber;
	}
	public void setPartNumber(String partNumber) {
		this.partNumber = partNumber;
	}
	@ApiModelProperty(position = 3, required = false, value = "Product Family")
	public String getProductFamily() {
		return productFamily;
	}
	public void setProductFamily(String productFamily) {
		this.productFamily = productFamily;
	}
	@ApiModelProperty(position = 4, required = false, value = "Interrupt Message")
	public String getInterruptMessage() {
		return interruptMessage;
	}
	public void setInterruptMessage(String interruptMessage) {
		this.interruptMessage = interruptMessage;
	}
	@ApiModelProperty(position = 5, required = false, value = "Image Data")
	public String getImageData() {
		return imageData;
	}
	public void setImageData(String imageData) {
		this.imageData = imageData;
	}
	@ApiModelProperty(position = 6, required = true, value = "Normally Open")
	public Boolean getNormallyOpen() {
		return normallyOpen;
	}
	public void setNormallyOpen(Boolean normallyOpen) {
		this.normallyOpen = normallyOpen;
	}
	@ApiModelProperty(position = 7, required = true, value = "Created By")
	public String getCreatedBy() {
		return CreatedBy;
	}
	public void setCreatedBy(String createdBy) {
		CreatedBy = createdBy;
	}
	@ApiModelProperty(position = 8, required = true, value = "Created Date")
	public String getCreatedDate() {
		return CreatedDate;
	}
	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}
	@ApiModelProperty(position = 9, required = false, value = "Modified By")
	public String getModifiedBy() {
		return ModifiedBy;
	}
	public void setModifiedBy(String modifiedBy) {
		ModifiedBy = modifiedBy;
	}
	@ApiModelProperty(position = 10, required = false, value = "Modfied Date")
	public String getModifiedDate() {
		return ModifiedDate;
	}
	public void setModifiedDate(String modifiedDate) {
		ModifiedDate = modifiedDate;
	}
	/**
	 * Prints imageData in full, so the text grows with the size of the image JSON.
	 */
	@Override
	public String toString() {
		return "DDSmaComponentInfoDTO [componentId=" + componentId + ", partNumber=" + partNumber + ", productFamily="
				+ productFamily + ", interruptMessage=" + interruptMessage + ", imageData=" + imageData
				+ ", normallyOpen=" + normallyOpen + ", CreatedBy=" + CreatedBy + ", CreatedDate=" + CreatedDate
				+ ", ModifiedBy=" + ModifiedBy + ", ModifiedDate=" + ModifiedDate + "]";
	}

}
