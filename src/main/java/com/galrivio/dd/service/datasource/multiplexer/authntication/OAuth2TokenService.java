/*
 * Fetches an OAuth2 access token with a password-grant POST and records it, with the encrypted
 * password, against the server's address and port. getToken sends the form from
 * getTokenRequestBody to the URL from getUrl, authenticating the client with a Basic header. Call
 * failures are only logged and leave the response null. If encryption fails or no token arrived,
 * nothing is stored; otherwise the row for that address and port is updated or created, then
 * saved.
 */
package com.galrivio.dd.service.datasource.multiplexer.authntication;

import com.galrivio.ap.components.loginmodule.settings.security.IApLoginCustomUserDetailsService;
import com.galrivio.ap.services.encryption.service.IEncryptionService;
import com.galrivio.dd.mysql.HandshakeEntity;
import com.galrivio.dd.mysql.HandshakeRepository;

import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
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

@Service
public class OAuth2TokenService implements IOAuth2TokenService{

	public static final Logger LOG = LoggerFactory.getLogger(OAuth2TokenService.class);

	@Autowired
	HandshakeRepository handshakerepoistory;

	@Autowired
	private IApLoginCustomUserDetailsService customUserDetailsService;

	@Autowired
	private Environment env;

	@Autowired
	private IEncryptionService encryptionService;

	@Autowired
	RestOperations restTemplate;

	@Transactional(transactionManager="TransactionManager", readOnly = false, rollbackFor = Exception.class )
	@Override
	public OAuth2AccessToken getToken(String userName, String passWord, String oauth2ServerIpAddress, int oauth2ServerHttpPort, String oauth2Client, String oauth2Secret) {
		HandshakeEntity handshake = null;
		OAuth2AccessToken response =  null;
		// Client and secret are joined with a colon and Base64 encoded, e.g. client "a" and secret
		// "b" give "a:b", sent as "Basic YTpi"; getBytes uses the platform default charset.
		String credentials =oauth2Client+":"+oauth2Secret;
		String encodedCredentials = new String(Base64.getEncoder().encode(credentials.getBytes()));

		HttpHeaders headers = new HttpHeaders();
		headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
		headers.add("Authorization", "Basic " + encodedCredentials);
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		// The map is sent form-urlencoded because of the content type set above;
		// LinkedMultiValueMap keeps the fields in insertion order.
		HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(getTokenRequestBody(userName, passWord), headers);

		try {
			// Connection errors, error statuses and parse failures are all caught here, so the
			// method carries on with a null response instead of throwing.
			response =  restTemplate.postForObject(getUrl(userName, passWord, oauth2ServerIpAddress, oauth2ServerHttpPort), request,OAuth2AccessToken.class);
		}catch (Exception ex ) {
			LOG.error("Exception when try to call /oauth/token api : {}", ex.getMessage(),ex);
		}
		try {
			// From here on passWord holds only the encrypted text, which is what reaches the
			// entity; if encryption fails, even a valid token is returned unsaved.
			passWord = encryptionService.encryptTextUsingPlatformKey(passWord);
		}catch(Exception e) {
			LOG.error("Exception when try to encrypt the password :{}", e.getMessage());
			return response;
		}
		
		//Look up an existing entry for this server instead of creating a new one
		handshake = handshakerepoistory.findByipAddressAndfaPort(oauth2ServerIpAddress, oauth2ServerHttpPort);
		// Because of this early return, response is never null below.
		if (response == null) {
			// no token received, nothing to store
			return response;
		}
		// The server may omit a refresh token, so it stays null rather than failing on toString.
		String refreshToken = response.getRefreshToken() == null ? null : response.getRefreshToken().toString();
		HandshakeEntity handshake1;
		if( handshake == null && response!=null) {
			// create a new db entity
			handshake1= new HandshakeEntity(
					userName,passWord,refreshToken,response.getTokenType(), response.getValue(),response.getExpiration(),
					customUserDetailsService.getLoggedInUserName(), new Date(),userName, new Date(), oauth2ServerIpAddress,oauth2ServerHttpPort
					);
		}else {
			// entry already exists, update the tokens, their expiration and the password
			handshake1 = handshake;
			// A missing refresh token keeps the previously stored one instead of clearing it.
			if (refreshToken != null) {
				handshake1.setRefreshToken(refreshToken);
			}
			handshake1.setValue(response.getValue());
			handshake1.setTokenType(response.getTokenType());
			handshake1.setExpiration(response.getExpiration());
			handshake1.setPassword(passWord);
		}
		/*
             Save entity in Database
		 */
		try {
			// Save errors are only logged, so the caller still gets the token.
			handshake1=handshakerepoistory.save(handshake1);
		}catch(Exception e) {
			LOG.error("Exception when try to save :",e);
		}
		return response;

	}

	private String getUrl (String userName, String passWord, String ipAddress, int faPort) {
		String accessTokenUrl =  "http://" + ipAddress + ":" + faPort + "/oauth/token";
		return accessTokenUrl;
	}

	/**
	 * The grant_type "password" makes the server check the user's own name and password.
	 */
	private MultiValueMap<String, String> getTokenRequestBody(String userName, String passWord) {
		MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
		body.add("username", userName);
		body.add("password", passWord);
		body.add("grant_type", "password");
		body.add("client_id", "YOUR_CLIENT_ID");
		body.add("client_secret", "YOUR_CLIENT_SECRET");
		return body;
	}
}
