package com.galrivio.dd.util;

import com.galrivio.dd.controller.exception.DDDataSourceValidationException;
import com.galrivio.dd.dto.datasource.AccurecyDTO;
import com.galrivio.dd.dto.datasource.DataSourceLogEventDTO;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.ObjectUtils;

/**
 * Stateless helpers that decide whether a data source reading is logged and which value is logged.
 * Each reading is compared with the last stored one.
 */
public class EventLogUtils {

	/**
	 * Differences are stored with four decimals, so a change of 3.5 is stored as "3.5000".
	 */
	private static final String DEFAULT_PRECISION = "%.4f";

	/**
	 * Store Only Changes
	 * 
	 *         Checks if there is a criteria not met
	 * 
	 *         - Checks field accuracy: If any accuracy is defined.
	 * 
	 *         - Checks field accuracy range: If any change is within range.
	 * 
	 *         - Data Type changed: Data type swap from java string <->
	 *         int/double <-> java string
	 * 
	 *         - If the value is same: No change in value with respect. to last
	 *         stored value
	 * 
	 *         It generates {@link DataSourceLogEventDTO}
	 * 
	 * @param accurecyRange
	 * @param fieldValue
	 * @param previousFieldValue
	 * @return {@link DataSourceLogEventDTO}
	 * @throws DDDataSourceValidationException
	 */

	public static DataSourceLogEventDTO generateStoreOnlyChangesEventLog(AccurecyDTO accurecyRange, final String fieldValue, String previousFieldValue,
			String dsName, String fieldName, String tag) throws DDDataSourceValidationException {
		
		// accurecyRange is dereferenced here, so it must not be null. A null minus or plus in it
		// turns off the range check.
		Boolean isValid = EventLogUtils.validateAndGetStoreOnlyChangesValue(fieldValue, previousFieldValue, accurecyRange.getMinus(), accurecyRange.getPlus());

		if (isValid) {		
			return new DataSourceLogEventDTO(dsName, fieldName, fieldValue, tag);
		}

		// Null means the reading is not logged.
		return null;
	}

	/**
	 * In Store Only Incremental Values (Store Only Changes) Incremental values are
	 * stored only when there's a difference which calculates automatic. Instead of
	 * manually changing the values the system calculates the difference between
	 * previous and now which then results in the incremental values. It generates
	 * {@link DataSourceLogEventDTO}
	 * 
	 * @param fieldValue
	 * @param previousFieldValue
	 * @return {@link DataSourceLogEventDTO}
	 * @throws DDDataSourceValidationException
	 */
	public static DataSourceLogEventDTO generateStoreOnlyIncrementalEventLog(String fieldValue, String previousFieldValue,
			String dsName, String fieldName, String tag) throws DDDataSourceValidationException {

		// Null for a non-numeric reading. "0" when there is no numeric previous value, so that
		// first reading is still logged, with 0.
		String storeValue = EventLogUtils.validateAndGetStoreOnlyIncrementalValue(fieldValue, previousFieldValue);

		// If the incoming value is not numeric
		if (ObjectUtils.isEmpty(storeValue)) {
			return null;
		}

		return new DataSourceLogEventDTO(dsName, fieldName, storeValue, tag);
	}

