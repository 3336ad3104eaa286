/*
 * Plain mutable bean with four string properties and only the default constructor, so every field
 * starts null until a setter fills it. Nothing ties value and localeName together.
 */
package com.galrivio.dd.dto;

/**
 * The locale a user works in: its code (value, e.g. "en_US") and name, with the answer's code and
 * message.
 */
public class UsersSelectedLocaleDTO {

	private String value;
	private String localeName;
	private String code;
	private String message;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLocaleName() {
		return localeName;
	}

	public void setLocaleName(String localeName) {
		this.localeName = localeName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
