package com.galrivio.dd;

import com.galrivio.dd.configuration.Application;
import com.galrivio.standin.oee.OeeDeviceStandIn;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * Starts the whole program once (default profile, the MariaDB and Mosquitto of this machine) for
 * every test class that extends it, with OEE on and its device stand-in on the port that
 * config/oee.properties names; the users come from the sign-in stand-in's seed data.
 */
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
		properties = "oee.enabled=true")
public abstract class ApplicationTestBase {

	protected static final OeeDeviceStandIn OEE_DEVICE = startOeeDevice();

	@Autowired
	protected TestRestTemplate rest;

	/** A client signed in as one of the seeded users, whose password is the user name. */
	protected TestRestTemplate as(String user) {
		return rest.withBasicAuth(user, user);
	}

	private static OeeDeviceStandIn startOeeDevice() {
		try {
			return OeeDeviceStandIn.start(18091, OeeDeviceStandIn.DEFAULT_REST_OUT_PATH,
					OeeDeviceStandIn.DEFAULT_REST_IN_PATH);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
