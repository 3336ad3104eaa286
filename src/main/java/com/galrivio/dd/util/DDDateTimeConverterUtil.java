/*
 * Converts date-time input into a string formatted according to user preferences. Every converter
 * first turns its input into epoch milliseconds, then passes the decimal string to
 * convertDateTimeFromEpochMili, which delegates the formatting to DataConversionService. The
 * preferences argument is typically obtained from getUserPreferences.
 */
package com.galrivio.dd.util;

import com.galrivio.ap.services.loginmodule.controller.service.IUserPreferenceService;
import com.galrivio.ap.services.settings.controller.DataConversionService;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import javax.management.InvalidAttributeValueException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DDDateTimeConverterUtil
{

	private final Logger logger = LoggerFactory.getLogger(DDDateTimeConverterUtil.class);

	@Autowired
	IUserPreferenceService userPreferenceService;

	@Autowired
	DataConversionService dataConversionService;

	private static final String UTC_DATE_FORMAT = "dd-MM-yyyy HH:mm:ss zzz";

	/**
	 * SimpleDateFormat keeps mutable parse state and is not thread-safe. This single instance is
	 * shared by every caller of the Spring bean, so parsing is serialized by synchronizing on it.
	 */
	private final SimpleDateFormat dateFormatter = new SimpleDateFormat(UTC_DATE_FORMAT);

	public String convertDateAndTime(String dateTime, String userPreferences)
	{
		try
		{
			long epochMillis;
			synchronized (dateFormatter)
			{
				epochMillis = dateFormatter.parse(dateTime).getTime();
			}
			return convertDateTimeFromEpochMili(String.valueOf(epochMillis), userPreferences);
		} catch (InvalidAttributeValueException | IOException | ParseException e)
		{
			logger.error("Exception while converting date-time: {}", e.getMessage());
			// On a parse or formatting failure, the caller gets back the original input unchanged,
			// and the error is only logged.
			return dateTime;
		}
	}

	public String convertDateAndTimeWithGivenFormat(String dateTime, String format, String userPreferences)
	{
		try
		{
			// A new formatter is built for each call, so no lock is needed. An invalid pattern
			// throws IllegalArgumentException, which this catch does not handle.
			return convertDateTimeFromEpochMili(String.valueOf(new SimpleDateFormat(format).parse(dateTime).getTime()), userPreferences);
		} catch (InvalidAttributeValueException | IOException | ParseException e)
		{
			logger.error("Exception while converting date-time: {}", e.getMessage());
			return dateTime;
		}
	}

	public String convertDateAndTime(LocalDateTime date, String userPreferences)
	{
		try
		{
			// The LocalDateTime carries no zone, so it is read as wall-clock time in the JVM
			// default zone before being converted to epoch milliseconds.
			return convertDateTimeFromEpochMili(String.valueOf(Date.from(date.atZone(ZoneId.systemDefault()).toInstant()).getTime()), userPreferences);
		} catch (InvalidAttributeValueException | IOException e)
		{
			logger.error("Exception while converting date-time: {}", e.getMessage());
			return date.toString();
		}
	}

	public String convertDateAndTimeFromLocalDateTimeString(String date, String userPreferences)
	{
		// LocalDateTime.parse expects ISO-8601 text and throws the unchecked
		// DateTimeParseException on anything else, and that exception propagates out of this
		// method.
		return convertDateAndTime(LocalDateTime.parse(date), userPreferences);
	}

	public String convertDateTimeFromEpochMili(String milis, String userpreferences) throws InvalidAttributeValueException, IOException
	{
		return dataConversionService.formatedDateBasedOnPreference(milis, userpreferences, true);
	}

	public String getUserPreferences()
	{
		try
		{
			return userPreferenceService.getTableUserPreference("mypreferencesetting");
		} catch (Exception e)
		{
			logger.info("Falling back to global settings. Could not get user preference for date-time conversion: {}", e.getMessage());
			// A null result tells the formatting service that no user preference exists, and the
			// log message describes this case as falling back to global settings.
			return null;
		}
	};
}
