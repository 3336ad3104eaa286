/*
 * Holds the string constants for data source health monitoring. They fall into groups: the status
 * values shown to users, the error category codes, and the keys for descriptions and resolutions.
 * A final group of English event-log sentences pairs with the description keys by name, adding an
 * _EVENT_LOG suffix. All members are public static final literals, so matching against them is
 * exact, case-sensitive string comparison.
 */
package com.galrivio.dd.util;

public class DDHealthStatusConstants
{
        /**
         * Unlike the other statuses, this value is display text containing spaces and a slash, so
         * it differs from the constant's own name.
         */
        public static final String UNKNOWN = "UNKNOWN / NOT CONNECTED";
	public static final String ERROR = "ERROR";
	public static final String WARNING = "WARNING";
	public static final String OK = "OK";
	public static final String UNREACHABLE = "UNREACHABLE";
	/**
	 * A single dash stands for "no errors", so a column or field shows a visible mark instead of
	 * an empty string.
	 */
	public static final String NO_ERRORS = "-";

	/**
	 * These category codes repeat their constant names exactly. The error labels at the end of the
	 * group instead use mixed case and a space, as in "Bad Request".
	 */
	public static final String UNEXPECTED_ERROR = "UNEXPECTED_ERROR";
	public static final String INITIALIZATION_ERROR = "INITIALIZATION_ERROR";
	public static final String NEW_DATASOURCE = "NEW_DATASOURCE";
	public static final String UPDATE_DATASOURCE = "UPDATE_DATASOURCE";
	public static final String CONNECTION_ERROR = "CONNECTION_ERROR";
	public static final String DATA_PROCESSING_ERRORS = "DATA_PROCESSING_ERRORS";

        public static final String DATA_VALIDATION_ERROR = "DATA_VALIDATION_ERROR";
	public static final String DATA_TRANSFORMATION_ERROR = "DATA_TRANSFORMATION_ERROR"; 
	public static final String DATA_STORAGE_ERROR = "DATA_STORAGE_ERROR";
	public static final String RESOURCE_NOT_FOUND = "ResourceNotFound";
	public static final String UNAUTHORIZED = "Unauthorized"; 
	public static final String BAD_REQUEST = "Bad Request";
        //error desc
	public static final String INITIALIZATION_ERROR_DESCPRPTION = "INITIALIZATION_ERROR_DESCPRPTION";
	/**
	 * The description and resolution keys repeat their constant names as values, including the
	 * DESCPRPTION and DESCRPTION spellings. Code matching on these strings must use the spelling
	 * exactly as written.
	 */
	public static final String NEW_DATASOURCE_DESCPRPTION = "NEW_DATASOURCE_DESCPRPTION";
        
        public static final String NEW_STORE_DATA_KEY_DESCPRPTION = "NEW_STORE_DATA_KEY_DESCPRPTION";
    
	public static final String UPDATE_DATASOURCE_DESCPRPTION = "UPDATE_DATASOURCE_DESCPRPTION";
        public static final String UPDATE_STORE_DATA_KEY_DESCPRPTION = "UPDATE_STORE_DATA_KEY_DESCPRPTION";
	public static final String CONNECTION_ERROR_UNREACHABLE_DESCPRPTION = "CONNECTION_ERROR_UNREACHABLE_DESCPRPTION";
	public static final String CONNECTION_ERROR_UNKNOWN_HOST_DESCPRPTION = "CONNECTION_ERROR_UNKNOWN_HOST_DESCPRPTION";
        public static final String MQTT_CONNECTION_ERROR_DESCRIPTION = "MQTT_CONNECTION_ERROR_DESCRIPTION";
	public static final String CONNECTION_ERROR_UNEXPECTED_ERROR_DESCPRPTION = "CONNECTION_ERROR_UNEXPECTED_ERROR_DESCPRPTION";
	public static final String CONNECTION_ERROR_STORE_DATA_KEY_DESCPRPTION = "CONNECTION_ERROR_STORE_DATA_KEY_DESCPRPTION";
	public static final String DATA_PROCESSING_ERRORS_DESCRIPTION = "DATA_PROCESSING_ERRORS_DESCRIPTION";
        public static final String DATA_MAPPING_ERROR_DESCRIPTION = "DATA_MAPPING_ERROR_DESCRIPTION";
	public static final String DATA_TRANSFORMATION_ERROR_DESCRPTION = "DATA_TRANSFORMATION_ERROR_DESCRPTION";
        public static final String DATA_STORAGE_ERROR_DESCRIPTION = "DATA_STORAGE_ERROR_DESCRIPTION";

