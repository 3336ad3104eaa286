// Replacement for the maker's settings service: formats instants by the user's date and time settings.
package com.galrivio.ap.services.settings.controller;

import com.galrivio.dd.preference.service.IDDUserPreferencesService;
import com.galrivio.dd.preference.service.object.DDUserPreferences;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import javax.management.InvalidAttributeValueException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;

/**
 * The settings are the JSON of "mypreferencesetting": dateFormat (e.g. "DD-MM-YYYY" or
 * "dd.MM.yyyy") and timeFormat ("12", "24" or a pattern such as "HH:mm"). Without settings the
 * global ones are used, and without those dd-MM-yyyy HH:mm:ss. Times are shown in the server's
 * time zone.
 */
public class DataConversionService {

	private static final Logger LOG = LoggerFactory.getLogger(DataConversionService.class);

	private static final String DEFAULT_DATE_PATTERN = "dd-MM-yyyy";
	private static final String PATTERN_24_HOURS = "HH:mm:ss";
	private static final String PATTERN_12_HOURS = "hh:mm:ss a";
	private static final String SETTINGS_KEY = "mypreferencesetting";

	private final ObjectMapper objectMapper = new ObjectMapper();

	private final ObjectProvider<IDDUserPreferencesService> preferencesService;

	public DataConversionService(ObjectProvider<IDDUserPreferencesService> preferencesService) {
		this.preferencesService = preferencesService;
	}

	/**
	 * @param epochMillis milliseconds since the epoch, as decimal text
	 * @param userPreferences the "mypreferencesetting" JSON, or null for the global settings
	 * @param withTime whether the time of day follows the date
	 * @throws InvalidAttributeValueException when the instant or a format is invalid
	 * @throws IOException when the settings are not JSON
	 */
	public String formatedDateBasedOnPreference(String epochMillis, String userPreferences, boolean withTime)
			throws InvalidAttributeValueException, IOException {
		long millis;
		try {
			millis = Long.parseLong(epochMillis == null ? "" : epochMillis.trim());
		} catch (NumberFormatException e) {
			throw new InvalidAttributeValueException("Not an epoch millisecond value: " + epochMillis);
		}
		JsonNode settings = settings(userPreferences);
		String pattern = datePattern(settings.path("dateFormat").asText(""));
		if (withTime) {
			pattern = pattern + " " + timePattern(settings.path("timeFormat").asText(""));
		}
		try {
			return DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.systemDefault())
					.format(Instant.ofEpochMilli(millis));
		} catch (IllegalArgumentException e) {
			throw new InvalidAttributeValueException("Invalid date or time format: " + pattern);
		}
	}

	private JsonNode settings(String userPreferences) throws IOException {
		String json = userPreferences;
		if (json == null || json.trim().isEmpty()) {
			json = globalSettings();
		}
		return json == null || json.trim().isEmpty() ? objectMapper.createObjectNode() : objectMapper.readTree(json);
	}

	private String globalSettings() {
		try {
			IDDUserPreferencesService service = preferencesService.getIfAvailable();
			DDUserPreferences global = service == null ? null : service.getGlobalPreferences();
			if (global != null && global.getPreferences() != null) {
				JsonNode node = objectMapper.readTree(global.getPreferences()).get(SETTINGS_KEY);
				return node == null || node.isNull() ? null : node.isTextual() ? node.asText() : node.toString();
			}
		} catch (Exception e) {
			LOG.info("Global date settings unavailable, using {} {}: {}", DEFAULT_DATE_PATTERN, PATTERN_24_HOURS,
					e.getMessage());
		}
		return null;
	}

	/**
	 * Day and year letters are taken as the user meant them (DD = day of month, YYYY = year).
	 */
	private static String datePattern(String dateFormat) {
		return dateFormat.trim().isEmpty() ? DEFAULT_DATE_PATTERN
				: dateFormat.trim().replace('D', 'd').replace('Y', 'y');
	}

	private static String timePattern(String timeFormat) {
		String format = timeFormat.trim().toLowerCase();
		if (format.isEmpty() || format.startsWith("24")) {
			return PATTERN_24_HOURS;
		}
		if (format.startsWith("12")) {
			return PATTERN_12_HOURS;
		}
		return timeFormat.trim();
	}
}
