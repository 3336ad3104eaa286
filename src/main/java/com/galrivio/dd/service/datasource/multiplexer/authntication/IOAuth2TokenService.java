/*
 * Declares one operation that obtains an OAuth2 access token from a given server using user and
 * client credentials.
 */
package com.galrivio.dd.service.datasource.multiplexer.authntication;

import org.springframework.security.oauth2.common.OAuth2AccessToken;

public interface IOAuth2TokenService {
	OAuth2AccessToken getToken(String userName, String passWord, String oauth2ServerIpAddress, int oauth2ServerHttpPort, String oauth2Client, String oauth2Secret);
}
