/*
 * Serves two REST endpoints that pass their request parameters straight to injected services and
 * wrap each result in an HTTP 200 response. POST /handshake sends user name, password, IP address
 * and port to the handshake service and returns the OAuth2 access token it yields. GET /getData
 * sends only IP address and port to the data service. Both require an Authorization header and all
 * their parameters, so Spring rejects a request missing any of them before the method runs.
 */
package com.galrivio.dd.controller;

import com.galrivio.dd.service.HandshakeDataService;
import com.galrivio.dd.service.HandshakeService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Groups both endpoints under one Swagger tag, and makes each method's return value the response
 * body rather than a view name.
 */
@Api(tags = {"Handshake Controller"})
@RestController
public class HandshakeController {

    // Spring injects this by field; it produces the token returned from /handshake.
    @Autowired
    HandshakeService handshakeservice;

    // Spring injects this by field; it produces the body returned from /getData.
    @Autowired
    HandshakeDataService handshakedataservice;

    /**
     * This API is used to fetch the token.
     *
     * @param ipAddress bip ipAddress
     * @param faPort    port number
     */
    @ApiOperation(value = "Get the token", tags = {"Handshake controller"}, notes = "get the token ")
    @RequestMapping(value = "/handshake", method = RequestMethod.POST)
    public ResponseEntity<OAuth2AccessToken> gethandshake(
            @RequestHeader(value = "Authorization", required = true) String authorization,
            @RequestParam(name = "userName", required = true) String userName,
            @RequestParam(name = "passWord", required = true) String passWord,
            @RequestParam(name = "ipAddress", required = true) String ipAddress,
            @RequestParam(name = "faPort", required = true) int faPort) {

        // faPort binds to an int, so a non-numeric value fails conversion and Spring answers 400
        // before this runs; any exception from the service escapes instead of yielding this 200.
        return new ResponseEntity<>(this.handshakeservice.getHandshake(userName, passWord, ipAddress, faPort), HttpStatus.OK);
    }

    /**
     * This API is used to fetch the data.
     *
     * @param ipAddress bip ipAddress
     * @param faPort    port number
     */
    @ApiOperation(value = "Get the data", tags = {"Handshake Data controller"}, notes = "get the data")
    @RequestMapping(value = "/getData", method = RequestMethod.GET)
    public ResponseEntity<Object> getdata(
            @RequestHeader(value = "Authorization", required = true) String authorization,
            @RequestParam(name = "ipAddress", required = true) String ipAddress,
            @RequestParam(name = "faPort", required = true) int faPort) {

        // Whatever the service returns becomes the body unchanged, with the status fixed at 200.
        return new ResponseEntity<>(this.handshakedataservice.getData(ipAddress, faPort), HttpStatus.OK);
    }
}
