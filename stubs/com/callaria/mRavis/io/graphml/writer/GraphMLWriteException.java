// Stand-in for the maker's graph library: a small replacement written from its callers in this project.
package com.callaria.mRavis.io.graphml.writer;

public class GraphMLWriteException extends Exception {

	private static final long serialVersionUID = 1L;

	public GraphMLWriteException(String message) {
		super(message);
	}

	public GraphMLWriteException(String message, Throwable cause) {
		super(message, cause);
	}
}
