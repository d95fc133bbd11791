/*
 * Reads and writes graphs as GraphML files named after a view id, keeping node and edge user data
 * through the user-datum handlers. loadGraphObject builds on loadGraph. Read and write failures
 * are logged as warnings, naming the view when ProjectManager knows the id, instead of reaching
 * the caller.
 */
package com.callaria.live.subgraph.impl;

import com.callaria.live.graph.GraphFacade;
import com.callaria.live.graph.entity.GraphObject;
import com.callaria.live.project.GraphHelper;
import com.callaria.live.project.ProjectManager;
import com.callaria.live.project.entity.View;
import com.callaria.mRavis.io.graphml.GraphMLConstants;
import com.callaria.mRavis.io.graphml.GraphMLIOHandler;
import com.callaria.mRavis.io.graphml.reader.UserDatumInputHandler;
import com.callaria.mRavis.io.graphml.writer.UserDatumOutputHandler;
import com.callaria.mRavis.model.DefaultGraph;
import com.callaria.mRavis.model.IGraph;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GraphFacadeImpl implements GraphFacade {


    
	/**
	 * The ternary covers only the property. When work.dir is unset, DATADIR is empty, so view "v1"
	 * is read from "v1.xml" in the current directory rather than from the
	 * conf/modelbuilder/project folder.
	 */
	private static final String DATADIR = System.getProperty("work.dir") == null ? "" : System.getProperty("work.dir") + "/conf/modelbuilder/project/";

	private static final Log logger  = LogFactory.getLog(GraphFacadeImpl.class);
	
	public IGraph createGraph() {
        IGraph graph = new DefaultGraph();
        return graph;
    }
	
    @Override
    public IGraph loadGraph(String name) throws Exception {
    	
    	try {

    		FileInputStream stream = new FileInputStream(DATADIR + name +".xml");
    		
    		
    		
    		IGraph graph = new DefaultGraph();
    		
    		GraphMLIOHandler ioHandler =  new GraphMLIOHandler();
    		
    		ioHandler.addInputHandler(new UserDatumInputHandler());
    		
    		try {
    			ioHandler.read(graph, stream);
    		} finally {
    			stream.close();
    		}
    		
    		return graph;
    		
    	} catch (Exception e) {
    		// Any failure, including a missing file, ends here, and loadGraph returns null, so
    		// callers must check for null.
    		View view = ProjectManager.getInstance().getViewById(name);
    		if (view != null) {
    			logger.warn("加载视图[名称：" + view.getName() + "，ID：" + name + "]失败。");
    		} else {
        		logger.warn("加载视图[ID：" + name + "]失败。");
    		}
    		if (logger.isDebugEnabled())
    			logger.debug("", e);
    	    return null;
    	}
    }

    @Override
    public GraphObject loadGraphObject(String name) throws Exception {

       // Passes loadGraph's result on unchanged, which is null when the file could not be read.
       return GraphHelper.createGraphObject(name,loadGraph(name));
    }

    @Override
    public void saveGraph(String name,IGraph graph) throws Exception {

    	try {
    		// This property is JVM-wide, so every later default TransformerFactory lookup in the
    		// process also picks the JDK's built-in XSLTC implementation.
    		System.setProperty("javax.xml.transform.TransformerFactory",
			"com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
    		
    		FileOutputStream outStream = new FileOutputStream(DATADIR + name +".xml");

    		OutputStreamWriter osw = new OutputStreamWriter(outStream,"UTF-8");
    		
    		GraphMLIOHandler ioHandler = new GraphMLIOHandler();
    		// we have to register a UserDatumOutputHandler for element types
    		// GraphMLConstants.SCOPE_NODE and GraphMLConstants.SCOPE_EDGE
    		// to write out all UserDatum instances properly

    		ioHandler.addOutputHandler(new UserDatumOutputHandler(),
    				GraphMLConstants.SCOPE_NODE);
    		ioHandler.addOutputHandler(new UserDatumOutputHandler(),
    				GraphMLConstants.SCOPE_EDGE);

			
    		// The whole document is built as one string before anything is written; osw.close also
    		// closes the underlying file stream.
    		String graphStr = ioHandler.write(graph);
    		osw.write(graphStr);
    		osw.flush();
    		osw.close();
    	} catch (Exception e) {
    		// Save failures are logged and not rethrown, so a caller cannot tell from this method
    		// whether the file was written.
    		View view = ProjectManager.getInstance().getViewById(name);
    		if (view != null) {
    			logger.warn("保存视图[名称：" + view.getName() + "，ID：" + name + "]信息失败。");
    		} else {
        		logger.warn("保存视图[ID：" + name + "]信息失败。");
    		}
    		if (logger.isDebugEnabled())
    			logger.debug("", e);
    	}
    }
    
  

}