	/**
	 * Store Only Changes
	 * 
	 * Checks if there is a criteria not met
	 * 
	 * - Checks field accuracy: If any accuracy is defined.
	 * 
	 * - Checks field accuracy range: If any change is within range.
	 * 
	 * - Data Type changed: Data type swap from java string <-> int/double <->
	 * java string
	 * 
	 * - If the value is same: No change in value with respect to last stored
	 * value.
	 * 
	 * @param fieldValue
	 * @param previousFieldValue
	 * @param deltaMinus
	 * @param deltaPlus
	 * @return
	 */
	public static Boolean validateAndGetStoreOnlyChangesValue(final String fieldValue, String previousFieldValue,
			Double deltaMinus, Double deltaPlus) {

		// If there is no previous value
		if (StringUtils.isEmpty(previousFieldValue)) {
			// With no previous value, any double, integer or string reading is logged. Readings of
			// other types are not.
			if (DDJsonUtils.getDataType(fieldValue).equals(DataType.DOUBLE)
					|| DDJsonUtils.getDataType(fieldValue).equals(DataType.INTEGER)
					|| DDJsonUtils.getDataType(fieldValue).equals(DataType.STRING)) {
				return true;
			}
		}

		// If the previous field value is number
		else if (DDJsonUtils.getDataType(previousFieldValue).equals(DataType.DOUBLE)
				|| DDJsonUtils.getDataType(previousFieldValue).equals(DataType.INTEGER)) {

			if (DDJsonUtils.getDataType(fieldValue).equals(DataType.DOUBLE)
					|| DDJsonUtils.getDataType(fieldValue).equals(DataType.INTEGER)) {

				// If deltaPlus and deltaMinus is defined
				if (deltaPlus != null && deltaMinus != null) {

					// If incoming data exceeds change sensitivity range
					if ((Float.valueOf(fieldValue) > (Float.valueOf(previousFieldValue) + deltaPlus))
							|| (Float.valueOf(fieldValue) < (Float.valueOf(previousFieldValue) - deltaMinus))) {
						// Bounds are exclusive and compared as float. With previous 10, plus 0.5
						// and minus 0.5, readings of 10.6 and 9.4 are logged, but 10.5 and 10.2
						// are not.
						return true;
					}

				}
				// If deltaPlus and deltaMinus is not defined
				else {
					// Unless both deltas are set, every numeric reading is logged, even an
					// unchanged one.
					return true;
				}

			} else if (DDJsonUtils.getDataType(fieldValue).equals(DataType.STRING)) {
				// A switch from number to string is always logged.
				return true;
			}

		}
		// If the previous field value is String
		else if (DDJsonUtils.getDataType(previousFieldValue).equals(DataType.STRING)) {

			// if value is changing to double or integer then it is captured here.
			if (DDJsonUtils.getDataType(fieldValue).equals(DataType.DOUBLE)
					|| DDJsonUtils.getDataType(fieldValue).equals(DataType.INTEGER)) {

				return true;
			}
			// If the string value has changed
			else if (DDJsonUtils.getDataType(fieldValue).equals(DataType.STRING)
					&& !previousFieldValue.equals(fieldValue)) {
				return true;
			}
		}
		// Reached for an unchanged string, a numeric reading inside the range, or a previous value
		// of any other type.
		return false;

	}

	/**
	 * Incremental Only Stores subtracted value
	 * 
	 * @param fieldValue
	 * @param previousFieldValue
	 * @return
	 */
	public static String validateAndGetStoreOnlyIncrementalValue(String fieldValue, String previousFieldValue) {

		// Stays null when the reading is not a double or integer, which makes the caller skip the
		// log entry.
		String storeValue = null;

		// If the incoming data value is integer or double
		if (DDJsonUtils.getDataType(fieldValue).equals(DataType.DOUBLE)
				|| DDJsonUtils.getDataType(fieldValue).equals(DataType.INTEGER)) {

			if (!StringUtils.isEmpty(previousFieldValue)
					&& (DDJsonUtils.getDataType(previousFieldValue).equals(DataType.DOUBLE)
							|| DDJsonUtils.getDataType(previousFieldValue).equals(DataType.INTEGER))) {

				// Absolute difference, so the direction of the change is dropped: 12 after 15.5
				// and 15.5 after 12 both give "3.5000".
				String change = String.format(DEFAULT_PRECISION,
						Double.valueOf(
								Math.abs(Double.valueOf(fieldValue) - Double.valueOf(previousFieldValue)))); // sub

				storeValue = change;

			} else {
				// Nothing numeric to subtract from, so this reading counts as no increment.
				storeValue = "0";

			}
		}

		return storeValue;

	}
	
	/**
	 * Stores the signed difference between the current and previous value
	 * 
	 * @param fieldValue
	 * @param previousFieldValue
	 * @return
	 */
	public static String StoreSignedValue(String fieldValue, String previousFieldValue) {

		// Same rules as the incremental value, except the sign is kept. Null for a non-numeric
		// reading.
		String storeValue = null;

		// If the incoming data value is integer or double
		if (DDJsonUtils.getDataType(fieldValue).equals(DataType.DOUBLE)
				|| DDJsonUtils.getDataType(fieldValue).equals(DataType.INTEGER)) {

			if (!StringUtils.isEmpty(previousFieldValue)
					&& (DDJsonUtils.getDataType(previousFieldValue).equals(DataType.DOUBLE)
							|| DDJsonUtils.getDataType(previousFieldValue).equals(DataType.INTEGER))) {

				// Current minus previous: 12 after 15.5 gives "-3.5000", and 15.5 after 12 gives
				// "3.5000".
				String change = String.format(DEFAULT_PRECISION,
						Double.valueOf(
								Double.valueOf(fieldValue) - Double.valueOf(previousFieldValue))); // sub

				storeValue = change;

			} else {
				// Nothing numeric to subtract from, so this reading counts as no change.
				storeValue = "0";

			}
		}

		return storeValue;

	}
}
