/*
 * Holds an id, name, description and a mutable list of PredefinedEntity items, and looks items up
 * in that list by entity id. Lookups scan the list in order, so when ids repeat, the first entry
 * with a matching id wins.
 */
package com.callaria.live.config.predefined.entity;

import java.util.ArrayList;
import java.util.List;

public class PredefinedGroup {
	private String id;
	private String name;
	private String desc;
	private List<PredefinedEntity> predefineds;
	
	/**
	 * The list is stored as given, so later changes to the caller's list show up here, and changes
	 * made here show up in the caller's list.
	 */
	public PredefinedGroup(String id, String name, String desc, List<PredefinedEntity> predefines) {
		super();
		this.id = id;
		this.name = name;
		this.desc = desc;
		this.predefineds = predefines;
	}
	
	public PredefinedGroup(String id, String name, String desc) {
		this(id, name, desc, new ArrayList<PredefinedEntity>());
	}
	
	public PredefinedGroup() {
		this(null, null, null, new ArrayList<PredefinedEntity>());
	}
	
	public void addPredefinedEntity(PredefinedEntity entity) {
		predefineds.add(entity);
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<PredefinedEntity> getPredefineds() {
		return predefineds;
	}
	
	/**
	 * Returns null when no entity matches; a null id matches nothing, because the comparison calls
	 * equals on each entity's id.
	 */
	public PredefinedEntity getPredefined(String id)
	{
	    for(PredefinedEntity entity:predefineds)
	    {
	        if(entity.getId().equals(id))
	            return entity;
	    }
	    return null;
	}
	
	public boolean isContain(String id) {
        for(PredefinedEntity entity:predefineds)
        {
            if(entity.getId().equals(id))
                return true;
        }
        return false;
    }

	public void setPredefineds(List<PredefinedEntity> predefineds) {
		this.predefineds = predefineds;
	}
}
