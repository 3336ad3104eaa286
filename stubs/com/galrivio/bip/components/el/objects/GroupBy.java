// Replacement for the maker's event-log library: grouping keys of a history query.
package com.galrivio.bip.components.el.objects;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;

/**
 * Groups by field, value or tag, or by a time window (minute to year).
 */
public enum GroupBy {
	ATTRIBUTE_NAME, ATTRIBUTE_VALUE, SUBTYPE, MINUTE, HOUR, DAY, WEEK, MONTH, YEAR;

	public boolean isTimeGroup() {
		return ordinal() >= MINUTE.ordinal();
	}

	/**
	 * Start of the time window holding the given time (weeks start on Monday); the time itself for
	 * a non-time group.
	 */
	public LocalDateTime windowStart(LocalDateTime time) {
		switch (this) {
		case MINUTE:
			return time.truncatedTo(ChronoUnit.MINUTES);
		case HOUR:
			return time.truncatedTo(ChronoUnit.HOURS);
		case DAY:
			return time.truncatedTo(ChronoUnit.DAYS);
		case WEEK:
			return time.truncatedTo(ChronoUnit.DAYS).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		case MONTH:
			return time.truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1);
		case YEAR:
			return time.truncatedTo(ChronoUnit.DAYS).withDayOfYear(1);
		default:
			return time;
		}
	}
}
