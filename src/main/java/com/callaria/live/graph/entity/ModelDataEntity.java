/*
 * Groups model data entries under a code, each entry pairing a data entity with a name, an
 * expression and a calculate string, and offers per-code and all-code views of those fields.
 * Entries are added one at a time, which creates the list for a code on first use; the per-code
 * field getters build new lists in insertion order, while the map, its key set and the raw
 * per-code lists are handed out live.
 */
package com.callaria.live.graph.entity;

import com.callaria.live.datasource.entity.DataEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModelDataEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	// key for DataEntity.code
	private Map<String, List<ModelDataInternalEntity>> modelDataInternalEntitys = new HashMap<String, List<ModelDataInternalEntity>>();

	public void addModelDataInternalEntity(String code, String name,
			DataEntity dataEntity, String expression, String caculate) {
		// The first entry for a code creates its list, so later entries with the same code append
		// rather than replace; two calls with code "x" leave one list of two entries.
		if (!modelDataInternalEntitys.containsKey(code)) {
			modelDataInternalEntitys.put(code, new ArrayList<ModelDataInternalEntity>());
		}
		modelDataInternalEntitys.get(code).add(new ModelDataInternalEntity(dataEntity, name, expression, caculate));

	}

	/**
	 * The key set is a live view of the map, so removing a code from it removes that code's
	 * entries.
	 */
	public Set<String> codeSet() {
		return modelDataInternalEntitys.keySet();
	}

	/**
	 * Returns an empty list, not null, for an unknown code; the list holds one data entity per
	 * entry, in the order the entries were added.
	 */
	public List<DataEntity> getDataEntitys(String code) {
		List<DataEntity> dataEntitys = new ArrayList<DataEntity>();
		if (modelDataInternalEntitys.get(code) == null)
			return dataEntitys;
		for (ModelDataInternalEntity mdie : modelDataInternalEntitys.get(code)) {
			dataEntitys.add(mdie.getDataEntity());
		}
		return dataEntitys;
	}

	public List<String> getExpressions(String code) {
		List<String> expressions = new ArrayList<String>();
		if (modelDataInternalEntitys.get(code) != null) {
			for (ModelDataInternalEntity mdie : modelDataInternalEntitys.get(code)) {
				expressions.add(mdie.getExpression());
			}
		}
		return expressions;
	}

	public List<String> getCalculates(String code) {
		List<String> caculates = new ArrayList<String>();
		if (modelDataInternalEntitys.get(code) != null) {
			for (ModelDataInternalEntity mdie : modelDataInternalEntitys.get(code)) {
				caculates.add(mdie.getCalculate());
			}
		}
		return caculates;
	}

	public List<String> getNames(String code) {
		List<String> names = new ArrayList<String>();
		if (modelDataInternalEntitys.get(code) != null) {
			for (ModelDataInternalEntity mdie : modelDataInternalEntitys.get(code)) {
				names.add(mdie.getName());
			}
		}
		return names;
	}

	/**
	 * Collects across all codes; the code order follows HashMap iteration and is unspecified.
	 */
	public List<DataEntity> getDataEntitys() {
		List<DataEntity> dataEntitys = new ArrayList<DataEntity>();
		for (String code : modelDataInternalEntitys.keySet()) {
			for (ModelDataInternalEntity mdie : modelDataInternalEntitys.get(code)) {
				dataEntitys.add(mdie.getDataEntity());
			}
		}
		return dataEntitys;
	}

	/**
	 * Returns the stored list itself, or null for an unknown code, unlike the copying getters
	 * above.
	 */
	public List<ModelDataInternalEntity> getModelDataInternalEntitys(String code) {
		return modelDataInternalEntitys.get(code);
	}

	public Map<String, List<ModelDataInternalEntity>> getModelDataInternalEntitys() {
		return this.modelDataInternalEntitys;
	}

	public void setModelDataInternalEntitys(Map<String, List<ModelDataInternalEntity>> modelDataInternalEntitys) {
		this.modelDataInternalEntitys = modelDataInternalEntitys;
	}

	public List<DataEntity> getAllDataEntity(){
		return this.getDataEntitys();
	}

	/**
	 * Returns false for null or any other type. Both objects must hold the same codes and the same
	 * entries per code; order and duplicates within a list are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ModelDataEntity))
			return false;
		ModelDataEntity temp = (ModelDataEntity)obj;
		// Matching the key sets first means a code held only by the other object is rejected
		// before the per-code loop.
		if(!this.modelDataInternalEntitys.keySet().equals(temp.getModelDataInternalEntitys().keySet()))
			return false;
		// every entry of each code list must be present in the other object's list for that code, and the reverse
		for(String code:this.modelDataInternalEntitys.keySet()){
			if(!temp.getModelDataInternalEntitys().containsKey(code))
				return false;
			if(!temp.getModelDataInternalEntitys(code).containsAll(this.modelDataInternalEntitys.get(code))){
				return false;
			}
			if(!this.modelDataInternalEntitys.get(code).containsAll(temp.getModelDataInternalEntitys(code))){
				return false;
			}
		}
		return true;
	}

	public List<ModelDataInternalEntity> getAllModelDataInternalEntity(){
		List<ModelDataInternalEntity> entitys = new ArrayList<ModelDataInternalEntity>();
		for(String key:this.modelDataInternalEntitys.keySet()){
			// Skips codes mapped to null, which the setter or the live map getter can introduce.
			if(this.modelDataInternalEntitys.get(key)!=null)
			entitys.addAll(this.modelDataInternalEntitys.get(key));
		}
		return entitys;
	}
}
