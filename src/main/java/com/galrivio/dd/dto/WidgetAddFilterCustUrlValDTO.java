/*
 * Four-string holder for a widget filter's custom URL values, built once through the constructor
 * and changeable through setters.
 */
package com.galrivio.dd.dto;

public class WidgetAddFilterCustUrlValDTO {
	
	private String value;
	private String dto;
	private String resp;
	private String defaultFunc;
	
	/**
	 * The arguments are positional and all String, so swapping value, dto, resp or defaultFunc
	 * still compiles. No no-argument constructor exists.
	 */
	public WidgetAddFilterCustUrlValDTO(String value, String dto, String resp, String defaultFunc) {
		this.value = value;
		this.dto = dto;
		this.resp = resp;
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
	 * Null fields print as the text null.
	 */
	@Override
	public String toString() {
		return "ApWidgetAddFilterCustUrlValDTO [value=" + value + ", dto=" + dto + ", resp=" + resp + ", defaultFunc="
				+ defaultFunc + "]";
	}
}
