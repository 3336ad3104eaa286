package com.galrivio.dd;

import com.galrivio.dd.configuration.Application;
import com.galrivio.standin.oee.OeeDeviceStandIn;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Starts the whole program once (default profile, the MariaDB and Mosquitto of this machine) for
 * every test class that extends it, with OEE on and its device stand-in on a free port, written
 * into the tests' own copy of config/oee.properties; the users come from the sign-in stand-in's
 * seed data.
 */
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
		properties = "oee.enabled=true")
public abstract class ApplicationTestBase {

	protected static final OeeDeviceStandIn OEE_DEVICE = startOeeDevice();

	@Autowired
	protected TestRestTemplate rest;

	/** A client signed in as one of the seeded users, whose password is the user name. */
	protected TestRestTemplate as(String user) {
		// Only works for the seeded users whose password equals their user name.
		return rest.withBasicAuth(user, user);
	}

	/** Runs the call as the services see a request of admin, who has full access. */
	protected static <T> T asAdmin(Callable<T> call) throws Exception {
		// Sets the security context on the current thread only, so it has no effect on calls made
		// through the REST client.
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("admin", "",
				AuthorityUtils.createAuthorityList("FULL_ACCESS")));
		try {
			return call.call();
		} finally {
			// Cleared even when the call throws, so no admin rights leak into later code on the
			// same thread.
			SecurityContextHolder.clearContext();
		}
	}

	private static OeeDeviceStandIn startOeeDevice() {
		try {
			OeeDeviceStandIn device = OeeDeviceStandIn.start(0, OeeDeviceStandIn.DEFAULT_REST_OUT_PATH,
					OeeDeviceStandIn.DEFAULT_REST_IN_PATH);
			Path settings = Paths.get("config", "oee.properties");
			// (?m) makes ^ and $ match at each line, so only the sig200-port[0] line is rewritten
			// and the rest of the file stays as it was.
			Files.writeString(settings, Files.readString(settings)
					.replaceAll("(?m)^oee\\.sig200-port\\[0\\]=.*$", "oee.sig200-port[0]=" + device.getPort()));
			return device;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
