/*
 * Exposes GET /api/v1/license/permission, which needs an Authorization header. It returns the
 * service's license permissions serialized as a JSON string.
 */
package com.galrivio.dd.controller;

import com.galrivio.dd.service.ILicensePermissionService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.management.InvalidAttributeValueException;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags="License API", description = "License Controllers")
@RequestMapping("/api/v1")
public class ApWidgetLicenseController{
	
	@Autowired
	ILicensePermissionService licensePermissionService;
	
	@ApiOperation(value = "Gets license permisions", notes = "Gets the license permisions. Authentication is required")
    @RequestMapping(value = "/license/permission", method = RequestMethod.GET)
	public Object getLicensePermission(@RequestHeader(value="Authorization", required=true) String authorization) throws InvalidAttributeValueException {
		try {
			// If the service returns something other than a JSONObject, the cast throws
			// ClassCastException. A null result makes toString throw. Either way the catch
			// rethrows it as InvalidAttributeValueException.
			JSONObject body = (JSONObject) licensePermissionService.getLicensePermissions();		
			return body.toString();
		}
		catch (Exception e) {
			throw new InvalidAttributeValueException(e.getMessage());
		}
	}
}
