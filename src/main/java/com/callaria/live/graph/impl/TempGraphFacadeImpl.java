/*
 * Loads and saves template view graphs as GraphML, using the same directory, file naming, path
 * check and handlers as the regular view facade. loadGraph returns null after logging any failure,
 * and loadGraphObject passes that result to GraphHelper. saveGraph serializes node and edge user
 * data and writes the result as UTF-8.
 */
package com.callaria.live.graph.impl;

import com.callaria.live.graph.GraphFacade;
import com.callaria.live.graph.entity.GraphObject;
import com.callaria.live.project.GraphHelper;
import com.callaria.mRavis.io.graphml.GraphMLConstants;
import com.callaria.mRavis.io.graphml.GraphMLIOHandler;
import com.callaria.mRavis.io.graphml.reader.GraphMLParseException;
import com.callaria.mRavis.io.graphml.reader.UserDatumInputHandler;
import com.callaria.mRavis.io.graphml.writer.UserDatumOutputHandler;
import com.callaria.mRavis.model.DefaultGraph;
import com.callaria.mRavis.model.IGraph;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TempGraphFacadeImpl implements GraphFacade {

	private static Log logger = LogFactory.getLog(GraphFacade.class);
	/**
	 * Template views are saved beside the other views (ProjectManager.saveView), so id "a" maps to
	 * .../project/a.xml.
	 */
	private static final String DATADIR = System.getProperty("work.dir") == null ? "" : System.getProperty("work.dir") + "/conf/modelbuilder/project/";

	public IGraph createGraph() {
		IGraph graph = new DefaultGraph();
		return graph;
	}

	/**
	 * The canonical path of the file must start with the canonical DATADIR (or, when DATADIR is
	 * empty, the working directory) plus a separator, so "../x" is rejected as
	 * FileNotFoundException.
	 */
	private static File graphFile(String graphId) throws IOException {
		// The base prefix is built with its separator once, before the file path is resolved.
		String prefix = new File(DATADIR.length() == 0 ? "." : DATADIR).getCanonicalPath() + File.separator;
		File file = new File(DATADIR + graphId + ".xml");
		if (!file.getCanonicalPath().startsWith(prefix)) {
			throw new FileNotFoundException(file.getPath());
		}
		return file;
	}

	public IGraph loadGraph(String graphId) {
		try {
			// graphFile runs before the stream opens, so an id that escapes the directory surfaces
			// as FileNotFoundException and is logged like a missing file.
			FileInputStream stream = new FileInputStream(graphFile(graphId));
			IGraph graph = new DefaultGraph();
			GraphMLIOHandler ioHandler = new GraphMLIOHandler();
			ioHandler.addInputHandler(new UserDatumInputHandler());
			// Only the read is guarded, and the stream is closed whatever read does.
			try {
				ioHandler.read(graph, stream);
			} finally {
				stream.close();
			}
			return graph;
		} catch (FileNotFoundException e) {
			logger.warn("加载模板视图文件失败，视图文件不存在。文件路径：" + DATADIR + graphId + ".xml");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return null;
		} catch (GraphMLParseException e) {
			logger.warn("解析模板视图文件出现解析异常，视图文件可能被破坏。文件路径：" + DATADIR + graphId + ".xml");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return null;
		} catch (Exception e) {
			// No view lookup happens here; only the id is logged.
			logger.warn("加载模板视图失败。视图ID：" + graphId);
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return null;
		}
	}

	public GraphObject loadGraphObject(String graphId) throws Exception {
		// A null graph from a failed load is forwarded as it is.
		return GraphHelper.createGraphObject(graphId, loadGraph(graphId));
	}

	public void saveGraph(String graphId, IGraph graph) throws Exception {
		// 保存
		System.setProperty("javax.xml.transform.TransformerFactory",
				"com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
		FileOutputStream outStream = new FileOutputStream(graphFile(graphId));
		OutputStreamWriter osw = new OutputStreamWriter(outStream, "UTF-8");
		GraphMLIOHandler ioHandler = new GraphMLIOHandler();
		// User data is written for nodes and edges only.
		ioHandler.addOutputHandler(new UserDatumOutputHandler(), GraphMLConstants.SCOPE_NODE);
		ioHandler.addOutputHandler(new UserDatumOutputHandler(), GraphMLConstants.SCOPE_EDGE);
		// The full GraphML text is produced before anything is written to the opened file.
		String graphStr = ioHandler.write(graph);
		osw.write(graphStr);
		osw.flush();
		osw.close();
	}

}
