/*
 * Obtains an OAuth2 access token from a remote host through the password grant, then stores the
 * token with the encrypted password in a record keyed by host address and port. getHandshake
 * builds a form-encoded request, posts it to the address from getUrl, and then either creates a
 * new entity or updates the one the repository finds. The method runs in a single transaction.
 * Errors from the call, the encryption or the save are logged instead of thrown, so callers get
 * null whenever no token came back.
 */
package com.galrivio.dd.service;

import com.amazonaws.util.Base64;
import com.galrivio.ap.components.loginmodule.settings.security.IApLoginCustomUserDetailsService;
import com.galrivio.ap.services.encryption.service.IEncryptionService;
import com.galrivio.dd.mysql.HandshakeEntity;
import com.galrivio.dd.mysql.HandshakeRepository;

import java.util.Arrays;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestOperations;

@Deprecated
@Service
public class HandshakeService {
	public static final Logger LOG = LoggerFactory.getLogger(HandshakeDataService.class);

	@Autowired
	HandshakeRepository handshakerepoistory;
	@Autowired
	private IApLoginCustomUserDetailsService customUserDetailsService;

	@Autowired
	private Environment env;
	
	@Autowired
	private IEncryptionService encryptionService;

	/**
	 * The token call goes through the RestOperations bean qualified as "ddRestTemplateOperations".
	 */
	@Autowired

	@Qualifier("ddRestTemplateOperations")
	RestOperations restTemplate;

	/**
	 * Requests an OAuth token from the given host and stores it together with
	 * the encrypted password for that host and port.
	 */

	@Transactional(transactionManager = "TransactionManager", readOnly = false, rollbackFor = Exception.class)
	public OAuth2AccessToken getHandshake(String userName, String passWord, String ipAddress, int faPort) {
		HandshakeEntity handshake = null;
		OAuth2AccessToken response = null;
		String credentials = "<CLIENT_ID>:<CLIENT_SECRET>";
		// The client id and secret, joined by a colon, are Base64-encoded for the HTTP Basic
		// Authorization header.
		String encodedCredentials = new String(Base64.encode(credentials.getBytes()));
		HttpHeaders headers = new HttpHeaders();
		headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
		headers.add("Authorization", "Basic " + encodedCredentials);
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		// Form body for the password grant; the client id and secret are sent here as well as in
		// the header.
		MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
		body.add("username", userName);
		body.add("password", passWord);
		body.add("grant_type", "password");
		body.add("client_id", "<CLIENT_ID>");
		body.add("client_secret", "<CLIENT_SECRET>");
		HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(body, headers);
		try {
			// Any exception from the call is logged and swallowed, leaving response null, and the
			// method carries on to the encryption step.
			response = restTemplate.postForObject(this.getUrl(userName, passWord, ipAddress, faPort), request,
					OAuth2AccessToken.class);
		} catch (Exception ex) {
			LOG.error("Exception when try to call /oauth/token api : {}", ex);

		}
		try {
			// passWord is replaced by its encrypted form, so only the encrypted text reaches the
			// entity. If encryption fails, the token is returned and nothing is saved.
			passWord = encryptionService.encryptTextUsingPlatformKey(passWord);
		}catch(Exception e) {
			LOG.error("Exception when try to encrypt the password :{}",e.getMessage());
			return response;
		}
		HandshakeEntity handshake1 = null;
		// Whether a record already exists for this host and port decides between insert and
		// update.
		handshake = handshakerepoistory.findByipAddressAndfaPort(ipAddress, faPort);
		// Neither branch runs without a token, so handshake1 stays null and the save is skipped.
		if (handshake == null && response != null) {
			handshake1 = new HandshakeEntity(userName, passWord, response.getRefreshToken() == null ? null : response.getRefreshToken().toString(),
					response.getTokenType(), response.getValue(), response.getExpiration(),
					customUserDetailsService.getLoggedInUserName(), new Date(), userName, new Date(), ipAddress,
					faPort);

		} else if (response != null) {
			handshake1 = handshake;
			// A stored refresh token is kept when the response carries none.
			if (response.getRefreshToken() != null) {
				handshake1.setRefreshToken(response.getRefreshToken().toString());
			}
			handshake1.setValue(response.getValue());
			handshake1.setExpiration(response.getExpiration());
			handshake1.setPassword(passWord);
			
		}
		if (handshake1 != null) {
			try {
				// A save failure is logged and the token is still returned.
				handshake1 = handshakerepoistory.save(handshake1);
			} catch (Exception e) {
				LOG.error("Exception when try to save :", e);
			}
		}

		return response;
	}

	private String getUrl(String userName, String passWord, String ipAddress, int faPort) {

		String accessTokenUrl = "http://" + ipAddress + ":" + faPort + "/oauth/token";

		return accessTokenUrl;

	}

}
