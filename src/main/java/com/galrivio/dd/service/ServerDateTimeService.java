/*
 * Supplies the server's current date-time and a time-zone label, and is marked @Primary so it is
 * the preferred IServerDateTimeService bean. The time comes from the converter utility using the
 * user's preferences. The label combines the JVM default zone's current UTC offset with the zone's
 * name, rendered in the requested locale.
 */
package com.galrivio.dd.service;

import com.galrivio.ap.services.settings.dto.ServerDateTimeDTO;
import com.galrivio.ap.services.settings.service.IServerDateTimeService;
import com.galrivio.dd.util.DDDateTimeConverterUtil;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class ServerDateTimeService implements IServerDateTimeService {

	private static final String UTC = "UTC";

	@Autowired
	private DDDateTimeConverterUtil dateTimeConverterUtil;

	@Autowired
	public void setUnitAndTimeConfig() {
		// do nothing
	}

	public ServerDateTimeDTO getServerDateTime(String locale) {
		ServerDateTimeDTO serverDateTimeDTO = new ServerDateTimeDTO(
				dateTimeConverterUtil.convertDateAndTime(LocalDateTime.now(), dateTimeConverterUtil.getUserPreferences()),
				getCurrentTimeZone(locale));
		return serverDateTimeDTO;
	}

	private String getCurrentTimeZone(String locale) {
		Locale localLocale = Locale.getDefault();
		if (!StringUtils.isEmpty(locale)) {
			// Splits on '-' or '_'. Given "en-us", the tokens are ["en", "us"], giving
			// Locale("en", "us"). Three or more tokens, such as "zh_Hant_TW", keep the JVM default
			// locale.
			String[] tokens = locale.split("-|_");
			if (tokens.length == 1) {
				localLocale = new Locale(tokens[0]);
			} else if (tokens.length == 2) {
				localLocale = new Locale(tokens[0], tokens[1]);
			}
		}
		ZonedDateTime zonedDateTime = ZonedDateTime.now(TimeZone.getDefault().toZoneId());
		// For a default zone at +05:30 this gives "(UTC+05:30) " followed by the zone's display
		// name. A zero offset prints as "Z", giving "(UTCZ) ...". The name is the zone's
		// standard-time long name, even when the offset includes daylight saving.
		return "(" + UTC + zonedDateTime.getOffset() + ") " + TimeZone.getDefault().getDisplayName(localLocale);
	}
}
