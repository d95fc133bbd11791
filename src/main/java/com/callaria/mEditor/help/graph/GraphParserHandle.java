/*
 * Shared single instance that loads a graph from a GraphML file named after the graph id. It reads
 * the file into a fresh DefaultGraph, with a user-datum input handler added to the reader. A
 * missing or unparsable file yields null after a warning.
 */
package com.callaria.mEditor.help.graph;

import com.callaria.mRavis.io.graphml.GraphMLIOHandler;
import com.callaria.mRavis.io.graphml.reader.GraphMLParseException;
import com.callaria.mRavis.io.graphml.reader.UserDatumInputHandler;
import com.callaria.mRavis.model.DefaultGraph;
import com.callaria.mRavis.model.IGraph;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GraphParserHandle {

	private static final Log logger = LogFactory.getLog(GraphParserHandle.class);
	/**
	 * Empty when work.dir is unset, so the file is then looked up relative to the process working
	 * directory. With work.dir /opt/app it is /opt/app/conf/modelbuilder/project/.
	 */
	private final static String DATADIR = (System.getProperty("work.dir") == null ? "" : System
			.getProperty("work.dir") + "/conf/modelbuilder/project/");

	private static GraphParserHandle graphParserHandle = new GraphParserHandle();

	public static GraphParserHandle getInstacne() {
		return graphParserHandle;
	}

	/**
	 * 采用xml解析jar包方式
	 */
	public IGraph parserGraphUserDatumInfoById(String graphId) {
		FileInputStream stream = null;
		try {
			IGraph graph =	new DefaultGraph();
				
			// Graph id g1 opens DATADIR + "g1.xml".
			stream = new FileInputStream(DATADIR + graphId + ".xml");
			GraphMLIOHandler ioHandler = new GraphMLIOHandler();
			// The handler must be registered before read so that user data in the file is parsed
			// into the graph.
			ioHandler.addInputHandler(new UserDatumInputHandler());
			ioHandler.read(graph, stream);
			
			return graph;
			
		} catch (FileNotFoundException e) {
			logger.warn("读取文件（" + DATADIR + graphId + ".xml）失败，该文件不存在。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		} catch (GraphMLParseException e) {
			logger.warn("解析文件（" + DATADIR + graphId + ".xml）失败，文件可能已经被破坏。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		} finally {
			// Runs on success and on failure, so the stream is closed either way. A failed close
			// is logged only at debug level.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					logger.debug("", e);
				}
			}
		}
		return null;
	}

}
