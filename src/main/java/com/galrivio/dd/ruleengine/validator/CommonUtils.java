/*
 * Formats an Instant in UTC with a fixed digit pattern and parses the digits back as an Integer;
 * the static DateTimeFormatter instances are immutable and can be shared across threads.
 */
package com.galrivio.dd.ruleengine.validator;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Partition keys of the rule-engine tables, in UTC: yyyyMMddHH for hourly and yyyyMMdd for daily
 * partitions, as numbers (partition P2024051310 holds the hour 2024-05-13 10:00 UTC).
 */
public final class CommonUtils {

	private static final DateTimeFormatter HOURLY = DateTimeFormatter.ofPattern("yyyyMMddHH").withZone(ZoneOffset.UTC);

	private static final DateTimeFormatter DAILY = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneOffset.UTC);

	private CommonUtils() {
	}

	/**
	 * E.g. 2024-05-13T10:59:59Z gives 2024051310; these keys fit in an int up to the year 2147.
	 */
	public static Integer generateHourlyPartitionKey(Instant time) {
		return Integer.valueOf(HOURLY.format(time));
	}

	public static Integer generateDailyPartitionKey(Instant time) {
		return Integer.valueOf(DAILY.format(time));
	}
}
