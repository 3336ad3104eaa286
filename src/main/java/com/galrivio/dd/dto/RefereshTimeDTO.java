/*
 * Extends the locale DTO with an integer refresh time.
 */
package com.galrivio.dd.dto;

public class RefereshTimeDTO extends UsersSelectedLocaleDTO {
	
	private int refereshTime;

	public int getRefereshTime() {
		return refereshTime;
	}

	public void setRefereshTime(int refereshTime) {
		this.refereshTime = refereshTime;
	}

	/**
	 * Prints only refereshTime and leaves out the inherited fields.
	 */
	@Override
	public String toString() {
		return "UsrSeltedLoclAndRefereshTimeDTO [refereshTime=" + refereshTime + "]";
	}
}
