// Replacement for the maker's settings service: published when the locale settings change.
package com.galrivio.ap.services.settings.service.event;

import com.galrivio.ap.services.settings.dto.LocaleEventDTO;

import org.springframework.context.ApplicationEvent;

/**
 * The locale settings changed.
 */
public class LocaleChangeEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private final transient LocaleEventDTO localeEventDTO;

	public LocaleChangeEvent(Object source, LocaleEventDTO localeEventDTO) {
		super(source);
		this.localeEventDTO = localeEventDTO;
	}

	public LocaleEventDTO getLocaleEventDTO() {
		return localeEventDTO;
	}
}
