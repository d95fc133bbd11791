package com.callaria.live.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import flex.messaging.io.amf.client.AMFConnection;

/**
 * Starts the web application (src/main/webapp, web.xml) in Jetty on 127.0.0.1 over a copy of the
 * shipped work directory, then calls a remoting destination over AMF as the Flex client does.
 */
public class WebAppStartTest {

	private static String baseUrl;

	@BeforeClass
	public static void startWebApp() throws Exception {
		baseUrl = WebAppRunner.start();
	}

	@AfterClass
	public static void stopWebApp() throws Exception {
		WebAppRunner.stop();
	}

	@Test
	public void startsAndAnswersOverAmf() throws Exception {
		assertEquals("exceptions logged during start", new ArrayList<String>(), WebAppRunner.startErrors);

		AMFConnection connection = new AMFConnection();
		// A fault then arrives with its server-side cause readable, not as a class the client refuses.
		connection.setInstantiateTypes(false);
		try {
			connection.connect(baseUrl + "/messagebroker/amf");
			Object about = connection.call("globalInfoFacade.getAboutInfo");
			assertTrue("about info: " + about, about instanceof String && ((String) about).startsWith("<system"));
		} finally {
			connection.close();
		}
	}
}
