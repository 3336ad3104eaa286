/*
 * Fetches data from a remote host with a stored bearer token, keyed by IP address and port.
 * getData reads the handshake row for the pair. When the row's expiration has arrived, it has
 * HandshakeService fetch a new token with the decrypted stored password, then reads the row again
 * so the fresh token is sent. updateToken does the same refresh without checking expiration. Both
 * methods read fields of the row without a null check, so a row must already exist for the pair.
 */
package com.galrivio.dd.service;

import com.galrivio.ap.components.loginmodule.settings.security.IApLoginCustomUserDetailsService;
import com.galrivio.ap.services.decryption.service.IDecryptionService;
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
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestOperations;

@Deprecated
@Service
public class HandshakeDataService {
	
	private static final Logger LOG = LoggerFactory.getLogger(HandshakeDataService.class);

	@Autowired
	HandshakeRepository handshakerepoistory;
	
	@Autowired
	HandshakeService handshakeservice;
	
	@Autowired
	private IApLoginCustomUserDetailsService customUserDetailsService;
	

	@Autowired
	private Environment env;
	
	@Autowired
	private IDecryptionService decryptionService;

	@Autowired

	@Qualifier("ddRestTemplateOperations")
	RestOperations restOperations;
	

	public Object getData(String ipAddress, int faPort)  {
		Object response = null;
		HttpEntity<String> request = null;
		HandshakeEntity handshake = handshakerepoistory.findByipAddressAndfaPort(ipAddress, faPort);
		Date timeNow = new Date();
		// A token whose expiration equals the current instant counts as expired. For example,
		// expiration 10:00:00.000 with now 10:00:00.000 takes the refresh branch.
		if(handshake.getExpiration().before(timeNow) || handshake.getExpiration().equals(timeNow)){
			handshakeservice.getHandshake(handshake.getUsername(), decryptionService.decryptTextUsingProductKeys(handshake.getPassword()),handshake.getIpaddress(), handshake.getport());
			// getHandshake stores the new token through the repository, so the row is read again
			// to pick up the new value; if the refresh failed, the row is unchanged and the old
			// value is sent.
			handshake = handshakerepoistory.findByipAddressAndfaPort(ipAddress, faPort);
		}
		String value = handshake.getValue();
		String access_token_url = getUrl(ipAddress, faPort);
		HttpHeaders headers = new HttpHeaders();
		headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
		headers.add("Authorization", "Bearer " + value);
		 request = new HttpEntity<String>(headers);
		try {
			// Any exception from the call is logged and getData returns null instead of throwing.
			response = restOperations.exchange(access_token_url, HttpMethod.GET, request, Object.class).getBody();
		}catch (Exception e) {
			LOG.error("Exception when try to get the response :{}",e.getMessage());
		}
		return response;
	}
    private String getUrl(String ipAddress, int faPort) {
    	String accessTokenUrl = "http://" + ipAddress +":"+faPort+env.getProperty("fa.data.url");
		
		return accessTokenUrl;
	}

	public void updateToken(String ipaddress, int faPort) {
		HandshakeEntity handshake = handshakerepoistory.findByipAddressAndfaPort(ipaddress, faPort);
		// Refreshes without looking at expiration; the returned token is discarded, so callers see
		// the result only through the repository.
		handshakeservice.getHandshake(handshake.getUsername(), decryptionService.decryptTextUsingProductKeys(handshake.getPassword()),handshake.getIpaddress(), handshake.getport());
	}
		
}
