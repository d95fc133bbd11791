// Stand-in for the maker's graph library: a small replacement written from its callers in this project.
package com.callaria.mRavis.model;

import java.util.List;
import java.util.Set;

public interface IGraph {

	/** The nodes in document order. */
	public List<INode> getNodes();

	/** The edges in document order. */
	public List<IEdge> getEdges();

	/** A new node with an id that no node or edge of this graph has. */
	public INode createNode();

	/** A new edge between the owners of the two ports. */
	public IEdge createEdge(IPort source, IPort target);

	/** A new port on the node, at the given offset from it. */
	public IPort addPort(INode owner, double x, double y);

	public Object getUserDatum(Object key);

	public void addUserDatum(Object key, Object value);

	public Object removeUserDatum(Object key);

	public Set<Object> getAllUserDatumKey();
}
