// Plain stand-in for the licence: the installed licence as the licence service describes it.
package com.galrivio.ap.components.license.dto;

/**
 * The installed licence. The stand-in never has one, so no instance is ever handed out.
 */
public class LicenseDTO {

	private String[] productNames;

	public String[] getProductNames() {
		return productNames;
	}

	public void setProductNames(String[] productNames) {
		this.productNames = productNames;
	}
}
