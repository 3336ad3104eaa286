package com.galrivio.dd;

import com.galrivio.dd.configuration.Application;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * Starts the whole program once (default profile, the MariaDB and Mosquitto of this machine) for
 * every test class that extends it; the users come from the sign-in stand-in's seed data.
 */
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ApplicationTestBase {

	@Autowired
	protected TestRestTemplate rest;

	/** A client signed in as one of the seeded users, whose password is the user name. */
	protected TestRestTemplate as(String user) {
		return rest.withBasicAuth(user, user);
	}
}
