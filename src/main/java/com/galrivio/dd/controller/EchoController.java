/*
 * Exposes two POST endpoints under /echo that return the request body as text, prefixed with a
 * fixed label. One demands an Authorization header and the other does not.
 */
package com.galrivio.dd.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.management.InvalidAttributeValueException;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = {"Echo controller"})
@RestController
@RequestMapping("/echo")
public class EchoController{
	
	
	// Spring rejects the call with 400 if the Authorization header or the body is missing.
	// Otherwise the body is concatenated unchanged after the label.
	@ApiOperation(value = "Echoes the body of the request back to the client if it has TEST_ECHO privilege",tags ="echo controller", notes = "Any client with TEST_ECHO privilege can invoke /echo/body and get the request body echoed back")
	@RequestMapping(value = "/body", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	public Object postAuthEcho(@RequestHeader(value="Authorization", required=true) String authorization, @RequestBody(required=true) String body) throws InvalidAttributeValueException {
		return "Authnticated Echo POST Response - " + body;
		
	}
	
	@ApiOperation(tags ="echo controller", value = "Echoes the body of the request back to the client if it has TEST_ECHO privilege", notes = "Any client an invoke /echo/unauth-body and get the request body echoed back")
	@RequestMapping(value = "/unauth-body", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	public Object postUnAuthEcho(@RequestBody(required=true) String body) {
		// Needs only a body, so any caller that sends one gets it back after the "Unauthnticated"
		// label.
		return "Unauthnticated Echo POST Response - " + body;
		
	}
}
