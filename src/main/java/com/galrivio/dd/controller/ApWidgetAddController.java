/*
 * Serves the data an add-widget form reads, plus a fetch-by-data-source endpoint. The widget-type
 * list and the data-source tab both come from the "widgets" entry of the global preferences JSON.
 * Those two methods first reject missing or blank preferences, then parse them. The custom-URL
 * data sources and filters come from widget-type-specific services looked up by id. Fetchdata
 * wraps whatever the data service returns in a ResponseDTO. Each handler logs a failure at debug
 * level with the caller's address and logged-in user name, then rethrows it with only the original
 * message.
 */
package com.galrivio.dd.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.ap.components.loginmodule.settings.security.IApLoginCustomUserDetailsService;
import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.dto.DataRequestDTO;
import com.galrivio.dd.dto.ResponseDTO;
import com.galrivio.dd.dto.WidgetAddCustUrlDTO;
import com.galrivio.dd.dto.WidgetAddCustUrlServiceObject;
import com.galrivio.dd.dto.WidgetAddDataSourceTabDTO;
import com.galrivio.dd.dto.WidgetAddDataSourceTabServiceObject;
import com.galrivio.dd.dto.WidgetAddFilterCustUrlDTO;
import com.galrivio.dd.dto.WidgetAddFilterCustUrlServiceObject;
import com.galrivio.dd.dto.WidgetAddWidgetObjDTO;
import com.galrivio.dd.dto.WidgetAddWidgetObjServiceObject;
import com.galrivio.dd.preference.service.IDDUserPreferencesService;
import com.galrivio.dd.preference.service.object.DDUserPreferences;
import com.galrivio.dd.service.ConversionService;
import com.galrivio.dd.service.DDDataService;
import com.galrivio.dd.service.IWidgetFilterCustUrlService;
import com.galrivio.dd.service.IWidgetService;
import com.galrivio.dd.util.GlobalConstants;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.ArrayList;

import javax.management.InvalidAttributeValueException;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "Add Widget Form")
@RestController
public class ApWidgetAddController {
	
	/**
	 * Supplies the error texts looked up by property key; if a key is absent, getProperty returns
	 * null and the thrown exception carries a null message.
	 */
	@Autowired
	Environment env;
	
	@Autowired
	IWidgetService apWidgetAddService;
	
	@Autowired
	private DDDataService dataService;

	@Autowired
	private IDDUserPreferencesService userPreferenceService;
	
	@Autowired
	ApplicationContext appContext;

	public static final Logger LOG = LoggerFactory.getLogger(ApWidgetAddController.class);
	
	@Autowired
	private IApLoginCustomUserDetailsService customUserDetailsService;
	
	/**
	 * Spring injects a proxy that resolves to the current thread's request, so this singleton
	 * controller can read the caller's address per call.
	 */
	@Autowired
	private HttpServletRequest request;
	
