/*
 * Same four string fields as WidgetAddFilterCustUrlValDTO, as a separate type, and no conversion
 * between the two appears here.
 */
package com.galrivio.dd.dto;

public class WidgetAddFilterCustUrlValServiceObject {
	private String value;
	private String dto;
	private String resp;
	private String defaultFunc;
	
	/**
	 * The parameter named response lands in resp, which getResp and setResp expose. All four are
	 * positional Strings, so argument order matters.
	 */
	public WidgetAddFilterCustUrlValServiceObject(String value, String dto, String response, String defaultFunc) {
		this.value = value;
		this.dto = dto;
		this.resp = response;
		this.defaultFunc = defaultFunc;
	}
	
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getDto() {
		return dto;
	}
	public void setDto(String dto) {
		this.dto = dto;
	}
	public String getResp() {
		return resp;
	}
	public void setResp(String resp) {
		this.resp = resp;
	}
	public String getDefaultFunc() {
		return defaultFunc;
	}
	public void setDefaultFunc(String defaultFunc) {
		this.defaultFunc = defaultFunc;
	}

	/**
	 * Null fields appear as the text null in the output.
	 */
	@Override
	public String toString() {
		return "ApWidgetAddFilterCustUrlValServiceObject [value=" + value + ", dto=" + dto + ", resp=" + resp
				+ ", defaultFunc=" + defaultFunc + "]";
	}
}
