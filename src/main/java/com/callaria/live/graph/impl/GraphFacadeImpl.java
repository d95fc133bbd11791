/*
 * Reads and writes view graphs as GraphML files, one file per graph id, named id.xml under
 * DATADIR. loadGraph reads from that file and parserGraph reads from a UTF-8 string; both fill a
 * new DefaultGraph through GraphMLIOHandler with a UserDatumInputHandler. Every failure in these
 * two methods is logged and returns null instead of throwing. saveGraph serializes the graph with
 * user-datum output handlers for nodes and edges and writes it to the same path. graphFile
 * resolves each id for both load and save.
 */
package com.callaria.live.graph.impl;

import com.callaria.live.graph.GraphFacade;
import com.callaria.live.graph.entity.GraphObject;
import com.callaria.live.project.GraphHelper;
import com.callaria.live.project.ProjectManager;
import com.callaria.live.project.entity.View;
import com.callaria.mRavis.io.graphml.GraphMLConstants;
import com.callaria.mRavis.io.graphml.GraphMLIOHandler;
import com.callaria.mRavis.io.graphml.reader.GraphMLParseException;
import com.callaria.mRavis.io.graphml.reader.UserDatumInputHandler;
import com.callaria.mRavis.io.graphml.writer.UserDatumOutputHandler;
import com.callaria.mRavis.model.DefaultGraph;
import com.callaria.mRavis.model.IGraph;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GraphFacadeImpl implements GraphFacade {

	private static Log logger = LogFactory.getLog(GraphFacade.class);
	/**
	 * DATADIR is empty when work.dir is unset, so ids resolve against the working directory.
	 * Otherwise it ends in a slash, so the id is appended directly.
	 */
	private static final String DATADIR = System.getProperty("work.dir") == null ? "" : System.getProperty("work.dir") + "/conf/modelbuilder/project/";

	public IGraph createGraph() {
		IGraph graph = new DefaultGraph();
		return graph;
	}

	private static File graphFile(String graphId) throws IOException {
		File base = new File(DATADIR.length() == 0 ? "." : DATADIR);
		File file = new File(DATADIR + graphId + ".xml");
		// The canonical file path must begin with the canonical base plus a separator. For
		// example, "../x" resolves outside the directory and is rejected, and the separator keeps
		// a sibling folder whose name starts with "project" from matching.
		if (!file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
			throw new FileNotFoundException(file.getPath());
		}
		return file;
	}

	public IGraph loadGraph(String graphId) {
		try {
			FileInputStream stream = new FileInputStream(graphFile(graphId));
			try {
				IGraph graph = new DefaultGraph();
				GraphMLIOHandler ioHandler = new GraphMLIOHandler();
				ioHandler.addInputHandler(new UserDatumInputHandler());
				ioHandler.read(graph, stream);
				return graph;
			} finally {
				// The stream is closed whether read returns or throws.
				stream.close();
			}
		} catch (FileNotFoundException e) {
			// The same exception comes from graphFile rejecting an id, so such ids are logged as a
			// missing file.
			logger.warn("加载视图文件失败，视图文件不存在。文件路径：" + DATADIR + graphId + ".xml");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return null;
		} catch (GraphMLParseException e) {
			logger.warn("解析视图文件出现解析异常，视图文件可能被破坏。文件路径：" + DATADIR + graphId + ".xml");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return null;
		} catch (Exception e) {
			// ProjectManager is asked for the view only to add its name to the log message.
			View view = ProjectManager.getInstance().getViewById(graphId);
			if (view != null) {
				logger.warn("加载视图文件失败。视图[名称：" + view.getName() + "，ID：" + graphId + "]");
			} else {
				logger.warn("加载视图文件失败。视图[ID：" + graphId + "]");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return null;
		}
	}

	public IGraph parserGraph(String xml) {
		try {
			IGraph graph = new DefaultGraph();
			GraphMLIOHandler ioHandler = new GraphMLIOHandler();
			ioHandler.addInputHandler(new UserDatumInputHandler());
			// A null xml throws NullPointerException here, which the last catch turns into a
			// logged null result.
			ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes("utf-8"));
			ioHandler.read(graph, stream);
			return graph;
		} catch (UnsupportedEncodingException e) {
			logger.warn("转换xml文件为视图对象失败。xml内容不支持utf-8编码。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return null;
		} catch (GraphMLParseException e) {
			logger.warn("解析视图文件出现解析异常，可能是xml内容格式不正确。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return null;
		} catch (Exception e) {
			logger.warn("转换xml文件为视图对象失败。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return null;
		}
	}

	public GraphObject loadGraphObject(String graphId) throws Exception {
		// A null result from a failed load is passed to GraphHelper unchanged.
		return GraphHelper.createGraphObject(graphId, loadGraph(graphId));
	}

	public void saveGraph(String graphId, IGraph graph) throws Exception {
		// 保存
		System.setProperty("javax.xml.transform.TransformerFactory",
				"com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
		FileOutputStream outStream = new FileOutputStream(graphFile(graphId));
		OutputStreamWriter osw = new OutputStreamWriter(outStream, "UTF-8");
		GraphMLIOHandler ioHandler = new GraphMLIOHandler();
		// Only node and edge user data get output handlers.
		ioHandler.addOutputHandler(new UserDatumOutputHandler(), GraphMLConstants.SCOPE_NODE);
		ioHandler.addOutputHandler(new UserDatumOutputHandler(), GraphMLConstants.SCOPE_EDGE);
		// The whole document is built as one string first, then written as UTF-8.
		String graphStr = ioHandler.write(graph);
		osw.write(graphStr);
		osw.flush();
		osw.close();
	}

}
