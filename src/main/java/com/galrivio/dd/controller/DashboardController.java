/*
 * Exposes the dashboard REST API under /api/v1/preferences: reading, updating, deleting and
 * creating dashboard preference entries, saving widgets, cloning, sharing and unsharing, personal
 * and global default dashboards, and export, import and reset. Every handler works on the
 * logged-in user, whose name and id come from customUserDetailsService. Most handlers first call
 * dashboardService.checkRequirements() and stop with 404 GLOBAL_PREFERENCES_NOT_FOUND when it is
 * false; only the export, import, check-import and reset handlers skip this gate. Each handler
 * maps a boolean, null or string result from the services onto an HTTP status and a message from
 * localizationUtil. Handlers that wrap their service call in a catch-all turn any failure into
 * InvalidAttributeValueException carrying the original message.
 */
package com.galrivio.dd.controller;

import com.galrivio.ap.components.filemanager.util.FileUtils;
import com.galrivio.ap.components.loginmodule.settings.security.IApLoginCustomUserDetailsService;
import com.galrivio.ap.services.loginmodule.dto.ApLoginResponseDTO;
import com.galrivio.ap.services.response.dto.ApResponseDTO;
import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.controller.exception.DDInvalidDashboardAccessException;
import com.galrivio.dd.controller.exception.DDReportException;
import com.galrivio.dd.controller.exception.DDWidgetLicenseValidationException;
import com.galrivio.dd.controller.exception.MediaServerConfigurationException;
import com.galrivio.dd.dto.DashboardProjectDTO;
import com.galrivio.dd.preference.service.IDDUserPreferencesService;
import com.galrivio.dd.preference.service.object.DDUserPreferences;
import com.galrivio.dd.service.IDashboardExportService;
import com.galrivio.dd.service.IDashboardImportService;
import com.galrivio.dd.service.IDashboardService;
import com.galrivio.dd.service.IWidgetService;
import com.galrivio.dd.util.DDJsonUtils;
import com.galrivio.dd.util.DDLocalizationUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.UUID;

import javax.management.InvalidAttributeValueException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.assertj.core.util.Arrays;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestClientException;
import org.springframework.web.multipart.MultipartFile;

/**
 * All request mappings below are relative to /api/v1/preferences, so a full path reads
 * /api/v1/preferences/user/perferences/dashboards. The Swagger tag groups every operation under
 * one heading.
 */
@Api(tags = { "Dashboard controller" })
@RestController
@RequestMapping("/api/v1/preferences")
public class DashboardController {

	// A public static logger, so other classes may log under this controller's category. The
	// handlers log the caller's remote address and user name at debug level.
	public static final Logger LOG = LoggerFactory.getLogger(DashboardController.class);
	
	// Supplies the stored preference JSON, both per user through getPreferences(userId) and shared
	// through getGlobalPreferences().
	@Autowired
	private IDDUserPreferencesService userPreferenceService;

	// Resolves the currently authenticated user's id and name. Every handler that touches user
	// data calls it within the same request.
	@Autowired
	private IApLoginCustomUserDetailsService customUserDetailsService;

	// Spring injects a proxy that resolves to the current request, so this singleton controller
	// can read per-request data. It is used only to put the remote address into log lines.
	@Autowired
	private HttpServletRequest request;
	
	@Autowired
	Environment env;

	// Main collaborator. It provides the checkRequirements() gate and all preference lookup,
	// update, delete, share and default-dashboard operations.
	@Autowired
	IDashboardService dashboardService;
	
	// Handles saving widgets. One createWidget call serves both creating and updating.
	@Autowired
	IWidgetService widgetService;
	
	// Produces the exported dashboard payload as a string, which the export handler returns as a
	// file download.
	@Autowired
	IDashboardExportService dashboardExportService;
	
	// Parses and applies uploaded dashboard files. It also offers a dry-run duplicate check and a
	// reset.
	@Autowired
	IDashboardImportService dashboardImportService;
	
	// Turns message keys such as USER_PREFERENCES_NOT_FOUND into text for the request's locale.
	// Every handler except reset builds its response message through it.
	@Autowired
	DDLocalizationUtils localizationUtil;
	
