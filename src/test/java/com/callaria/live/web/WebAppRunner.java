package com.callaria.live.web;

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

/**
 * Test helper: starts the web application (src/main/webapp, web.xml) in Jetty on 127.0.0.1 over a
 * temporary copy of the shipped work directory, as the start command does, and stops it again.
 */
public class WebAppRunner {

	/** Errors with an exception that the project's code logged while the application started. */
	public static final List<String> startErrors = new ArrayList<String>();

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

	/** Starts the application; returns its base URL, e.g. http://127.0.0.1:PORT/itsm */
	public static String start() throws Exception {
		workDir = Files.createTempDirectory("webapp-work").toFile();
		FileUtils.copyDirectory(new File("work"), workDir);
		System.setProperty("work.dir", workDir.getAbsolutePath());
		System.setProperty("coredb.jdbc.path", workDir.getAbsolutePath() + "/conf/jdbc.properties");

		Logger.getLogger("com.callaria").addAppender(errorRecorder);
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext webApp = new WebAppContext("src/main/webapp", "/itsm") {
			// the data pool's disk store goes to the temporary work dir, not web.xml's shared
			// target/datapool; set once web.xml is read, since its context-param would win
			protected void startWebapp() throws Exception {
				setInitParameter("dataPoolDiskPath", new File("src/main/webapp").getCanonicalFile().toPath()
						.relativize(new File(workDir, "datapool").getCanonicalFile().toPath()).toString());
				super.startWebapp();
			}
		};
		webApp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webApp);
		try {
			server.start();
		} finally {
			Logger.getLogger("com.callaria").removeAppender(errorRecorder);
		}
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/itsm";
	}

	/** The work directory the running application uses. */
	public static File workDir() {
		return workDir;
	}

	public static void stop() throws Exception {
		if (server != null)
			server.stop();
		FileUtils.deleteQuietly(workDir);
	}
}
