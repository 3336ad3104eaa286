/*
 * Tests the /handshake and /getData endpoints against a token device on loopback, then reads the
 * HandshakeRepository row for that address and port and the device's issued-token count. Each test
 * starts its own device on a free port, with a token lifetime that is valid or already expired,
 * and the count shows whether getData reused the stored token or refreshed it. stop shuts the
 * device down and deletes every row for its address and port.
 */
package com.galrivio.dd.handshake;

import static org.assertj.core.api.Assertions.assertThat;

import com.galrivio.dd.ApplicationTestBase;
import com.galrivio.dd.mysql.HandshakeEntity;
import com.galrivio.dd.mysql.HandshakeRepository;
import com.galrivio.standin.handshake.TokenDeviceStandIn;

import java.util.Date;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.LinkedMultiValueMap;

class HandshakeTest extends ApplicationTestBase {

	/** Equal to fa.data.url in config/application.properties. */
	private static final String DATA_PATH = "/api/data";

	@Autowired
	private HandshakeRepository repository;

	@Test
	void handshakeStoresTheTokenAndGetDataAnswersWithIt() throws Exception {
		// Tokens live an hour, so the stored one stays valid through the test.
		TokenDeviceStandIn device = start(3600);
		try {
			JSONObject token = new JSONObject(handshake(device));
			HandshakeEntity stored = repository.findByipAddressAndfaPort("127.0.0.1", device.getPort());
			assertThat(stored.getValue()).isEqualTo(token.getString("access_token"));
			assertThat(stored.getExpiration()).isAfter(new Date());
			// The stored password must differ from the plain one sent in the form.
			assertThat(stored.getPassword()).isNotEqualTo(TokenDeviceStandIn.DEFAULT_PASSWORD);
			assertThat(getData(device)).startsWith("{\"device\":\"token-device\"");
			// getData reused the stored token, so the device issued only the handshake's one.
			assertThat(device.getIssuedCount()).isEqualTo(1);
		} finally {
			stop(device);
		}
	}

	@Test
	void expiredStoredTokenIsRefreshedOnce() throws Exception {
		// A negative lifetime means each token is issued already expired.
		TokenDeviceStandIn device = start(-60);
		try {
			String first = new JSONObject(handshake(device)).getString("access_token");
			device.setExpiresInSeconds(3600);
			// Tokens issued from now on last an hour, and expireAll invalidates the one stored, so
			// getData must refresh.
			device.expireAll();
			assertThat(getData(device)).contains("\"device\":\"token-device\"");
			// Two issues: the handshake and exactly one refresh.
			assertThat(device.getIssuedCount()).isEqualTo(2);
			HandshakeEntity stored = repository.findByipAddressAndfaPort("127.0.0.1", device.getPort());
			assertThat(stored.getValue()).isNotEqualTo(first);
			assertThat(stored.getExpiration()).isAfter(new Date());
			assertThat(getData(device)).contains("\"device\":\"token-device\"");
			// The refreshed token is reused, so the count stays at two.
			assertThat(device.getIssuedCount()).isEqualTo(2);
		} finally {
			stop(device);
		}
	}

	@Test
	void aRepeatedHandshakeKeepsTheNewPasswordForTheRefresh() throws Exception {
		// Tokens start expired, so the later getData must refresh with the stored credentials and
		// succeeds only if the second handshake saved the new password.
		TokenDeviceStandIn device = start(-60);
		try {
			handshake(device);
			// The device's password changed; an '&' in it survives only in a form body.
			device.setPassword("n&w+1");
			assertThat(new JSONObject(handshake(device, "n&w+1")).has("access_token")).isTrue();
			device.setExpiresInSeconds(3600);
			assertThat(getData(device)).contains("\"device\":\"token-device\"");
		} finally {
			stop(device);
		}
	}

	private static TokenDeviceStandIn start(long expiresInSeconds) throws Exception {
		// Port 0 lets the device pick a free port, read back with getPort.
		return TokenDeviceStandIn.start(0, DATA_PATH, TokenDeviceStandIn.DEFAULT_USER,
				TokenDeviceStandIn.DEFAULT_PASSWORD, expiresInSeconds);
	}

	private String handshake(TokenDeviceStandIn device) {
		return handshake(device, TokenDeviceStandIn.DEFAULT_PASSWORD);
	}

	/** As a form, so the password is not in the URL. */
	private String handshake(TokenDeviceStandIn device, String password) {
		// RestTemplate posts a String MultiValueMap as an application/x-www-form-urlencoded body.
		LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<>();
		form.add("userName", TokenDeviceStandIn.DEFAULT_USER);
		form.add("passWord", password);
		form.add("ipAddress", "127.0.0.1");
		form.add("faPort", String.valueOf(device.getPort()));
		return as("admin").postForObject("/handshake", form, String.class);
	}

	private String getData(TokenDeviceStandIn device) {
		return as("admin").getForObject("/getData?ipAddress=127.0.0.1&faPort=" + device.getPort(), String.class);
	}

	private void stop(TokenDeviceStandIn device) {
		device.stop();
		// Matches rows by address and port, where getport reads a null port as 0.
		for (HandshakeEntity row : repository.findAll()) {
			if ("127.0.0.1".equals(row.getIpaddress()) && row.getport() == device.getPort()) {
				repository.delete(row);
			}
		}
	}
}