	// Returns the user's dashboards section, narrowed by the keys path and then filtered to the
	// requested fields. It returns either the JSON as a plain String or a ResponseEntity carrying
	// an error, which is why the return type is Object.
	@ApiOperation(value = "List dashboard preferences by key of current logged in user", tags = { "Dashboard controller" }, notes = "Lists details of preferences by key for logged in user. Any authenticated user can perform this operation")
	@RequestMapping(value = "/user/perferences/dashboards", method = RequestMethod.GET, produces = { MediaType.APPLICATION_JSON_VALUE})
	public Object listDashboardPreferencesByKey(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = true) String authorization, 
			@RequestParam(value = "keys", required = false) String[]preferenceKeyArr,
			@RequestParam(value = "requests", required = false) String[]requiredKeysArr,
			@RequestParam(value="locale", required=false, defaultValue="en-US") String locale) throws InvalidAttributeValueException, JSONException {
		// Concatenating the message builds the string even when debug logging is off, and it calls
		// getLoggedInUserName() on every request.
		LOG.debug(request.getRemoteAddr() + " | " + customUserDetailsService.getLoggedInUserName() + " | " + "GET_GENERAL" );
		String userPrefsJSONString = null;
		ApLoginResponseDTO responseDto = null;
		// This gate runs before any user data is read. When it fails, the handler answers 404 with
		// GLOBAL_PREFERENCES_NOT_FOUND.
		boolean check =dashboardService.checkRequirements();
		if (!check) {
			responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("GLOBAL_PREFERENCES_NOT_FOUND", locale), HttpStatus.NOT_FOUND);
			return new ResponseEntity(responseDto, HttpStatus.NOT_FOUND);
		}
		final long loggedInUserId = customUserDetailsService.getLoggedInUserId();
		DDUserPreferences userPreference = userPreferenceService.getPreferences(loggedInUserId);
		// The stored preferences must be a JSON object. If they are not, the JSONObject
		// constructor throws JSONException, and the method declares that exception rather than
		// catching it.
		JSONObject userPrefsJSONObj = new JSONObject(userPreference.getPreferences());	
		// get("dashboards") throws JSONException when the key is absent. The section is turned
		// back into text and walked along preferenceKeyArr; a null result means the path did not
		// resolve.
		Object userPrefs = dashboardService.getDetails(userPrefsJSONObj.get("dashboards").toString(), preferenceKeyArr);
		if (userPrefs == null) {
			responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_NOT_FOUND", locale), HttpStatus.NOT_FOUND);
			return new ResponseEntity(responseDto, HttpStatus.NOT_FOUND);
		}
		// With no keys, the whole resolved structure is filtered without a key. Otherwise only the
		// last key is passed on, for example keys=["d1","widgets"] passes "widgets", because
		// userPrefs has already been narrowed by the full path.
		if (preferenceKeyArr == null || preferenceKeyArr.length == 0) {
			userPrefs = dashboardService.getRequiredDetails(userPrefs.toString(), null, requiredKeysArr);
		} else {
			userPrefs = dashboardService.getRequiredDetails(userPrefs.toString(), preferenceKeyArr[preferenceKeyArr.length - 1], requiredKeysArr);
		}
		// The filtered result is sent back as its string form, not wrapped in a DTO.
		userPrefsJSONString = userPrefs.toString();			
		return userPrefsJSONString;
	}
	
	// Replaces the entry addressed by keys, in either the user's own preferences or, when
	// isGlobalPrefs is "true", the global ones, with the JSON body.
	@ApiOperation(value = "Update dashboard preferences by key of current logged in user", tags = { "Dashboard controller" }, notes = "Lists details of preferences by key for logged in user. Any authenticated user can perform this operation")
	@RequestMapping(value = "/user/perferences/dashboards", method = RequestMethod.PUT, produces = { MediaType.APPLICATION_JSON_VALUE})
	@PreAuthorize("hasAnyAccess('RENAME_DASHBOARD') AND hasLicenseFeature('ADD_EDIT_DELETE_DASH')")
	public Object putDashboardPreferencesByKey(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = true) String authorization, 
			@RequestParam(value = "keys", required = false) String[]preferenceKeyArr,
			@RequestParam(value = "isGlobalPrefs", required = false) String isGlobalPrefs, @RequestParam(value="locale", required=false, defaultValue="en-US") String locale,
			@ApiParam(value = "Dashboard preferences value, accepts any valid JSON", required = true) @RequestBody String updatedUserPreferences) throws InvalidAttributeValueException, JSONException {	
		// The full request body is written to the debug log.
		LOG.debug(request.getRemoteAddr() + " | " + customUserDetailsService.getLoggedInUserName() + " | " + "PUT: ReqBody: " + updatedUserPreferences);
		ApLoginResponseDTO responseDto = null;

		JSONObject updatedUserPrefsJSON = null;
		try {
			// This parse serves only as a validity check. An unparsable body ends the call with
			// 400 before any service is touched.
			updatedUserPrefsJSON = new JSONObject(updatedUserPreferences);	//Checking for the validity of entered JSON
		} catch (JSONException e) {
			updatedUserPrefsJSON = null;
			responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_MODIFY_FAILED", locale) , HttpStatus.BAD_REQUEST);
			return new ResponseEntity(responseDto, HttpStatus.BAD_REQUEST);
		}
		// When keys are given and validatePreference returns true, the request is rejected with
		// 400 INVALID_VALUE. When keys are absent, this check is skipped.
		if (preferenceKeyArr != null && dashboardService.validatePreference(Arrays.asList(preferenceKeyArr), isGlobalPrefs)) {
				return new ResponseEntity(new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("INVALID_VALUE", locale) , HttpStatus.BAD_REQUEST), HttpStatus.BAD_REQUEST);
		}
		// The gate runs only after both input checks, so a malformed body gets 400 even when
		// checkRequirements() would have failed.
		boolean check =dashboardService.checkRequirements();
		if (!check) {
			responseDto = new ApLoginResponseDTO(null,  localizationUtil.getLocalizedMessage("GLOBAL_PREFERENCES_NOT_FOUND", locale) , HttpStatus.NOT_FOUND);
			return new ResponseEntity(responseDto, HttpStatus.NOT_FOUND);
		}
		final long loggedInUserId = customUserDetailsService.getLoggedInUserId();
		// The user's preferences are loaded and parsed before the global/user branch. A user
		// record with no "dashboards" array therefore makes getJSONArray throw JSONException, even
		// for a global update.
		DDUserPreferences userPreference = userPreferenceService.getPreferences(loggedInUserId);		
		String userPrefsJSONString = userPreference.getPreferences();
		JSONObject userPrefsJSONObj = new JSONObject(userPrefsJSONString);
		LOG.debug(request.getRemoteAddr() + " | " + customUserDetailsService.getLoggedInUserName() + " | "+ "PUT_ORIGINAL_OBJECT: Dashboards: "+userPrefsJSONObj.getJSONArray("dashboards").toString());	
		

		ArrayList<String> oldUserPrefsJSONString = new ArrayList<String>();
		// A null or empty flag becomes "false". Boolean.parseBoolean accepts only "true" in any
		// letter case, so a value such as "yes" also goes down the user branch.
		if (isGlobalPrefs == null || isGlobalPrefs.length() == 0) {
			isGlobalPrefs = "false";
		}
		if(!Boolean.parseBoolean(isGlobalPrefs)) {
			// In "update" mode, getDetailsArray locates the current values along the key path in
			// the user's preferences. A null result means the path was not found and yields 404.
			oldUserPrefsJSONString = dashboardService.getDetailsArray(userPrefsJSONString, preferenceKeyArr, Boolean.parseBoolean(isGlobalPrefs), "update");
			if(oldUserPrefsJSONString == null) {
				responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_NOT_FOUND", locale), HttpStatus.NOT_FOUND);
				return new ResponseEntity(responseDto, HttpStatus.NOT_FOUND);
			}
			// updatePrefs receives the body as re-serialized from the parsed JSONObject, not the
			// raw text. A true result is 200 MODIFY_SUCCESS and false is 500 MODIFY_FAILED.
			if(dashboardService.updatePrefs(updatedUserPrefsJSON.toString(), oldUserPrefsJSONString, preferenceKeyArr, Boolean.parseBoolean(isGlobalPrefs))) {
				responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_MODIFY_SUCCESS", locale), HttpStatus.OK);
				return new ResponseEntity(responseDto, HttpStatus.OK);
			}
			responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_MODIFY_FAILED", locale) , HttpStatus.INTERNAL_SERVER_ERROR);	
			return new ResponseEntity(responseDto, HttpStatus.INTERNAL_SERVER_ERROR);
		} else {				
			// The global branch reads the global preference string instead and repeats the same
			// lookup, update and status mapping with the global flag set to true.
			String globalPrefs = userPreferenceService.getGlobalPreferences().getPreferences();
			oldUserPrefsJSONString = dashboardService.getDetailsArray(globalPrefs, preferenceKeyArr, Boolean.parseBoolean(isGlobalPrefs), "update");
			if(oldUserPrefsJSONString == null) {
				responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_NOT_FOUND", locale), HttpStatus.NOT_FOUND);
				return new ResponseEntity(responseDto, HttpStatus.NOT_FOUND);
			}
			if(dashboardService.updatePrefs(updatedUserPrefsJSON.toString(), oldUserPrefsJSONString, preferenceKeyArr, Boolean.parseBoolean(isGlobalPrefs))) {
				responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_MODIFY_SUCCESS", locale) , HttpStatus.OK);	
				return new ResponseEntity(responseDto, HttpStatus.OK);
			}
			responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_MODIFY_FAILED", locale) , HttpStatus.INTERNAL_SERVER_ERROR);	
			return new ResponseEntity(responseDto, HttpStatus.INTERNAL_SERVER_ERROR);
		}			
	}
	
	// Removes the entry addressed by keys from the user's or the global preferences. It uses
	// widget-specific messages when the key path contains "widgets".
	@ApiOperation(value = "Deletes dashboard preferences by key of current logged in user", tags = { "Dashboard controller" }, notes = "Lists details of preferences by key for logged in user. Any authenticated user can perform this operation")
	@RequestMapping(value = "/user/perferences/dashboards", method = RequestMethod.DELETE, produces = { MediaType.APPLICATION_JSON_VALUE})
	@PreAuthorize("hasAnyAccess('DELETE_DASHBOARD') AND hasLicenseFeature('ADD_EDIT_DELETE_DASH')")
	public Object deleteDashboardPreferencesByKey(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = true) String authorization, 
			@RequestParam(value = "keys", required = false) String[]preferenceKeyArr,
			@RequestParam(value = "locale", required = false, defaultValue = "en-US") String locale,
			@RequestParam(value = "isGlobalPrefs", required = false) String isGlobalPrefs) throws InvalidAttributeValueException, JSONException {
		ApLoginResponseDTO responseDto = null;
		boolean check =dashboardService.checkRequirements();
		// Only an exact, case-sensitive array element "widgets" counts. For example,
		// keys=["d1","widgets"] gives true and keys=["d1","Widgets"] gives false. A null keys
		// array gives false without calling asList.
		boolean isWidgetDelete = preferenceKeyArr != null && Arrays.asList(preferenceKeyArr).contains("widgets");
		if (!check) {
			responseDto = new ApLoginResponseDTO(null,  localizationUtil.getLocalizedMessage("GLOBAL_PREFERENCES_NOT_FOUND", locale), HttpStatus.NOT_FOUND);
			return new ResponseEntity(responseDto, HttpStatus.NOT_FOUND);
		}
		// As in the update handler, a missing or empty flag becomes "false" and only "true" in any
		// case selects the global branch.
		if (isGlobalPrefs == null || isGlobalPrefs.length() == 0) {
			isGlobalPrefs = "false";
		}
		if(!Boolean.parseBoolean(isGlobalPrefs)) {
			
			final long loggedInUserId = customUserDetailsService.getLoggedInUserId();
			DDUserPreferences userPreference = userPreferenceService.getPreferences(loggedInUserId);
			String userPrefsJSONString = userPreference.getPreferences();
			ArrayList<String> oldUserPrefsJSONString = new ArrayList<String>();
			// In "delete" mode, getDetailsArray resolves what will be removed from the user's own
			// preferences. A null result ends with 404, and the message depends on whether a
			// widget was targeted.
			oldUserPrefsJSONString = dashboardService.getDetailsArray(userPrefsJSONString, preferenceKeyArr, false, "delete");
			if(oldUserPrefsJSONString == null) {
				if(isWidgetDelete) {
					responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("WIDGET_NOT_FOUND", locale), HttpStatus.NOT_FOUND);
				} else {
					responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_NOT_FOUND", locale), HttpStatus.NOT_FOUND);		
				}
				return new ResponseEntity(responseDto, HttpStatus.NOT_FOUND);
			}
			// deletePrefs gets the resolved values and the same key path. The literal false keeps
			// the change in the user's scope.
			if(dashboardService.deletePrefs(oldUserPrefsJSONString, preferenceKeyArr, false)) {							
				if(isWidgetDelete) {
					responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("WIDGET_DELETE_SUCCESS", locale), HttpStatus.OK);						
				} else {
					responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_DELETE_SUCCESS", locale), HttpStatus.OK);	
				}
				return new ResponseEntity(responseDto, HttpStatus.OK);
			}
			// On a failed delete the message still tells widgets apart from other preferences, and
			// the response status is 404 in both cases.
			if(isWidgetDelete) {
				responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("WIDGET_DELETE_FAILED", locale), HttpStatus.OK);					
			} else {
				responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_NOT_FOUND", locale), HttpStatus.NOT_FOUND);				
			}
			return new ResponseEntity(responseDto, HttpStatus.NOT_FOUND);
		} else {
			// The global branch always uses the generic preference messages, even when the keys
			// contain "widgets".
			DDUserPreferences globalPrefs = userPreferenceService.getGlobalPreferences();
			String globalPrefsJSONString = globalPrefs.getPreferences();
			ArrayList<String> oldUserPrefsJSONString = new ArrayList<String>();
			oldUserPrefsJSONString = dashboardService.getDetailsArray(globalPrefsJSONString, preferenceKeyArr, true, "delete");
			if(oldUserPrefsJSONString == null) {
				responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_NOT_FOUND", locale), HttpStatus.NOT_FOUND);
				return new ResponseEntity(responseDto, HttpStatus.NOT_FOUND);
			}
			if(dashboardService.deletePrefs(oldUserPrefsJSONString, preferenceKeyArr, true)) {
				responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_DELETE_SUCCESS", locale), HttpStatus.OK);	
				return new ResponseEntity(responseDto, HttpStatus.OK);
			}
			responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_NOT_FOUND", locale), HttpStatus.NOT_FOUND);
			return new ResponseEntity(responseDto, HttpStatus.NOT_FOUND);
		}
	}
	
	// Creates a dashboard from request parameters alone. Absent optional values arrive as an empty
	// linkUrl, isLinked false and config "{}", so the service never receives null for them.
	@ApiOperation(value = "Creates new dashboard for a logged in user", tags = { "Dashboard controller" }, notes = "Lists details of preferences by key for logged in user. Any authenticated user can perform this operation")
	@RequestMapping(value = "/user/perferences/dashboards", method = RequestMethod.POST, produces = { MediaType.APPLICATION_JSON_VALUE})
	@PreAuthorize("hasAnyAccess('CREATE_DASHBOARD') AND hasLicenseFeature('ADD_EDIT_DELETE_DASH')")
	public Object postNewUserDashboard(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = true) String authorization, 
			@RequestParam(value = "name", required = true) String name, 
			@RequestParam(value = "linkUrl", required = false, defaultValue = "") String linkUrl,
			@RequestParam(value = "isLinked", required = false, defaultValue = "false") Boolean isLinked,
			@RequestParam(value = "config", required = false, defaultValue = "{}") String config,
			@RequestParam(value="locale", required=false, defaultValue="en-US") String locale) throws InvalidAttributeValueException, JSONException {
		ApLoginResponseDTO responseDto = null;
		boolean check =dashboardService.checkRequirements();
		if (!check) {
			responseDto = new ApLoginResponseDTO(null,  localizationUtil.getLocalizedMessage("GLOBAL_PREFERENCES_NOT_FOUND", locale) , HttpStatus.NOT_FOUND);
			return new ResponseEntity(responseDto, HttpStatus.NOT_FOUND);
		}
		// A true result from createDashboard gives 201 with CREATE_SUCCESS. Anything else gives
		// 400 with CREATE_FAILED.
		if(dashboardService.createDashboard(name, linkUrl, isLinked, config)) {
			responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_CREATE_SUCCESS", locale), HttpStatus.CREATED);
			return new ResponseEntity(responseDto, HttpStatus.CREATED);
		}
		responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_CREATE_FAILED", locale), HttpStatus.BAD_REQUEST);
		return new ResponseEntity(responseDto, HttpStatus.BAD_REQUEST);				
	}
	
	// Saves a widget from a JSON body. A body without an "id", or with a JSON null "id", creates a
	// widget; any other body updates an existing one.
	@ApiOperation(value = "Creates new widget for a logged in user", tags = { "Dashboard controller" }, notes = "Lists details of preferences by key for logged in user. Any authenticated user can perform this operation")
	@RequestMapping(value = "/user/perferences/dashboards/widgets", method = RequestMethod.POST, produces = { MediaType.APPLICATION_JSON_VALUE})
	@PreAuthorize("hasAnyAccess('CREATE_WIDGET') AND hasLicenseFeature('ADD_EDIT_DELETE_DASH')")
	public Object postDashboardWidget(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = true) String authorization, 
			@RequestParam(value="locale", required=false, defaultValue="en-US") String locale,
			@RequestBody(required = true) String widget) throws InvalidAttributeValueException, DDInvalidDashboardAccessException,
																DDWidgetLicenseValidationException {
		LOG.debug(request.getRemoteAddr() + " | " + customUserDetailsService.getLoggedInUserName() + " | " + "POST_WIDGET: widget "+widget);
		// Invalid JSON is rejected before parsing, so the JSONObject built just below does not
		// throw. The rejection surfaces as InvalidAttributeValueException with
		// INVALID_JSON_FORMAT.
		if (!DDJsonUtils.isValidJson(widget)) {
			throw new InvalidAttributeValueException("INVALID_JSON_FORMAT");
		}
		// a widget without an id is a new one, otherwise it is an update
		boolean isNewWidget = new JSONObject(widget).isNull("id");
		ApLoginResponseDTO responseDto = null;
		boolean check =dashboardService.checkRequirements();
		LOG.info("check: "+check);
		if (!check) {
			responseDto = new ApLoginResponseDTO(null,  localizationUtil.getLocalizedMessage("GLOBAL_PREFERENCES_NOT_FOUND", locale) , HttpStatus.NOT_FOUND);
			LOG.info("responeDto: "+ responseDto.getMessage());		
			return new ResponseEntity(responseDto, HttpStatus.NOT_FOUND);
		}
		// createWidget serves both cases. isNewWidget only chooses the message: success is 201 and
		// failure is 400 whether the widget was created or updated.
		try {
			if(widgetService.createWidget(widget, locale)) {
				LOG.info("widgetService.createWidged done: "+widget);
				if(isNewWidget) {		
					responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("WIDGET_CREATION_SUCCESS", locale), HttpStatus.CREATED);
				} else {
					responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("WIDGET_UPDATE_SUCCESS", locale), HttpStatus.CREATED);				
				}
				return new ResponseEntity(responseDto, HttpStatus.CREATED);
			}		
			if(isNewWidget) {
				LOG.info("widgetService.createWidged fail: "+widget);		
				responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("WIDGET_CREATION_FAILED", locale), HttpStatus.BAD_REQUEST);
			} else {
				responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("WIDGET_UPDATE_FAILED", locale), HttpStatus.BAD_REQUEST);				
			}
			return new ResponseEntity(responseDto, HttpStatus.BAD_REQUEST);	
		}catch (DDInvalidDashboardAccessException ex) {
			throw new DDInvalidDashboardAccessException(ex.getMessage());
		}catch(DDWidgetLicenseValidationException ex) {
			throw new DDWidgetLicenseValidationException(ex.getMessage());
		}catch (Exception e) {
			throw new InvalidAttributeValueException(e.getMessage());
		}		
	}

	// Copies the dashboard with the given id. The service reports the outcome as a status string
	// rather than a boolean.
	@ApiOperation(value = "Clone a dashboard for a logged in user", tags = { "Dashboard controller" }, notes = "Clones a dashboard identified by id. Any authenticated user can perform this operation")
	@RequestMapping(value = "/user/perferences/dashboards/clone", method = RequestMethod.PUT, produces = { MediaType.APPLICATION_JSON_VALUE})
	@PreAuthorize("hasAnyAccess('COPY_DASHBOARD')")
	public Object clone(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = true) String authorization, 
			@RequestParam(value = "id", required = true) String id, 
			@RequestParam(value="locale", required=false, defaultValue="en-US") String locale) throws InvalidAttributeValueException {
		LOG.debug(request.getRemoteAddr() + " | " + customUserDetailsService.getLoggedInUserName() + " | " + "CLONE_DASHBOARD: dashboardId "+id);
		ApLoginResponseDTO responseDto = null;
		boolean check =dashboardService.checkRequirements();
		if (!check) {
			responseDto = new ApLoginResponseDTO(null,  localizationUtil.getLocalizedMessage("GLOBAL_PREFERENCES_NOT_FOUND", locale) , HttpStatus.NOT_FOUND);
			return new ResponseEntity(responseDto, HttpStatus.NOT_FOUND);
		}
		try {      		
			String response=dashboardService.clone(id);
			// The status strings are compared ignoring case. A null or unknown response matches
			// neither branch and falls through to 400 FAILED_TO_CLONE_DASHBOARD.
			if("SUCCESSFULLY_CLONED_DASHBOARD".equalsIgnoreCase(response)) 
			{
				responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("SUCCESSFULLY_CLONED_DASHBOARD", locale), HttpStatus.OK);
				return new ResponseEntity(responseDto, HttpStatus.OK);
			}
			else if("DASHBOARD_NOT_FOUND".equalsIgnoreCase(response))
			{
				responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("DASHBOARD_NOT_FOUND", locale), HttpStatus.NOT_FOUND);
				return new ResponseEntity(responseDto, HttpStatus.NOT_FOUND);
			}
			responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("FAILED_TO_CLONE_DASHBOARD", locale), HttpStatus.BAD_REQUEST);
			return new ResponseEntity(responseDto, HttpStatus.BAD_REQUEST);	
		}catch(Exception e) {
			 throw new InvalidAttributeValueException(e.getMessage());
		}
	}
	
	// Shares or publishes a dashboard to the users listed in sharedUsers, which is passed to the
	// service as an opaque string.
	@ApiOperation(value = "Share/Publish a dashboard for a logged in user", tags = { "Dashboard controller" }, notes = "Shares/Publishes a dashboard identified by id. Any authenticated user can perform this operation")
	@RequestMapping(value = "/user/perferences/dashboards/share", method = RequestMethod.PUT, produces = { MediaType.APPLICATION_JSON_VALUE})
	@PreAuthorize("hasAnyAccess('SHAREUSERS_DASHBOARD')")
	public Object sharePubDashboard(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = true) String authorization, 
			@RequestParam(value = "id", required = true) String id, 
			@RequestParam(value = "sharedUsers", required = true) String sharedUsers, 
			@RequestParam(value="locale", required=false, defaultValue="en-US") String locale) throws InvalidAttributeValueException {
		LOG.debug(request.getRemoteAddr() + " | " + customUserDetailsService.getLoggedInUserName() + " | " + "SHARE_PUB_DASHBOARD: dashboardId "+id);
		ApLoginResponseDTO responseDto = null;
		boolean check =dashboardService.checkRequirements();
		if (!check) {
			responseDto = new ApLoginResponseDTO(null,  localizationUtil.getLocalizedMessage("GLOBAL_PREFERENCES_NOT_FOUND", locale) , HttpStatus.NOT_FOUND);
			return new ResponseEntity(responseDto, HttpStatus.NOT_FOUND);
		}
		try {
			// True means 200 MODIFY_SUCCESS and false means 400 MODIFY_FAILED. Any exception is
			// rewrapped by the catch below.
			if(dashboardService.sharePubDashboard(id, sharedUsers)) {
				responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_MODIFY_SUCCESS", locale), HttpStatus.OK);
				return new ResponseEntity(responseDto, HttpStatus.OK);
			}		
			responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_MODIFY_FAILED", locale), HttpStatus.BAD_REQUEST);
			return new ResponseEntity(responseDto, HttpStatus.BAD_REQUEST);	
		}catch(Exception e) {
			throw new InvalidAttributeValueException(e.getMessage());
		}
	}
	
	// Unsharing has no service method of its own. It calls editSharePubDashboard with an empty
	// sharedUsers string.
	@ApiOperation(value = "UnShare/UnPublish a dashboard for a logged in user", tags = { "Dashboard controller" }, notes = "UnShares/UnPublishes a dashboard identified by id. Any authenticated user can perform this operation")
	@RequestMapping(value = "/user/perferences/dashboards/unshare", method = RequestMethod.PUT, produces = { MediaType.APPLICATION_JSON_VALUE})
	@PreAuthorize("hasAnyAccess('UNSHAREUSERS_DASHBOARD')")
	public Object unSharePubDashboard(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = true) String authorization, 
			@RequestParam(value = "id", required = true) String id, 
			@RequestParam(value="locale", required=false, defaultValue="en-US") String locale) throws InvalidAttributeValueException {
		LOG.debug(request.getRemoteAddr() + " | " + customUserDetailsService.getLoggedInUserName() + " | " + "UN_SHARE_PUB_DASHBOARD: dashboardId "+id);
		ApLoginResponseDTO responseDto = null;
		boolean check =dashboardService.checkRequirements();
		if (!check) {
			responseDto = new ApLoginResponseDTO(null,  localizationUtil.getLocalizedMessage("GLOBAL_PREFERENCES_NOT_FOUND", locale) , HttpStatus.NOT_FOUND);
			return new ResponseEntity(responseDto, HttpStatus.NOT_FOUND);
		}
		try {
			if(dashboardService.editSharePubDashboard(id, "")) {		
				responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_MODIFY_SUCCESS", locale), HttpStatus.OK);
				return new ResponseEntity(responseDto, HttpStatus.OK);
			}		
			responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_MODIFY_FAILED", locale), HttpStatus.BAD_REQUEST);
			return new ResponseEntity(responseDto, HttpStatus.BAD_REQUEST);
		}catch(Exception e) {
			throw new InvalidAttributeValueException(e.getMessage());
		}		
	}
	
	// Replaces the share list of an existing dashboard. It uses the same service call that unshare
	// uses, with the caller's sharedUsers value.
	@ApiOperation(value = "Edit Share a dashboard for a logged in user", tags = { "Dashboard controller" }, notes = "Edits Share preferences of a dashboard identified by id. Any authenticated user can perform this operation")
	@RequestMapping(value = "/user/perferences/dashboards/editshare", method = RequestMethod.PUT, produces = { MediaType.APPLICATION_JSON_VALUE})
	@PreAuthorize("hasAnyAccess('SHAREUSERS_DASHBOARD')")
	public Object editSharePubDashboard(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = true) String authorization, 
			@RequestParam(value = "id", required = true) String id, 
			@RequestParam(value = "sharedUsers", required = true) String sharedUsers, 
			@RequestParam(value="locale", required=false, defaultValue="en-US") String locale) throws InvalidAttributeValueException {
		LOG.debug(request.getRemoteAddr() + " | " + customUserDetailsService.getLoggedInUserName() + " | " + "EDIT_SHARE_PUB_DASHBOARD: dashboardId "+id);
		ApLoginResponseDTO responseDto = null;
		boolean check =dashboardService.checkRequirements();
		if (!check) {
			responseDto = new ApLoginResponseDTO(null,  localizationUtil.getLocalizedMessage("GLOBAL_PREFERENCES_NOT_FOUND", locale) , HttpStatus.NOT_FOUND);
			return new ResponseEntity(responseDto, HttpStatus.NOT_FOUND);
		}
		try {
			if(dashboardService.editSharePubDashboard(id, sharedUsers)) 
			{
				responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_MODIFY_SUCCESS", locale), HttpStatus.OK);
				return new ResponseEntity(responseDto, HttpStatus.OK);
			}			
			responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_MODIFY_FAILED", locale), HttpStatus.BAD_REQUEST);
			return new ResponseEntity(responseDto, HttpStatus.BAD_REQUEST);
		}catch(Exception e) {
			throw new InvalidAttributeValueException(e.getMessage());
		}		
	}
	// Marks the dashboard with the given id as the caller's personal homepage. A true result maps
	// to 200 and false to 400.
	@ApiOperation(value = "Sets a dashboard as default for a logged in user", tags = { "Dashboard controller" }, notes = "Sets a dashboard as default identified by id. Any authenticated user can perform this operation")
	@RequestMapping(value = "/user/perferences/dashboards/personalHomepage", method = RequestMethod.PUT, produces = { MediaType.APPLICATION_JSON_VALUE})
	public Object setDefaultDash(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = true) String authorization, 
			@RequestParam(value = "id", required = true) String id, 
			@RequestParam(value="locale", required=false, defaultValue="en-US") String locale) throws InvalidAttributeValueException {
		LOG.debug(request.getRemoteAddr() + " | " + customUserDetailsService.getLoggedInUserName() + " | " + "SET_DEFAULT_DASHBOARD: dashboardId "+id);
		ApLoginResponseDTO responseDto = null;
		boolean check =dashboardService.checkRequirements();
		if (!check) {
			responseDto = new ApLoginResponseDTO(null,  localizationUtil.getLocalizedMessage("GLOBAL_PREFERENCES_NOT_FOUND", locale) , HttpStatus.NOT_FOUND);
			return new ResponseEntity(responseDto, HttpStatus.NOT_FOUND);
		}
		try {
			if(dashboardService.setDefaultDash(id)) {		
				responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_MODIFY_SUCCESS", locale), HttpStatus.OK);
				return new ResponseEntity(responseDto, HttpStatus.OK);
			}		
			responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_MODIFY_FAILED", locale), HttpStatus.BAD_REQUEST);
			return new ResponseEntity(responseDto, HttpStatus.BAD_REQUEST);	
		}catch(Exception e) {
			throw new InvalidAttributeValueException(e.getMessage());
		}		
	}
	
	// Clears the caller's personal homepage. It takes no id because the service works on the
	// logged-in user.
	@ApiOperation(value = "Unsets a dashboard as default for a logged in user", tags = { "Dashboard controller" }, notes = "Unsets a dashboard as default. Any authenticated user can perform this operation")
	@RequestMapping(value = "/user/perferences/dashboards/unsetPersonalHomepage", method = RequestMethod.DELETE, produces = { MediaType.APPLICATION_JSON_VALUE})
	public Object unsetDefaultDash(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = true) String authorization, 
			@RequestParam(value="locale", required=false, defaultValue="en-US") String locale) throws InvalidAttributeValueException {
		LOG.debug(request.getRemoteAddr() + " | " + customUserDetailsService.getLoggedInUserName() + " | " + "UNSET_DEFAULT_DASHBOARD" );
		ApLoginResponseDTO responseDto = null;
		boolean check =dashboardService.checkRequirements();
		if (!check) {
			responseDto = new ApLoginResponseDTO(null,  localizationUtil.getLocalizedMessage("GLOBAL_PREFERENCES_NOT_FOUND", locale) , HttpStatus.NOT_FOUND);
			return new ResponseEntity(responseDto, HttpStatus.NOT_FOUND);
		}
		try {
			if(dashboardService.unsetDefaultDash()) {		
				responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_MODIFY_SUCCESS", locale), HttpStatus.OK);
				return new ResponseEntity(responseDto, HttpStatus.OK);
			}		
			responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_MODIFY_FAILED", locale), HttpStatus.BAD_REQUEST);
			return new ResponseEntity(responseDto, HttpStatus.BAD_REQUEST);	
		}catch(Exception e) {
			throw new InvalidAttributeValueException(e.getMessage());
		}		
	}
	
	// Sets the dashboard with the given id as the global default through setGlobalDefaultDash.
	// Results map to 200 or 400 as in the personal variant.
	@ApiOperation(value = "Sets a dashboard as default for a logged in user", tags = { "Dashboard controller" }, notes = "Sets a dashboard as default identified by id. Any authenticated user can perform this operation")
	@RequestMapping(value = "/user/perferences/dashboards/globalDefault", method = RequestMethod.PUT, produces = { MediaType.APPLICATION_JSON_VALUE})
	public Object setGlobalDefaultDash(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = true) String authorization, 
			@RequestParam(value = "id", required = true) String id, 
			@RequestParam(value="locale", required=false, defaultValue="en-US") String locale) throws InvalidAttributeValueException {
		LOG.debug(request.getRemoteAddr() + " | " + customUserDetailsService.getLoggedInUserName() + " | " + "SET__GLOBAL_DEFAULT_DASHBOARD: dashboardId "+id);
		ApLoginResponseDTO responseDto = null;
		boolean check =dashboardService.checkRequirements();
		if (!check) {
			responseDto = new ApLoginResponseDTO(null,  localizationUtil.getLocalizedMessage("GLOBAL_PREFERENCES_NOT_FOUND", locale) , HttpStatus.NOT_FOUND);
			return new ResponseEntity(responseDto, HttpStatus.NOT_FOUND);
		}
		try {
			if(dashboardService.setGlobalDefaultDash(id)) {		
				responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_MODIFY_SUCCESS", locale), HttpStatus.OK);
				return new ResponseEntity(responseDto, HttpStatus.OK);
			}		
			responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_MODIFY_FAILED", locale), HttpStatus.BAD_REQUEST);
			return new ResponseEntity(responseDto, HttpStatus.BAD_REQUEST);	
		}catch(Exception e) {
			throw new InvalidAttributeValueException(e.getMessage());
		}		
	}
	
	// Returns the caller's default dashboard as its string form. A null result is reported as 400
	// USER_PREFERENCES_NOT_FOUND rather than 404.
	@ApiOperation(value = "Gets default dashboard for a logged in user", tags = { "Dashboard controller" }, notes = "Gets default dashboard identified by id. Any authenticated user can perform this operation")
	@RequestMapping(value = "/user/perferences/dashboards/default", method = RequestMethod.GET, produces = { MediaType.APPLICATION_JSON_VALUE})
	public Object getDefaultDash(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = true) String authorization, 
			@RequestParam(value="locale", required=false, defaultValue="en-US") String locale) throws InvalidAttributeValueException {
		LOG.debug(request.getRemoteAddr() + " | " + customUserDetailsService.getLoggedInUserName() + " | " + "GET_DEFAULT_DASHBOARD" );
		ApLoginResponseDTO responseDto = null;
		boolean check =dashboardService.checkRequirements();
		if (!check) {
			responseDto = new ApLoginResponseDTO(null,  localizationUtil.getLocalizedMessage("GLOBAL_PREFERENCES_NOT_FOUND", locale) , HttpStatus.NOT_FOUND);
			return new ResponseEntity(responseDto, HttpStatus.NOT_FOUND);
		}
		try {
			Object defaultDash = dashboardService.getDefaultDash();
			if(defaultDash == null) {		
				responseDto = new ApLoginResponseDTO(null, localizationUtil.getLocalizedMessage("USER_PREFERENCES_NOT_FOUND", locale), HttpStatus.BAD_REQUEST);
				return new ResponseEntity(responseDto, HttpStatus.BAD_REQUEST);	
			}
			return defaultDash.toString();	
		}catch(Exception e) {
			throw new InvalidAttributeValueException(e.getMessage());
		}		
	}
	// Streams exported dashboards as a downloadable .json file. When id is absent, the ids array
	// reaching the service is null.
	@ApiOperation(value = "Export a dashboard for a logged in user", tags = { "Dashboard controller" }, notes = "export a dashboard identified by id or export all shared dashboard . Any authenticated user can perform this operation")
	@RequestMapping(value = "/dashboards/export", method = RequestMethod.GET, produces = {"application/octet-stream", MediaType.APPLICATION_JSON_VALUE})
	@PreAuthorize("hasAnyAccess('EXPORT_DASHBOARD') AND hasLicenseFeature('ADD_EDIT_DELETE_DASH')")
	public ResponseEntity<?> export(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = true) String authorization, 
			@RequestParam(value = "id", required = false) String[] id,
			@RequestParam(value = "fileName", required = false) String fileName,
			@RequestParam(value = "encrypt", required = false, defaultValue = "true") boolean encrypt,
			HttpServletRequest exportRequest)
			throws InvalidAttributeValueException  { 
		// With placeholder logging, the message is assembled only when debug is enabled. The
		// arguments themselves are still evaluated on every call.
		LOG.debug("{} | {} | EXPORT_DASHBOARD: dashboardId {}", request.getRemoteAddr(), customUserDetailsService.getLoggedInUserName(), id);
		// A new random UUID string goes to the service on each call, so no two exports receive the
		// same value. The export is produced before the file name is checked.
		String data = dashboardExportService.export(id, encrypt,UUID.randomUUID().toString());
		if (StringUtils.isEmpty(fileName)) {
			// With no file name supplied, a name is built from the server's local address, the
			// user name and the current epoch milliseconds, in the form
			// <localAddr>_<user>_dashboard_export_<millis>.json.
			fileName = exportRequest.getLocalAddr() + "_" + customUserDetailsService.getLoggedInUserName() + "_dashboard_export_" + Instant.now().toEpochMilli() + ".json";
		} else {
			// A supplied name must pass FileUtils.isValidFileName; otherwise the call fails with
			// INVALID_FILENAME. ".json" is always appended, so "report" becomes "report.json" and
			// "report.json" becomes "report.json.json".
			if (StringUtils.isEmpty(fileName) || !FileUtils.isValidFileName(fileName)) {		
				throw new InvalidAttributeValueException("INVALID_FILENAME");
			}
			fileName = fileName + ".json";
		}
		// The payload is sent as an attachment of type octet-stream. data.getBytes() encodes it
		// with the platform default charset.
		return ResponseEntity.ok()
				.contentType(MediaType.APPLICATION_OCTET_STREAM)
				.header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + fileName + "\"")
				.body((new ByteArrayResource(data.getBytes())));
	}
	
	// Imports one or more uploaded dashboard files. encrypt, reset and overwrite are forwarded to
	// the import service unchanged.
	@ApiOperation(value = "Import a dashboard for a logged in user", tags = { "Dashboard controller" }, notes = "import  dashboard . Any authenticated user can perform this operation")
	@RequestMapping(value = "/dashboards/import", method = RequestMethod.PUT, consumes = { MediaType.MULTIPART_FORM_DATA_VALUE })
	@PreAuthorize("hasAnyAccess('IMPORT_DASHBOARD') AND hasLicenseFeature('ADD_EDIT_DELETE_DASH')")
	public ResponseEntity<ApResponseDTO> uploadFiles(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = true) String authorization,
			@RequestParam("file") MultipartFile[] files,
			@RequestParam(value = "encrypt", required = false, defaultValue = "true") boolean encrypt,
			@RequestParam(value = "reset", required = false, defaultValue = "false") boolean reset,
			@RequestParam(value = "overwrite", required = false, defaultValue = "false") boolean overwrite,
			@RequestParam(value = "locale", required = false, defaultValue = "en-US") String lang) throws InvalidAttributeValueException, IOException,
																							  DDDataSourceException, JSONException, DDReportException, MediaServerConfigurationException, RestClientException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException, InvocationTargetException {
		LOG.debug(request.getRemoteAddr() + " |  Import: dashboardId " + customUserDetailsService.getLoggedInUserName());
		ApResponseDTO response = null;
		// The service takes overwrite before reset, which is the reverse of the request parameter
		// order. An empty or null error string means success.
		String errors = dashboardImportService.importDashboard(files, encrypt, overwrite, reset,lang);
		if (StringUtils.isEmpty(errors)) {
			response = new ApResponseDTO(null, localizationUtil.getLocalizedMessage("IMPORT_DASHBOARD_SUCCESS_MSG", lang), HttpStatus.OK);
			return new ResponseEntity(response, HttpStatus.OK);
		}
		LOG.info(errors);
		// Any import errors are logged and thrown as the exception message, so the caller never
		// gets a non-200 ResponseEntity from this handler.
		throw new InvalidAttributeValueException(errors);
	}
	// Performs a dry-run inspection of uploaded files, checking whether the dashboards,
	// datasources or reports they contain already exist.
	@ApiOperation(value = "check duplicate a dashboard/datasource/reports", tags = { "Dashboard controller" }, notes = "check duplicate . Any authenticated user can perform this operation")
	@RequestMapping(value = "/dashboards/check-import", method = RequestMethod.PUT, consumes = { MediaType.MULTIPART_FORM_DATA_VALUE })
	@PreAuthorize("hasAnyAccess('IMPORT_DASHBOARD') AND hasLicenseFeature('ADD_EDIT_DELETE_DASH')")
	public ResponseEntity<?> checkUploadFiles(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = true) String authorization,
			@RequestPart("file") MultipartFile[] files,
			@RequestParam(value = "locale", required = false, defaultValue = "en-US") String lang)
			throws InvalidAttributeValueException, IOException,	DDDataSourceException, JSONException, DDReportException, MediaServerConfigurationException, RestClientException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException, InvocationTargetException {
		// Whatever the check finds is returned in the DTO with status 200. Only exceptions from
		// the service produce an error.
		DashboardProjectDTO dto = dashboardImportService.checkImportDashboard(files,lang);
		
		return new ResponseEntity(dto, HttpStatus.OK);
	}       
	
	
	// Resets dashboards through the import service. Its two messages are fixed English text, and
	// lang is used only by the service.
	@ApiOperation(value = "reset a dashboard for a logged in user", tags = { "Dashboard controller" }, notes = "reset  dashboards . Any authenticated user can perform this operation")
	@RequestMapping(value = "/dashboards/reset", method = RequestMethod.PUT, produces = { MediaType.APPLICATION_JSON_VALUE })
	public ResponseEntity<ApResponseDTO> resetDashboard(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = true) String authorization, @RequestParam(value = "locale", required = false, defaultValue = "en-US") String lang)  throws InvalidAttributeValueException, IOException, JSONException, DDDataSourceException, DDReportException {
		LOG.debug(request.getRemoteAddr() + "| Reset: dashboards " + customUserDetailsService.getLoggedInUserName());
		ApResponseDTO response = null;
		// True gives 200. False returns 400 immediately, so the final return only runs after a
		// successful reset.
		if (dashboardImportService.resetDashboard(lang)) {
			response = new ApResponseDTO(null, "Successfully Reset Dashboards!", HttpStatus.OK);
		} else {
			response = new ApResponseDTO(null, "Failed to Reset Dashboards!", HttpStatus.BAD_REQUEST); 
			return new ResponseEntity(response, HttpStatus.BAD_REQUEST);
		}
		return new ResponseEntity(response, HttpStatus.OK);
	}

}
