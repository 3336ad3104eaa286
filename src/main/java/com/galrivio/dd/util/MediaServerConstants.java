/*
 * Holds shared string keys and URL fragments for media server code: operation names, validation
 * and license message keys, license count keys, URL pieces and the accepted media file extensions.
 * Every member is static, so callers read values by name without creating an instance.
 */
package com.galrivio.dd.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Constants for the media server
 *
 */
public class MediaServerConstants {

	public static final String CREATE = "CREATE";
	public static final String GET = "GET";
	public static final String UPDATE = "UPDATE";
	public static final String DELETE = "DELETE";

	// Media Server Request Validations
	public static final String BLANK_NAME = "blankName";
	/**
	 * The word order of the value differs from the constant name here ("nameInvalid"), so search
	 * by the value when tracing where this key is produced.
	 */
	public static final String INVALID_NAME = "nameInvalid";
	public static final String BLANK_IP_ADDRESS = "blankIpAddress";
	public static final String BLANK_USER_NAME = "blankUserName";
	public static final String BLANK_PASSWORD = "blankPassword";
	public static final String INVALID_USER_NAME = "invalidUserName";
	public static final String NAME_EXISTS = "nameExists";
	public static final String SERVER_EXISTS = "serverExists";
	public static final String DELETE_SUCCESS = "deleteSuccess";
	public static final String DELETE_FAILED = "deleteFailed";
	public static final String NAME_DOES_NOT_EXIST = "nameDoesNotExist";

	// Other Validations
	public static final String CONFIGURATION_SUCCESS = "configurationSuccess";
	public static final String CONFIGURATION_FAILED = "configurationFailed";
	public static final String UPDATE_SUCCESS = "updateSuccess";
	public static final String MEDIA_SERVER_DOES_NOT_EXIST = "mediaServerDoesNotExist";
	public static final String MEDIA_SERVER_CONFIGURATION_ADDED = "mediaServerConfigurationAdded";
	public static final String MEDIA_SERVER_CONFIGURATION_UPDATED = "mediaServerConfigurationUpdated";
	public static final String MEDIA_SERVER_CONFIGURATION_DELETED = "mediaServerConfigurationDeleted";
	public static final String MEDIA_DOES_NOT_EXIST = "mediaDoesNotExist";
	/**
	 * Unlike its neighbours, this value starts with an uppercase letter, and Java string
	 * comparison is case-sensitive, so any match against it must use this exact spelling.
	 */
	public static final String INVALID_MEDIA_SERVER_CONFIGURATION = "InvalidMediaServerConfiguration";
	public static final String MEDIA_SERVER_GET_CLIENTS_FAILED_KEY = "mediaServerGetClientsFail";

	// License Validations keys
	public static final String MAX_ICR_COUNT = "maxIcrCount";
	public static final String MAX_IP_COUNT = "maxIPCount";
	public static final String MAX_LECTOR_COUNT = "maxLectorCount";
	public static final String MAX_EVENT_CAM_COUNT = "maxEventCamCount";
	public static final String MAX_THIRD_PARTY_COUNT = "maxThirdPartyCount";
	public static final String MAX_OTHER_FTP_USER_COUNT = "maxOtherFtpUserCount";
	public static final String MAX_INSPECTORP_COUNT = "maxInspectorpCount";

	// License messages
	public static final String INVALID_ICR_LICENSE = "invalidIcrLicense";
	public static final String INVALID_INSPECTORP_LICENSE = "invalidInspectorpLicense";
	public static final String INVALID_IP_LICENSE = "invalidIpLicense";
	public static final String INVALID_LECTOR_LICENSE = "invalidLectorLicense";
	public static final String INVALID_EVENT_CAM_LICENSE = "invalidEventCamLicense";
	public static final String INVALID_THIRD_PARTY_LICENSE = "invalidThirdPartyLicense";
	public static final String INVALID_OTHER_FTP_USER_LICENSE = "invalidOtherFtpUserLicense";

	// Url related Constants
	public static final String HTTP_HOST = "http://";
	public static final String HTTPS_HOST = "https://";
	public static final String SEPARATOR = "/";
	public static final String COLON_SEPARATOR = ":";
	public static final String MEDIA_SERVER_NAME = "mediaServerName";
	public static final String MEDIA_SERVER_FTP_USER = "ftpUser";
	public static final String HTTP = "http";
	public static final String HTTPS = "https";
	public static final String MEDIA_RETRIEVAL = "2.0/media/";
	/**
	 * This path begins with a slash and MEDIA_RETRIEVAL does not, so only MEDIA_RETRIEVAL needs
	 * SEPARATOR before it when appended.
	 */
	public static final String LOCAL_HOST_MEDIA_RETRIEVAL = "/api/v1/config/media-server/retrieveMedia";

	// Media Download Related Constants
	public static final List<String> SUPPORTED_MEDIA_TYPES = new ArrayList<>(Arrays.asList("jpg", "jpeg", "bmp", "mp4",
			"pcd", "json", "ply", "dropped", "mkv", "txt", "xml", "png"));

}
