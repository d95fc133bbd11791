/*
 * Reads and edits a stencil library kept as XML under the work.dir system property, where
 * stenciltype elements carry type and text attributes and hold stencil elements with id, name and
 * file attributes. Every public method parses the file afresh, so a read after a write sees the
 * change, and the adding methods edit the parsed DOM and then rewrite the whole file through
 * buildXmlFile. The stencil readers also load each stencil's file bytes through getFileContext and
 * take a file type from its extension. Exceptions in the public methods are printed and the method
 * falls back to an empty list, null, or 1.
 */
package com.callaria.mEditor.rpc.stencil;

import com.callaria.mEditor.rpc.stencil.entity.Stencil;
import com.callaria.mEditor.rpc.stencil.entity.StencilType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 获取模板库信息接口类
 * 
 * 
 * 
 */
public class StencilFacade {
	
	private final static Log logger = LogFactory.getLog(StencilFacade.class);
	
	/**
	 * Resolved once when the class loads; if work.dir is unset the path is left empty.
	 */
	private static File stencilLibFile = new File(System.getProperty("work.dir") == null ? ""
			: System.getProperty("work.dir") + "/conf/modelbuilder/stencil/stencilLib.xml");
	
	/**
	 * One shared factory; each call builds its own DocumentBuilder from it.
	 */
	private static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

