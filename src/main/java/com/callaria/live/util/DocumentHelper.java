/*
 * Parses XML strings into dom4j documents or elements using a reader with external entities and
 * external DTD loading switched off, and extracts an element's inner markup as text. Both document
 * converters encode the string as UTF-8 and return null for null input. getElementFromString
 * returns null when parsing fails.
 */
package com.callaria.live.util;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * document帮助类 utf-8编码
 * 
 * 
 */
public class DocumentHelper {

	/**
	 * utf-8
	 */
	public static String encoding = "utf-8";

	/**
	 * 创建不解析外部实体的SAXReader
	 */
	private static SAXReader newSafeReader() {
		SAXReader reader = new SAXReader();
		// The three features share one try, so if one is unsupported, the ones after it are not
		// set.
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// 解析器不支持以上特性时沿用默认设置
		}
		return reader;
	}

	/**
	 * 转为成document//添加根节点
	 * 
	 * @param xml
	 * @return
	 */
	public static Document conventToDocumentAddRoot(String xml) throws UnsupportedEncodingException, DocumentException {

		if (xml == null) {
			return null;
		}
		SAXReader saxReader = newSafeReader();
		// The declaration must come first. The temporary root lets fragments with several
		// top-level elements parse; for example, "<a/><b/>" becomes one root_temp with two
		// children.
		xml = new String("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root_temp>" + xml + "</root_temp>");

		ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes(encoding));
		saxReader.setEncoding(encoding);
		Document document = saxReader.read(stream);
		return document;

	}

	/**
	 * 转为成document
	 * 
	 * @param xml
	 * @return
	 * @throws DocumentException
	 * @throws UnsupportedEncodingException
	 */
	public static Document conventToDocument(String xml) throws UnsupportedEncodingException, DocumentException {
		if (xml == null) {
			return null;
		}
		SAXReader saxReader = newSafeReader();

		ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes(encoding));
		saxReader.setEncoding(encoding);
		Document document = saxReader.read(stream);

		return document;

	}

	/**
	 * 获取element元素，内容，（去掉父级标签）
	 * 
	 * @param element
	 * @return 元素内容
	 */
	public static String getElementContent(Element element) {
		String content = element.asXML().trim();
		// The first pattern strips the opening tag up to its first '>' and the second strips the
		// closing tag. So <p x="1"><b/></p> gives <b/>, while a self-closing <p/> gives an empty
		// string.
		return content.replaceFirst("^<([^<>])*>", "").replaceFirst("<\\/([^<>])*>$", "");
	}

	/**
	 * 将String转换为Element
	 * 
	 * @param xml
	 * @return Element
	 */
	public static Element getElementFromString(String xml) {
		SAXReader builder = newSafeReader();
		Document doc = null;
		Element element = null;
		try {
			// Parse errors are swallowed and doc stays null, so the method returns null.
			doc = builder.read(new StringReader(xml));// 读取xml到dom4j
		} catch (DocumentException e) {
		}
		if (doc != null) {
			element = doc.getRootElement();
		}
		return element;
	}
}
