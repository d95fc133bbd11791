/*
 * Reads and writes XML files with dom4j, always in UTF-8. read either creates a new file holding
 * an empty projects root and writes it out, or parses the existing file. Parsing uses a SAXReader
 * with external entities and external DTD loading turned off. The Document overload of write
 * pretty-prints through XMLWriter, while the String overload writes the text as given.
 */
package com.callaria.common.xml.helper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class XmlProcessHelper {
	private static final Log logger = LogFactory.getLog(XmlProcessHelper.class);

	/**
	 * 读取文件内容
	 * 
	 * @param file
	 * @param forceCreate
	 *            是否强制创建文件
	 * @return
	 * @throws IOException
	 * @throws DocumentException
	 */
	public static Document read(File file, boolean forceCreate) throws IOException, DocumentException {
		// A null file returns null rather than throwing.
		if (file == null)
			return null;
		// createNewFile returns false when the file already exists, so forceCreate only seeds a
		// document for a brand-new file; otherwise the existing content is parsed.
		if (forceCreate) {
			boolean isCreated = file.createNewFile();
			if (isCreated) {
				Document doc = DocumentHelper.createDocument();
				doc.addElement("projects");
				write(file, doc);
				return doc;
			}
		}

		SAXReader saxReader = new SAXReader();
		// 禁止解析外部实体
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			if (logger.isWarnEnabled()) logger.warn("", e);
		}
		saxReader.setEncoding("UTF-8");
		return saxReader.read(file);
	}

	/**
	 * 写文件
	 * 
	 * @param file
	 * @param xml
	 * @throws IOException
	 */
	public static void write(File file, String xml) throws IOException {
		Writer fw = null;
		try {
			fw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			fw.write(xml);
			fw.flush();
		} finally {
			// closeQuietly ignores a null writer and swallows close errors, so an IOException from
			// the write itself is the one that propagates.
			IOUtils.closeQuietly(fw);
		}
	}

	/**
	 * 写文件
	 * 
	 * @param file
	 * @param doc
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void write(File file, Document doc) throws FileNotFoundException, IOException {
		XMLWriter writer = null;
		try {
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			// The FileOutputStream truncates any existing content, and closing the XMLWriter in
			// finally also closes the stream it wraps.
			writer = new XMLWriter(new FileOutputStream(file), format);
			writer.write(doc);
			writer.flush();
		} finally {
			if (writer != null)
				writer.close();
		}
	}
}