	/**
	 * 获取所有类型，可将模板归类
	 * @return 返回所有类型
	 */
	public static List<StencilType> getAllTypes(){
		List<StencilType> types = new ArrayList<StencilType>();
		try{
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(stencilLibFile);
			NodeList typeNodes = doc.getElementsByTagName("stenciltype");
			Node typenode = null;
			NamedNodeMap typeAttrs = null;
			StencilType stenType = null;
			for(int i = 0; i < typeNodes.getLength(); i++) {
			     typenode = typeNodes.item(i);
                 typeAttrs = typenode.getAttributes();
                 stenType = new StencilType();
                 // A stenciltype missing its type or text attribute throws here, so the types read
                 // before it are returned and the rest are dropped.
                 stenType.setType(typeAttrs.getNamedItem("type").getNodeValue());
                 stenType.setText(typeAttrs.getNamedItem("text").getNodeValue());
                 types.add(stenType);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return types;
	}

	/**
	 * 通过传入的模板类型获取响应的模板
	 * @param type
	 * @return
	 */
	public static List<Stencil> getStencilByType(String type){
		List<Stencil> stencils = new ArrayList<Stencil>();
		// A null or empty type returns an empty list without touching the file.
		if(type == null || "".equals(type)){
			return stencils;
		}
		try{
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(stencilLibFile);
			NodeList typeNodes = doc.getElementsByTagName("stenciltype");
			for(int i = 0; i < typeNodes.getLength(); i++) {
				Node n = typeNodes.item(i);
				NamedNodeMap typeAttrs = n.getAttributes();
                // Every stenciltype with a matching type contributes, in document order, so types
                // listed twice merge their stencils.
                if(type.equals(typeAttrs.getNamedItem("type").getNodeValue())){
                	NodeList stenNodes = n.getChildNodes();
                	for(int j=0; j<stenNodes.getLength(); j++){
                		Node stenNode = stenNodes.item(j);
                		// Only direct children named stencil count; whitespace text nodes and
                		// other elements are skipped.
                		if("stencil".equals(stenNode.getNodeName())){
                			NamedNodeMap stenAttrs = stenNode.getAttributes();
                            Stencil sten = new Stencil();
                            sten.setId(stenAttrs.getNamedItem("id").getNodeValue());
                            sten.setFile(stenAttrs.getNamedItem("file").getNodeValue());
                            sten.setName(stenAttrs.getNamedItem("name").getNodeValue());
                            // The file attribute is resolved against work.dir; addStencilIntoType
                            // stores it with the conf/modelbuilder/stencil/ prefix, so the path
                            // ends up inside the library's folder.
                            sten.setFileContent(getFileContext(System.getProperty("work.dir") + "/" + sten.getFile()));
                            sten.setFileType(getFileTypeByFilePath(sten.getFile()));
                            stencils.add(sten);
                		}
                	}
                }
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return stencils;
	}
	
	/**
	 * 通过传入stencil id获取模板
	 * @param id
	 * @return 返回指定id的stencil，如果不存在则返回空
	 */
	public static Stencil getStencilById(String id){
		if(id == null || "".equals(id)){
			return null;
		}
		try{
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(stencilLibFile);
			// Searches stencil elements anywhere in the document and returns the first whose id
			// matches, so later stencils with the same id are never reached.
			NodeList stenNodes = doc.getElementsByTagName("stencil");
			for(int i = 0; i < stenNodes.getLength(); i++) {
				Node stenNode = stenNodes.item(i);
                NamedNodeMap stenAttrs = stenNode.getAttributes();
                if(id.equals(stenAttrs.getNamedItem("id").getNodeValue())){
                	Stencil sten = new Stencil();
                    sten.setId(stenAttrs.getNamedItem("id").getNodeValue());
                    sten.setFile(stenAttrs.getNamedItem("file").getNodeValue());
                    sten.setName(stenAttrs.getNamedItem("name").getNodeValue());
                    sten.setFileContent(getFileContext(System.getProperty("work.dir") + "/" + sten.getFile()));
                    sten.setFileType(getFileTypeByFilePath(sten.getFile()));
                    return sten;
                }
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 增加模板类型
	 * @param stencilType
	 * @return 始终返回1
	 */
	public static int addNewType(StencilType stencilType) {
		try{
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(stencilLibFile);
			Node root = doc.getDocumentElement();
			Element newTypeNode = doc.createElement("stenciltype");
			newTypeNode.setAttribute("text", stencilType.getText());
			newTypeNode.setAttribute("type", stencilType.getType());
			// The new type goes last under the root. Its stencils get ids from the type's position,
			// as in addStencilIntoType. For example, as the second type the first gets 200001 ("2" +
			// "00000" + 1) and the next gets 200002.
			root.appendChild(newTypeNode);
			List<Stencil> stenList = stencilType.getStencilList();
			if(stenList!=null && stenList.size()>0){
				for(int i=0; i<stenList.size(); i++){
					Stencil sten = stenList.get(i);
					Element newStenNode = doc.createElement("stencil");
					addStencilIntoType(sten, newStenNode, newTypeNode, doc.getElementsByTagName("stenciltype").getLength() - 1);
				}
			}
			// If building any stencil throws, control jumps to the catch before this line and the
			// file on disk stays as it was.
			buildXmlFile(doc);
		}catch(Exception e){
			e.printStackTrace();
		}
		return 1;
	}
	
	/**
	 * 将多个模板增加到制定类型下
	 * @param stencils
	 * @param type
	 * @return 始终返回1
	 */
	public static int addStencilIntoType(List<Stencil> stencils, String type){
		// A null or empty type returns without reading or writing the file.
		if(type == null || "".equals(type)){
			return 1;
		}
		try{
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(stencilLibFile);
			NodeList typeNodes = doc.getElementsByTagName("stenciltype");
			for(int i = 0; i < typeNodes.getLength(); i++) {
				Node typeNode = typeNodes.item(i);
                NamedNodeMap typeAttrs = typeNode.getAttributes();
                // Each matching stenciltype receives the whole list; i is that type's position
                // among all stenciltype elements and seeds new ids when the type has no stencils
                // yet.
                if(type.equals(typeAttrs.getNamedItem("type").getNodeValue())){
                	for(Stencil sten : stencils){
                		Element stenNode = doc.createElement("stencil");
                		addStencilIntoType(sten,stenNode,typeNode,i);
                		
                	}
                }
			}
			// The file is rewritten even when no type matched, reproducing the parsed content.
			buildXmlFile(doc);
		}catch(Exception e){
			e.printStackTrace();
		}
		return 1;
	}
	
	/**
	 * 将模板增加到指定的类型下
	 * @param sten模板
	 * @param stenNode模板节点
	 * @param typeNode类型节点
	 * @param index索引值，增加类型情况下可以使用
	 */
	private static void addStencilIntoType(Stencil sten, Element stenNode,
			Node typeNode, int index) {
		stenNode.setAttribute("name", sten.getName());
		// The stored path gains the library folder prefix, which getStencilByType and
		// getStencilById later resolve against work.dir.
		stenNode.setAttribute("file", "conf/modelbuilder/stencil/" + sten.getFile());
		// A supplied id is kept as is; only a null or empty id gets a generated one.
		if(sten.getId()==null || "".equals(sten.getId())){
			Node no = typeNode.getLastChild();
			String lastid = "100001";
			while(no != null && no.getAttributes() == null) no = no.getPreviousSibling();
			if(no != null){
				// The next id continues from that element's id: if it is 300004 the new stencil
				// gets 300005.
				lastid = no.getAttributes().getNamedItem("id").getNodeValue();
			}else{
				// With no element yet, the id comes from the type position: index 0 gives "1" +
				// "00000", so the first stencil gets 100001.
				lastid = (index + 1) + "";
				lastid = lastid + "00000";
			}
			// An id that is not a number throws NumberFormatException, which reaches the public
			// caller's catch and skips the file write.
			Integer id = Integer.valueOf(lastid) + 1;
    		
			stenNode.setAttribute("id", id.toString());
		}else{
			stenNode.setAttribute("id", sten.getId());
		}
		// Appended last, so the next generated id in this type continues from this one.
		typeNode.appendChild(stenNode);
	}
	
	/**
	 * 根据文件路径获取文件内容
	 * @param filePath
	 * @return 返回文件内容，如果读取不到文件则返回空
	 */
	private static byte[] getFileContext(String filePath){
		File file = new File(filePath);
		InputStream is = null;
		try {
			// The trailing separator makes the prefix test stop at a folder boundary: with base
			// /work/, a file /workspace/a.xml is rejected even though its path starts with /work.
			String basePath = new File(System.getProperty("work.dir") + "/").getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			// Canonical paths resolve any .. segments, so a path that climbs out of work.dir
			// yields an empty array instead of being read.
			if (!file.getCanonicalPath().startsWith(basePath)) {
				logger.warn("文件（" + filePath + "）不在工作目录内。");
				return new byte[0];
			}
			is = new FileInputStream(file);
			
			long contentLength = file.length();
			// The buffer is sized from the file length and filled by one read call.
			byte[] ba = new byte[(int) contentLength];
			is.read(ba);
			return ba;
		} catch (IOException ex) {
			logger.warn("读取文件（" + filePath + "）出现IO异常。");  
			if(logger.isDebugEnabled()){
				logger.debug("", ex);
			}
		} finally{
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					logger.warn("关闭流失败。");
					if(logger.isDebugEnabled()){
						logger.debug("", e);
					}
				}
			}
		}
		return new byte[0];
	}
	/**
	 * 将doc存入到文件中
	 * @param doc
	 */
	private static void buildXmlFile(Document doc){
		TransformerFactory tfactory = TransformerFactory.newInstance();
		Transformer transformer = null;
		DOMSource source = null;
		OutputStream os = null;
		StreamResult result = null;
		// Failures below are logged as warnings, with details only at debug level, and the caller
		// gets no signal.
		try {
			transformer = tfactory.newTransformer();
			source = new DOMSource(doc);
			String workdir = System.getProperty("work.dir") == null ? "" : System.getProperty("work.dir");
			// Overwrites the library file with the whole document; when work.dir is unset the path
			// becomes /conf/modelbuilder/stencil/stencilLib.xml.
			os = new FileOutputStream(workdir + "/conf/modelbuilder/stencil/stencilLib.xml");
            result = new StreamResult(os);
            transformer.setOutputProperty("encoding", "UTF-8");
            transformer.transform(source, result);
		} catch (IOException e) {
			logger.warn("读取文件（conf/modelbuilder/stencil/stencilLib.xml）出现IO异常。");
			if(logger.isDebugEnabled()){
				logger.debug("", e);
			}
		} catch (TransformerConfigurationException e) {
			logger.warn("读取文件（conf/modelbuilder/stencil/stencilLib.xml）出现Transformer error。");
			if(logger.isDebugEnabled()){
				logger.debug("", e);
			}
		} catch (TransformerException e) {
			logger.warn("读取文件（conf/modelbuilder/stencil/stencilLib.xml）出现Transformer XML file error。");
			if(logger.isDebugEnabled()){
				logger.debug("", e);
			}
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					logger.warn("关闭流失败。");
					if(logger.isDebugEnabled()){
						logger.debug("", e);
					}
				}
			}
		}
	}
	
	/**
	 * 根据文件路径得到文件类型
	 * @param filePath
	 * @return 文件类型
	 */
	private static String getFileTypeByFilePath(String filePath) {
		if(filePath == null || "".equals(filePath)){
			return "";
		}
		// The text after the last dot is the type: "a/b.xml" gives "xml", while "readme" and
		// "name." give "" because split drops trailing empty parts.
		String[] arr = filePath.split("\\.");
		if(arr.length > 1){
			return arr[arr.length - 1];
		}
		return "";
	}
}
