/*
 * Exposes REST endpoints under /api/v1/dd/components for storing, deleting and listing safety
 * component records and for reading safety system states. Each endpoint is gated by a
 * @PreAuthorize access rule. The configure endpoint parses a JSON body and turns absent or literal
 * "null" values into empty strings. It then passes a DDSmaComponentInfoDTO to
 * DDDataSourceSmaService, and the status code in the service's reply becomes the HTTP status. The
 * other endpoints wrap the service's results directly, and the configure and delete outcomes carry
 * messages localized through DDLocalizationUtils.
 */
package com.galrivio.dd.sma.controller;

import com.galrivio.dd.sma.model.DDSafetySystemConfigResponseDto;
import com.galrivio.dd.sma.model.DDSmaComponentInfoDTO;
import com.galrivio.dd.sma.model.DDSmaSystem;
import com.galrivio.dd.sma.model.DDSmaSystemStatus;
import com.galrivio.dd.sma.service.DDDataSourceSmaService;
import com.galrivio.dd.util.DDLocalizationUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "Dynamic Dashboard Safety Component API")
@RestController
@RequestMapping("/api/v1/dd/components")
public class DDSafetyComponentController {

	/**
	 * Turns message keys such as ERROR_CONFIGURING_SAFETY_COMPONENT into text for the locale the
	 * caller passes.
	 */
	@Autowired
	DDLocalizationUtils localizationUtil;
	/**
	 * Service behind every endpoint: it stores, deletes and lists component info and reports
	 * system states.
	 */
	@Autowired
	DDDataSourceSmaService smaService;

    private final Logger logger = LoggerFactory.getLogger(DDSafetyComponentController.class);

    /**
     * Returns a localized 400 when componentId is empty or the body has no usable
     * interruptMessage. Otherwise it returns the DDSafetySystemConfigResponseDto from the service,
     * sent with the HTTP status that matches the DTO's own status code. The part number and
     * product family come from query parameters; the message and image come from the body.
     */
    @ApiOperation(value="Updates a components info",tags = "Dynamic Dashboard Component Info API", notes = "Uploads or updates safety component data to Dynamic Dashboard")
    @RequestMapping(value="/configure", method=RequestMethod.POST,produces = MediaType.APPLICATION_JSON_VALUE)
    @PreAuthorize("hasAnyAccess('ADD_COMPONENT')")
    public ResponseEntity<DDSafetySystemConfigResponseDto> updateSafetyComponentConfiguration(
    	    @RequestHeader(value = "Authorization", required = true) String authorization,
            @RequestParam(value = "componentId", required = true) String componentId,
            @RequestParam(value = "partNumber", required = false) String partNumber,
            @RequestParam(value = "productFamily", required = false) String productFamily,
            @RequestParam(value = "normallyOpen", required = true) boolean normallyOpen,
            @RequestParam(value = "locale", required = false,defaultValue = "en-US") String locale,
            @RequestBody(required = true) String data) {

		// Set on every path below; its status field decides the HTTP status of the final response.
		DDSafetySystemConfigResponseDto response = null;
		
    	// Spring already rejects an absent componentId because it is required, so only an empty
    	// string reaches the else branch, which skips parsing and the service call.
    	if(componentId != null && !componentId.isEmpty()) {
    		
    		// Both stay null until parsed, so the catch block can tell how far parsing got before
    		// the exception.
    		String interruptMessage = null;
    		String imageData = null;
    		
    		//parse payload 
    		try {
                // The body must be a JSON object with a string "interruptMessage" and an object
                // "imageData". Invalid JSON or a missing message gets a localized 400 response,
                // and the service is never called.
                JSONObject componetData = new JSONObject(data); 
                // Throws JSONException when the key is absent, which leaves interruptMessage null.
                interruptMessage = componetData.getString("interruptMessage");
                // The image object is kept as its serialized JSON text. If this step throws,
                // interruptMessage has already been set.
                imageData = componetData.getJSONObject("imageData").toString();
            } catch (JSONException ex) {
                logger.error("Error in JSON String for componentData");      
                // Only a missing message stops the request. If the message parsed but imageData
                // was absent or not an object, processing continues with imageData null, which
                // becomes "" below.
                if(interruptMessage == null) {
                    response = new DDSafetySystemConfigResponseDto(localizationUtil.getLocalizedMessage("ERROR_CONFIGURING_SAFETY_COMPONENT", locale), HttpStatus.BAD_REQUEST.value());
                    return new ResponseEntity<>(response, HttpStatus.BAD_REQUEST);
                }
            }

    		// A real null and the literal text "null" are both stored as an empty string; for
    		// example, partNumber=null in the query gives "". The same rule applies to the product
    		// family and to the parsed message and image.
    		if(partNumber == null || partNumber.equals("null")) partNumber= "";
    		if(productFamily == null || productFamily.equals("null")) productFamily= "";
    		if(interruptMessage == null || interruptMessage.equals("null")) interruptMessage= "";
    		if(imageData == null || imageData.equals("null")) imageData= "";

    		// normallyOpen is boxed into the DTO's Boolean. The six-argument constructor leaves
    		// the created and modified fields null.
    		response = smaService.updateComponentInfo(new DDSmaComponentInfoDTO(componentId,partNumber,productFamily,interruptMessage,imageData,normallyOpen),locale);
    		
    	} else {
    		 // Uses the same message key as the JSON failure, so both 400 cases carry the same
    		 // text.
    		 logger.error("Error Configuring Safety System");
    		 response = new DDSafetySystemConfigResponseDto(localizationUtil.getLocalizedMessage("ERROR_CONFIGURING_SAFETY_COMPONENT", locale), HttpStatus.BAD_REQUEST.value());
    	}
    	// The HTTP status mirrors the DTO's numeric status, so a DTO built with 400 yields a 400
    	// response and the service chooses the code on the normal path.
    	return new ResponseEntity<>(response, HttpStatus.resolve(response.getStatus()));
    }
    
