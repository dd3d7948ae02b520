package se.braretro.mentometer;

import apistandin.ApiStandIn;

import org.junit.After;
import org.junit.Before;

/**
 * Base of the tests that run the app against the API stand-in: a fresh App state and a fresh
 * stand-in for each test.
 */
public abstract class AgainstStandIn {

	protected ApiStandIn api;

	@Before
	public void startStandIn() {
		TestSupport.resetApp();
		api = ApiStandIn.start();
	}

	@After
	public void stopStandIn() {
		api.stop();
	}
}
