// Stand-in for the maker's graph library: a small replacement written from its callers in this project.
package com.callaria.mRavis.model;

import java.util.ArrayList;
import java.util.List;

public class DefaultNode extends DefaultModelItem implements INode {

	private final List<DefaultPort> ports = new ArrayList<DefaultPort>();

	protected DefaultNode(String id) {
		super(id);
	}

	/** The ports written inside this node, in order. */
	public List<DefaultPort> getPorts() {
		return ports;
	}

	private DefaultPort listed(String name) {
		for (DefaultPort port : ports) {
			if (port.getName().equals(name)) {
				return port;
			}
		}
		return null;
	}

	/**
	 * The listed port with the given name. Otherwise a new port that is not listed: edges of a
	 * file may name a port the node does not declare, or name none.
	 */
	public DefaultPort getPort(String name) {
		DefaultPort port = name == null ? null : listed(name);
		return port != null ? port : new DefaultPort(this, name, null);
	}

	/** Adds a listed port; a null name gets one that no port of this node has. */
	public DefaultPort addPort(String name, double[] location) {
		if (name == null) {
			int i = ports.size();
			while (listed("p" + i) != null) {
				i++;
			}
			name = "p" + i;
		}
		DefaultPort port = new DefaultPort(this, name, location);
		ports.add(port);
		return port;
	}
}