	/**
	 * Requires the Authorization header, so Spring rejects a request without it before this body
	 * runs.
	 */
	@ApiOperation(value = "Gets the list of type of widgets in the add widget form", tags = "Add Widget Form", notes = "Gets the list of type of widgets for the add widget form. Authentication is required")
	@RequestMapping(value = "/api/v1/preferences/global/widgets", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<WidgetAddWidgetObjDTO> getWidgets(@RequestHeader(value="Authorization", required=true) String authorization) throws InvalidAttributeValueException, JSONException {
		
		// Call to get all the widgets
		
		DDUserPreferences globalPreference = userPreferenceService.getGlobalPreferences();

		// If the returned string is empty the global preference json enquiry failed
		if(globalPreference == null || globalPreference.getPreferences() == null || globalPreference.getPreferences().trim().isEmpty()) {
			LOG.debug("{} | {} | {}", request.getRemoteAddr(), customUserDetailsService.getLoggedInUserName(), env.getProperty("dd.error.globalPrefs.notFound"));
			// This throw sits outside the try below, so it reaches the caller as
			// InvalidAttributeValueException rather than being turned into a JSONException.
			throw new InvalidAttributeValueException(env.getProperty("dd.error.globalPrefs.notFound"));
		}
		
		String globalPrefsJSONString = globalPreference.getPreferences();
		// Any failure in this block is rethrown as JSONException carrying only the original
		// message. The original type and stack trace are dropped. Such failures include a
		// preferences string that is not JSON, a missing "widgets" key or a service error.
		try {
			// Throws JSONException if the stored text is not a JSON object.
			JSONObject globalPrefsJSONObj = new JSONObject(globalPrefsJSONString);
			
			// get throws when the "widgets" key is absent, and toString turns its value back into
			// JSON text, which the service receives as a string.
			WidgetAddWidgetObjServiceObject widgetsList = apWidgetAddService.getWidgets(globalPrefsJSONObj.get("widgets").toString());
			WidgetAddWidgetObjDTO widgetsListDTO = ConversionService.convertObjectToDTO(widgetsList);
			
			return new ResponseEntity<>(widgetsListDTO, HttpStatus.OK);
		}
		catch(Exception e) {
			// e.getMessage() can be null, in which case both the log entry and the rethrown
			// JSONException carry null.
			LOG.debug("{} | {} | {}", request.getRemoteAddr(), customUserDetailsService.getLoggedInUserName(), e.getMessage());
			throw new JSONException(e.getMessage());
		}
	}
	
	/**
	 * Follows the same guard and parse steps as getWidgets, then asks the service for the servers
	 * that belong to the given widget type.
	 */
	@ApiOperation(value = "Gets the data for the data sources tab in the add widget form", tags = "Add Widget Form", notes = "Gets the data for the data sources tab in the add widget form. Authentication is required")
	@RequestMapping(value = "/api/v1/preferences/global/widgets/{widgetTypeId}/dataSourcesTab", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<WidgetAddDataSourceTabDTO> getDataSourcesTab(@RequestHeader(value="Authorization", required=true) String authorization,
																	   @PathVariable(value = "widgetTypeId") String widgetTypeId) throws InvalidAttributeValueException, JSONException {
		
		// Call to get all data sources for the selected widget
		DDUserPreferences globalPreference = userPreferenceService.getGlobalPreferences();

		// If the returned string is empty the global preference json enquiry failed
		if(globalPreference == null || globalPreference.getPreferences() == null || globalPreference.getPreferences().trim().isEmpty()) {
			LOG.debug("{} | {} | {}", request.getRemoteAddr(), customUserDetailsService.getLoggedInUserName(), env.getProperty("dd.error.globalPrefs.notFound"));
			throw new InvalidAttributeValueException(env.getProperty("dd.error.globalPrefs.notFound"));
		}

		String globalPrefsJSONString = globalPreference.getPreferences();
		try {
			JSONObject globalPrefsJSONObj = new JSONObject(globalPrefsJSONString);
			WidgetAddDataSourceTabServiceObject serversList = apWidgetAddService.getServers(globalPrefsJSONObj.get("widgets").toString(), widgetTypeId);

			// A null result means no servers were found for this widget type. Because the throw is
			// inside the try, the catch below turns it into a JSONException that keeps the
			// userPrefs message text.
			if(serversList == null) {
				LOG.debug("{} | {} | {}", request.getRemoteAddr(), customUserDetailsService.getLoggedInUserName(), env.getProperty("dd.error.userPrefs.notFound"));
				throw new InvalidAttributeValueException(env.getProperty("dd.error.userPrefs.notFound"));
			}

			WidgetAddDataSourceTabDTO serversListDTO = ConversionService.convertObjectToDTO(serversList);
			return new ResponseEntity<>(serversListDTO, HttpStatus.OK);
		}
		catch(Exception e) {
			LOG.debug("{} | {} | {}", request.getRemoteAddr(), customUserDetailsService.getLoggedInUserName(), e.getMessage());
			throw new JSONException(e.getMessage());
		}
	}
	
	/**
	 * Reads no preferences and has no Authorization header. Any failure, including one in
	 * conversion, is rethrown as InvalidAttributeValueException.
	 */
	@ApiOperation(value = "Gets the data for the data sources tab when Custom URL is selected", tags = "Add Widget Form", notes = "Gets the data for the data sources tab when Custom URL is selected. Authentication is not required")
	@RequestMapping(value = "/widgets/{widgetTypeId}/dataSources/customUrl", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<WidgetAddCustUrlDTO> getDataSourcesCustomUrl(@PathVariable(value = "widgetTypeId") String widgetTypeId) throws InvalidAttributeValueException, JSONException {
		
		// Call to get the data sources tab for Custom URL
		try {
			WidgetAddCustUrlServiceObject dataSourceCustomUrl = apWidgetAddService.getSourcesCustomUrl(widgetTypeId);
			WidgetAddCustUrlDTO dataSourceCustomUrlDTO = ConversionService.convertObjectToDTO(dataSourceCustomUrl);
			return new ResponseEntity<>(dataSourceCustomUrlDTO, HttpStatus.OK);
		}
		catch(Exception e) {
			LOG.debug("{} | {} | {}", request.getRemoteAddr(), customUserDetailsService.getLoggedInUserName(), e.getMessage());
			throw new InvalidAttributeValueException(e.getMessage());
		}
	}
	
	/**
	 * CUSTOM_URL_FILTER_MAP turns the widget type id into a bean name, and getBean fetches that
	 * bean requiring the IWidgetFilterCustUrlService type. The bean's getFiltersCustUrl then
	 * builds the filter from the value parameter. A failed bean lookup or a service error ends in
	 * the catch as InvalidAttributeValueException.
	 */
	@ApiOperation(value = "Gets the data for the data filters tab when Custom URL is selected", tags = "Add Widget Form", notes = "Gets the data for the data filters tab when Custom URL is selected. Authentication is not required")
	@RequestMapping(value = "/widgets/{widgetTypeId}/dataFilters/customUrl", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<ArrayList<WidgetAddFilterCustUrlDTO>> getDataFiltersCustomUrl(@PathVariable(value = "widgetTypeId") String widgetTypeId, @RequestParam(value = "value", required=true) String value) throws InvalidAttributeValueException, JSONException {
		
		// Call to get the data filters tab for Custom URL
		try {
			// Get the concrete service for a widget type
			WidgetAddFilterCustUrlServiceObject dataFilterCustomUrl = appContext.getBean(GlobalConstants.CUSTOM_URL_FILTER_MAP.get(widgetTypeId), IWidgetFilterCustUrlService.class).getFiltersCustUrl(value);
			WidgetAddFilterCustUrlDTO dataFilterCustomUrlDTO = ConversionService.convertObjectToDTO(dataFilterCustomUrl);
			
			// Data filter object is used in other data filter methods, but here there is only 1 filter for custom URL
			ArrayList<WidgetAddFilterCustUrlDTO> filters = new ArrayList<>();
			// The response is always a list of exactly one element, so clients can read it the
			// same way as multi-filter responses.
			filters.add(dataFilterCustomUrlDTO);
			
			return new ResponseEntity<>(filters, HttpStatus.OK);
		}
		catch(Exception e) {
			LOG.debug("{} | {} | {}", request.getRemoteAddr(), customUserDetailsService.getLoggedInUserName(), e.getMessage());
			throw new InvalidAttributeValueException(e.getMessage());
		}	
	}
	
	@ApiOperation(value = "Gets the data for the data filters tab when Custom URL is selected", tags = "Add Widget Form", notes = "Gets the data for the data filters tab when Custom URL is selected. Authentication is not required")
    @RequestMapping(value = "/widgets/datasource/fetchdata", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<ResponseDTO> getDataCustomUrl(
            @RequestParam(name = "locale", required = false, defaultValue = "en_US") String locale,
            DataRequestDTO dataRequestDTO
            ) throws InvalidAttributeValueException, JSONException, DDDataSourceException, JsonProcessingException {

        ResponseDTO response = new ResponseDTO();
        // This call is outside the try, so a DDDataSourceException from the data service
        // propagates unchanged.
        ResponseEntity<String> responseMessage = dataService.getDataDataSourceName(dataRequestDTO.getDataSourceName(), locale);

        try {
            ObjectMapper mapper = new ObjectMapper();
            // Parses the upstream body into a Jackson tree, so valid JSON is embedded as
            // structured data rather than as an escaped string.
            JsonNode node = mapper.readTree(responseMessage.getBody());
            response.setData(node);
        } catch (JsonMappingException e) {
            // JsonMappingException extends JsonProcessingException, so this clause must stay
            // before the next one, since Java rejects a catch that is unreachable. Mapping errors
            // fail the request, while other parse errors fall through to passing the raw text.
            throw new DDDataSourceException("Error validating response String: " + responseMessage.getBody() + " Encountered error: " + e.getMessage());
        } catch (JsonProcessingException e) {
            // Not JSON: pass the raw body through
            response.setData(responseMessage.getBody());
        } catch (IOException e) {
            throw new DDDataSourceException("IOException while reading response JSON: " + e.getMessage());
        }
        // Code and message mirror the upstream status while the outer status is always 200. For
        // example, an upstream 404 gives code "404" and message "NOT_FOUND" inside an HTTP 200
        // response.
        response.setId(null);
        response.setCode(String.valueOf(responseMessage.getStatusCodeValue()));
        response.setMessage(responseMessage.getStatusCode().name());
        return new ResponseEntity<>(response, HttpStatus.OK);
    }
	
}
