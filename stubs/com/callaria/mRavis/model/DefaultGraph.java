// Stand-in for the maker's graph library: a small replacement written from its callers in this project.
package com.callaria.mRavis.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A graph of nodes and edges kept in document order. New ids skip every id that was read or
 * reserved, so items added to a loaded graph never clash with it.
 */
public class DefaultGraph extends DataHolder implements IGraph {

	private final List<INode> nodes = new ArrayList<INode>();

	private final List<IEdge> edges = new ArrayList<IEdge>();

	private final Set<String> usedIds = new HashSet<String>();

	private int nextId;

	public DefaultGraph() {
	}

	public List<INode> getNodes() {
		return nodes;
	}

	public List<IEdge> getEdges() {
		return edges;
	}

	/** Marks an id as taken, so that no new item gets it. */
	public void reserveId(String id) {
		usedIds.add(id);
	}

	private String newId(String id, String prefix) {
		if (id == null) {
			do {
				id = prefix + nextId++;
			} while (usedIds.contains(id));
		}
		usedIds.add(id);
		return id;
	}

	public INode createNode() {
		return createNode(null);
	}

	/** A node with the given id, or with a new one when id is null. */
	public INode createNode(String id) {
		INode node = new DefaultNode(newId(id, "n"));
		nodes.add(node);
		return node;
	}

	public TextEditNode createTextEditNode() {
		return createTextEditNode(null);
	}

	public TextEditNode createTextEditNode(String id) {
		TextEditNode node = new TextEditNode(newId(id, "n"));
		nodes.add(node);
		return node;
	}

	public IEdge createEdge(IPort source, IPort target) {
		return createEdge(null, source, target);
	}

	public IEdge createEdge(String id, IPort source, IPort target) {
		IEdge edge = new DefaultEdge(newId(id, "e"), source, target);
		edges.add(edge);
		return edge;
	}

	public IPort addPort(INode owner, double x, double y) {
		return ((DefaultNode) owner).addPort(null, new double[] { x, y });
	}
}
