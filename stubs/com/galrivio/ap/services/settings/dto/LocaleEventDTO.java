// Replacement for the maker's settings service: what a locale change carries.
package com.galrivio.ap.services.settings.dto;

/**
 * The new settings and whether they are the global ones.
 */
public class LocaleEventDTO {

	private final boolean globalPreferenceFlag;
	private final InputAppSettingDTO inputAppSettingDTO;

	public LocaleEventDTO(boolean globalPreferenceFlag, InputAppSettingDTO inputAppSettingDTO) {
		this.globalPreferenceFlag = globalPreferenceFlag;
		this.inputAppSettingDTO = inputAppSettingDTO;
	}

	public boolean isGlobalPreferenceFlag() {
		return globalPreferenceFlag;
	}

	public InputAppSettingDTO getInputAppSettingDTO() {
		return inputAppSettingDTO;
	}
}