	// resolution
	public static final String INITIALIZATION_ERROR_RESOLUTION = "INITIALIZATION_ERROR_RESOLUTION";
	public static final String CONNECTION_ERROR_RESOLUTION = "CONNECTION_ERROR_RESOLUTION";
        public static final String CONNECTION_ERROR_STORE_DATA_KEY_RESOLUTION = "CONNECTION_ERROR_STORE_DATA_KEY_RESOLUTION";
        
        public static final String MQTT_CONNECTION_ERROR_RESOLUTION = "MQTT_CONNECTION_ERROR_RESOLUTION";
        
        
	public static final String DATA_PROCESSING_ERRORS_RESOLUTION = "DATA_PROCESSING_ERRORS_RESOLUTION";
	public static final String DATA_MAPPING_ERROR_RESOLUTION = "DATA_MAPPING_ERROR_RESOLUTION";
	public static final String DATA_TRANSFORMATION_ERROR_RESOLUTION = "DATA_TRANSFORMATION_ERROR_RESOLUTION";
        /**
         * Here the value ends in RESOLOUTION, so it is not identical to the constant's name.
         * Reference it through the constant rather than retyping the name as a string.
         */
        public static final String DATA_TRANSFORMATION_ERROR_FLEXI_RESOLUTION = "DATA_TRANSFORMATION_ERROR_FLEXI_RESOLOUTION";
	public static final String DATA_STORAGE_ERROR_RESOLUTION = "DATA_STORAGE_ERROR_RESOLUTION";

	
	// Event Log Statements
	public static final String INITIALIZATION_ERROR_DESCPRPTION_EVENT_LOG = "Initialization of health status after application starts will have UNKNOWN / NOT CONNECTED health status";
	/**
	 * These event-log sentences correspond one-to-one with the description keys above, sharing
	 * each key's name plus the _EVENT_LOG suffix.
	 */
	public static final String NEW_DATASOURCE_DESCPRPTION_EVENT_LOG = "Newly configured data sources will have UNKNOWN/NOT CONNECTED health status";
        public static final String NEW_STORE_DATA_KEY_DESCPRPTION_EVENT_LOG = "Newly configured data sources will have UNKNOWN/NOT CONNECTED health status for store data key";
	public static final String UPDATE_DATASOURCE_DESCPRPTION_EVENT_LOG = "Recently updated data sources will be resetted to UNKNOWN/NOT CONNECTED health status";
        public static final String UPDATE_STORE_DATA_KEY_DESCPRPTION_EVENT_LOG = "Recently updated data sources will have UNKNOWN/NOT CONNECTED health status for store data key";
  	/**
  	 * The connection-related sentences share the prefix "Connection error occured while fetching
  	 * data:" and differ only in the stated cause, except the store data key variant below.
  	 */
  	public static final String CONNECTION_ERROR_UNREACHABLE_DESCPRPTION_EVENT_LOG = "Connection error occured while fetching data: Data-Source is unreachable at the moment.";
	public static final String CONNECTION_ERROR_UNKNOWN_HOST_DESCPRPTION_EVENT_LOG = "Connection error occured while fetching data: Host configured for Data-Source is unknown.";
        public static final String MQTT_CONNECTION_ERROR_DESCRIPTION_EVENT_LOG = "Connection error occured while fetching data: MQTT connection lost";
	public static final String CONNECTION_ERROR_UNEXPECTED_ERROR_DESCPRPTION_EVENT_LOG = "Connection error occured while fetching data: Unexpected error occured for the configured Data-Source";
	public static final String CONNECTION_ERROR_STORE_DATA_KEY_DESCPRPTION_EVENT_LOG = "Connection error occured for Data-Source";
	/**
	 * This sentence ties the data processing status to a count of data keys with errors or
	 * warnings exceeding a threshold. The threshold itself is not defined in these constants.
	 */
	public static final String DATA_PROCESSING_ERRORS_DESCRIPTION_EVENT_LOG = "Number of configured data keys having data processing Errors/Warnings exceeded the expected threshold for current datasource configuration.";
        public static final String DATA_MAPPING_ERROR_DESCRIPTION_EVENT_LOG = "Storing variable skipped due to inability to map linked Tag (SubType) or Attribute Name (Field Name)";
	/**
	 * The sentence states that a failed transform function does not block storage, and the data is
	 * stored untransformed.
	 */
	public static final String DATA_TRANSFORMATION_ERROR_DESCRPTION_EVENT_LOG = "Error occured while evaluating JavaScript transform function, data will be stored without transformation.";
        public static final String DATA_STORAGE_ERROR_DESCRIPTION_EVENT_LOG = "Data validation error before storing the data to appropriate storage class. Data provided is not compatible to selected storage class";
}
