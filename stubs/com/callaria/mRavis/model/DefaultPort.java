// Stand-in for the maker's graph library: a small replacement written from its callers in this project.
package com.callaria.mRavis.model;

/**
 * A port of a node. An edge read without a port name gets an unnamed port that is not listed
 * on its node and is not written.
 */
public class DefaultPort extends DataHolder implements IPort {

	private final DefaultNode owner;

	private final String name;

	private final double[] location;

	DefaultPort(DefaultNode owner, String name, double[] location) {
		this.owner = owner;
		this.name = name;
		this.location = location;
	}

	public INode getOwner() {
		return owner;
	}

	public String getName() {
		return name;
	}

	/** The offset {x, y} from the node, or null when none is known. */
	public double[] getLocation() {
		return location;
	}
}
