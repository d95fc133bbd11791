// Stand-in for the maker's graph library: a small replacement written from its callers in this project.
package com.callaria.mRavis.io.graphml.reader;

import org.dom4j.Element;

import com.callaria.mRavis.model.DataHolder;

/**
 * Reads GraphML attributes (keys with an attr.name) into user data, the value as an opaque string.
 */
public class UserDatumInputHandler {

	public UserDatumInputHandler() {
	}

	/** The user-datum name of a key element, or null when this handler does not take the key. */
	public String keyName(Element key) {
		return key.attributeValue("attr.name");
	}

	/**
	 * Stores the text of a data (or default) element. When it holds elements instead, their
	 * markup is taken as it stands.
	 */
	public void parseData(DataHolder owner, String name, Element data) {
		String value;
		if (data.elements().isEmpty()) {
			value = data.getText();
		} else {
			String xml = data.asXML();
			value = xml.substring(xml.indexOf('>') + 1, xml.lastIndexOf("</"));
		}
		owner.addUserDatum(name, value);
	}
}