     /**
      * Passes the componentIdsList string unchanged to the service, which alone interprets it. The
      * service's boolean chooses between a 200 with COMPONENT_INFO_DELETED and a 400 with
      * ERROR_DELETING_COMPONENT_INFO, both localized.
      */
     @ApiOperation(value="Delete Components in provided list",tags = "Dynamic Dashboard Component Info API", notes = "deletes component info by name from Dynamic Dashboard")
     @RequestMapping(value="/delete", method=RequestMethod.DELETE,produces = MediaType.APPLICATION_JSON_VALUE)
     @PreAuthorize("hasAnyAccess('DELETE_COMPONENT')")
     public ResponseEntity<DDSafetySystemConfigResponseDto> deleteComponentInfo(
     	    @RequestHeader(value = "Authorization", required = true) String authorization,
             @RequestParam(value = "componentIdsList", required = true) String componentIds,
             @RequestParam(value = "locale", required = false,defaultValue = "en-US") String locale) {

    	 DDSafetySystemConfigResponseDto dto = null;
    	 ResponseEntity<DDSafetySystemConfigResponseDto> response;
    	 
    	 if(smaService.deleteComponentInfo(componentIds)) {
    		 logger.info("COMPONENT_INFO_DELETED");
    		 dto = new DDSafetySystemConfigResponseDto(localizationUtil.getLocalizedMessage("COMPONENT_INFO_DELETED", locale), HttpStatus.OK.value());
    		 response =  new ResponseEntity<>(dto, HttpStatus.OK);
    	 } else {
    		 logger.info("ERROR_DELETING_COMPONENT_INFO");
    		 dto = new DDSafetySystemConfigResponseDto(localizationUtil.getLocalizedMessage("ERROR_DELETING_COMPONENT_INFO", locale), HttpStatus.BAD_REQUEST.value());
    		 response =  new ResponseEntity<>(dto, HttpStatus.BAD_REQUEST);
    	 }
    	 return response;
    }
    
    /**
     * Returns the service's list as it is, with status 200; no filtering or paging happens here.
     */
    @ApiOperation(value="List uploaded component info",tags = "Dynamic Dashboard Component Info API", notes = "Provies a list of uploaded component info")
    @RequestMapping(value="/retrieve/all", method=RequestMethod.GET,produces = MediaType.APPLICATION_JSON_VALUE)
    @PreAuthorize("hasAnyAccess('SHOW_COMPONENT')")
    public ResponseEntity<List<DDSmaComponentInfoDTO>> getComponetInfo(
    	    @RequestHeader(value = "Authorization", required = true) String authorization) {
    	
        return new ResponseEntity<>(smaService.getAllComponentsInfo(),HttpStatus.OK);
    }


    /**
     * Like the full listing but returns only the ids, always with status 200.
     */
    @ApiOperation(value="List uploaded component ids",tags = "Dynamic Dashboard Component Info API", notes = "Provies a list of uploaded component ids")
    @RequestMapping(value="/retrieve/ids", method=RequestMethod.GET,produces = MediaType.APPLICATION_JSON_VALUE)
    @PreAuthorize("hasAnyAccess('SHOW_COMPONENT')")
    public ResponseEntity<List<String>> getComponetIds(
    	    @RequestHeader(value = "Authorization", required = true) String authorization) {
        return new ResponseEntity<>(smaService.getAllComponentsIds(),HttpStatus.OK);
    }
    
    /**
     * Returns the DDSmaSystemStatus the service gives for systemName, always with status 200.
     */
    @ApiOperation(value="List uploaded component ids",tags = "Dynamic Dashboard Component Info API", notes = "Provies a list of uploaded component ids")
    @RequestMapping(value="/retrieve/systemStatus", method=RequestMethod.GET,produces = MediaType.APPLICATION_JSON_VALUE)
    @PreAuthorize("hasAnyAccess('SHOW_COMPONENT')")
    public ResponseEntity<DDSmaSystemStatus> getSystemStatus(
    	    @RequestHeader(value = "Authorization", required = true) String authorization,
    	    @RequestParam(value = "systemName", required = true) String systemName,
            @RequestParam(value = "locale", required = false,defaultValue = "en-US") String locale) {
        return new ResponseEntity<>(smaService.getSystemStatus(systemName),HttpStatus.OK);
    }
    
    /**
     * Returns the service's map of DDSmaSystem objects, each holding an overall status and
     * per-component statuses, with status 200.
     */
    @ApiOperation(value="List all configured systems",tags = "Dynamic Dashboard Component Info API", notes = "Provies a list of all configured safety systems")
    @RequestMapping(value="/retrieve/allSystemStatus", method=RequestMethod.GET,produces = MediaType.APPLICATION_JSON_VALUE)
    @PreAuthorize("hasAnyAccess('SHOW_COMPONENT')")
    public ResponseEntity<Map<String,DDSmaSystem>> getAllSystemStatus(
    	    @RequestHeader(value = "Authorization", required = true) String authorization) {
        return new ResponseEntity<>(smaService.getAllSystems(),HttpStatus.OK);
    }
    
}
