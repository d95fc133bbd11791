// Stand-in for the maker's graph library: a small replacement written from its callers in this project.
package com.callaria.mRavis.model;

public class DefaultEdge extends DefaultModelItem implements IEdge {

	private final IPort sourcePort;

	private final IPort targetPort;

	protected DefaultEdge(String id, IPort sourcePort, IPort targetPort) {
		super(id);
		this.sourcePort = sourcePort;
		this.targetPort = targetPort;
	}

	public IPort getSourcePort() {
		return sourcePort;
	}

	public IPort getTargetPort() {
		return targetPort;
	}
}
