/*
 * Stand-in for the CMDB server's data service: an in-memory store of relationships. Adding a
 * relationship publishes a RelationshipChangedEvent for both of its ends.
 */
package com.callaria.cmdb.api.service;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.callaria.cmdb.api.client.EventHub;
import com.callaria.cmdb.api.data.Relationship;
import com.callaria.cmdb.api.event.RelationshipChangedEvent;

public class CMDBDataService {
	private final List<Relationship> relationships = new CopyOnWriteArrayList<Relationship>();

	public void addRelationship(Relationship relationship) {
		relationships.add(relationship);
		EventHub.publish(new RelationshipChangedEvent(relationship.getSrc()));
		EventHub.publish(new RelationshipChangedEvent(relationship.getDst()));
	}

	/** The relationships matching type, source and destination; a null argument matches any. */
	public Relationship[] findRelationships(String type, String src, String dst) {
		List<Relationship> found = new ArrayList<Relationship>();
		for (Relationship r : relationships) {
			if ((type == null || type.equals(r.getType())) && (src == null || src.equals(r.getSrc()))
					&& (dst == null || dst.equals(r.getDst())))
				found.add(r);
		}
		return found.toArray(new Relationship[found.size()]);
	}
}
