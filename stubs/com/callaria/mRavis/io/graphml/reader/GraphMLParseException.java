// Stand-in for the maker's graph library: a small replacement written from its callers in this project.
package com.callaria.mRavis.io.graphml.reader;

public class GraphMLParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public GraphMLParseException(String message) {
		super(message);
	}

	public GraphMLParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
