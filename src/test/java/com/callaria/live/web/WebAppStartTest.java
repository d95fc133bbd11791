package com.callaria.live.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import flex.messaging.io.amf.client.AMFConnection;

/**
 * Starts the web application (src/main/webapp, web.xml) in Jetty on 127.0.0.1 over a copy of the
 * shipped work directory, then calls a remoting destination over AMF as the Flex client does.
 */
public class WebAppStartTest {

	private static final List<String> startErrors = new ArrayList<String>();

	private static final AppenderSkeleton errorRecorder = new AppenderSkeleton() {
		protected void append(LoggingEvent event) {
			if (event.getLevel().isGreaterOrEqual(Level.ERROR) && event.getThrowableInformation() != null)
				startErrors.add(event.getLoggerName() + ": " + event.getRenderedMessage() + " "
						+ event.getThrowableInformation().getThrowable());
		}

		public boolean requiresLayout() {
			return false;
		}

		public void close() {
		}
	};

	private static File workDir;
	private static Server server;
	private static String amfUrl;

	@BeforeClass
	public static void startWebApp() throws Exception {
		workDir = Files.createTempDirectory("start-work").toFile();
		FileUtils.copyDirectory(new File("work"), workDir);
		System.setProperty("work.dir", workDir.getAbsolutePath());
		System.setProperty("coredb.jdbc.path", workDir.getAbsolutePath() + "/conf/jdbc.properties");

		Logger.getLogger("com.callaria").addAppender(errorRecorder);
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext webApp = new WebAppContext("src/main/webapp", "/itsm");
		webApp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webApp);
		server.start();
		Logger.getLogger("com.callaria").removeAppender(errorRecorder);

		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		amfUrl = "http://127.0.0.1:" + port + "/itsm/messagebroker/amf";
	}

	@AfterClass
	public static void stopWebApp() throws Exception {
		if (server != null)
			server.stop();
		FileUtils.deleteQuietly(workDir);
	}

	@Test
	public void startsAndAnswersOverAmf() throws Exception {
		assertEquals("exceptions logged during start", new ArrayList<String>(), startErrors);

		AMFConnection connection = new AMFConnection();
		// A fault then arrives with its server-side cause readable, not as a class the client refuses.
		connection.setInstantiateTypes(false);
		try {
			connection.connect(amfUrl);
			Object about = connection.call("globalInfoFacade.getAboutInfo");
			assertTrue("about info: " + about, about instanceof String && ((String) about).startsWith("<system"));
		} finally {
			connection.close();
		}
	}
}
