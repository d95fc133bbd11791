/*
 * Holds the data configured for one model item in five maps keyed by code: base data, arguments,
 * parameters, pivots and filters. Each add method puts by code, so a second entry with the same
 * code replaces the first, and the key-set and values methods return live views of those maps. The
 * id is rebuilt from the view id and the model item id whenever either setter runs, and both
 * equals and hashCode rely on it. getSingleDataEntity reaches through a base data entry to its
 * ModelDataEntity to pick out a lone data entity.
 */
package com.callaria.live.graph.entity;

import com.callaria.coredb.util.ObjectUtil;
import com.callaria.live.datasource.entity.DataEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 每个ModelItem可存的数据，使用 返回 getBaseDatas Map来获取
 */
public class ModelItemData implements Serializable {

	/**
	 * Stays an empty string until setViewId or setModelItemId runs; after that it is always
	 * rebuilt from both parts.
	 */
	private String id = "";
	private String modelItemId;
	/**
	 * viewId and modelItemId enter equality only through the combined id, never compared on their
	 * own.
	 */
	private String viewId;
	private String graphType;

	// 以DataEntity中的指标Code作为标识
	private Map<String, ModelItemDataEntry> baseDatas = new HashMap<String, ModelItemDataEntry>();
	// 附加变量集合 hashMap<code,argument>
	private Map<String, ModelItemArgumentEntry> argumentDatas = new HashMap<String, ModelItemArgumentEntry>();
	// 参数变量集合 hashMap<code,parameter>
	private Map<String, ModelItemParameterEntry> parameterDatas = new HashMap<String, ModelItemParameterEntry>();
	// 枢纽节点集合 hashMap<code,pivot>
	private Map<String, ModelItemPivotEntry> pivotDatas = new HashMap<String, ModelItemPivotEntry>();
	// 过滤器集合 hashMap<code, filter>
	private Map<String, ModelItemFilterEntry> filterDatas = new HashMap<String, ModelItemFilterEntry>();

	public Map<String, ModelItemDataEntry> getBaseDatas() {
		return baseDatas;
	}

	public void setBaseDatas(Map<String, ModelItemDataEntry> datas) {
		this.baseDatas = datas;
	}

	public void addBaseData(ModelItemDataEntry de) {
		baseDatas.put(de.getCode(), de);
	}

	public void addArgumentData(ModelItemArgumentEntry entry) {
		argumentDatas.put(entry.getCode(), entry);
	}

	public void addParameterData(ModelItemParameterEntry entry) {
		parameterDatas.put(entry.getCode(), entry);
	}

	public void addFilterData(ModelItemFilterEntry entry) {
		filterDatas.put(entry.getCode(), entry);
	}

	public void addPivotData(ModelItemPivotEntry entry) {
		pivotDatas.put(entry.getCode(), entry);
	}

	public void addArgumentData(String code, String name, String value) {
		// Builds the entry from its parts; the code argument serves both as the map key and as the
		// entry's own code.
		argumentDatas.put(code, new ModelItemArgumentEntry(code, name, value));
	}

	public void addParameterData(String code, String name, String value, String dataType, String controlType,
			String blankReplace, String initValue) {
		parameterDatas.put(code, new ModelItemParameterEntry(code, name, value, dataType, controlType, blankReplace,
				initValue));
	}

	public void addFilterData(String code, String name, String operation, String dataset, String value) {
		filterDatas.put(code, new ModelItemFilterEntry(code, name, operation, dataset, value));
	}

	public void addPivotData(String code, String name, DataEntity value) {
		pivotDatas.put(code, new ModelItemPivotEntry(code, name, value));
	}

	public String getId() {
		return id;
	}

	public ModelItemDataEntry getBaseDataEntry(String code) {
		return baseDatas.get(code);
	}

	/**
	 * Removing a code from this set removes its base data entry as well.
	 */
	public Set<String> baseKeySet() {
		return baseDatas.keySet();
	}

	public Set<String> argumentKeySet() {
		return argumentDatas.keySet();
	}

	public Set<String> parameterKeySet() {
		return parameterDatas.keySet();
	}

	public Set<String> pivotKeySet() {
		return pivotDatas.keySet();
	}

	public Set<String> filterKeySet() {
		return filterDatas.keySet();
	}

	public Collection<ModelItemDataEntry> baseValues() {
		return baseDatas.values();
	}

	public Collection<ModelItemArgumentEntry> argumentValues() {
		return argumentDatas.values();
	}

	public Collection<ModelItemParameterEntry> parameterValues() {
		return parameterDatas.values();
	}

	public Collection<ModelItemPivotEntry> pivotValues() {
		return pivotDatas.values();
	}

	public Collection<ModelItemFilterEntry> filterValues() {
		return filterDatas.values();
	}

	public int baseSize() {
		return baseDatas.size();
	}

	public int argumentSize() {
		return argumentDatas.size();
	}

	public int parameterSize() {
		return parameterDatas.size();
	}

	public int pivotSize() {
		return pivotDatas.size();
	}

	public int filterSize() {
		return filterDatas.size();
	}

	public String getModelItemId() {
		return modelItemId;
	}

	public void setModelItemId(String modeItemId) {
		this.modelItemId = modeItemId;
		// String concatenation turns a null part into the text "null": setViewId("v1") alone gives
		// "v1_null", and a later setModelItemId("m2") gives "v1_m2".
		this.id = viewId + "_" + modelItemId;
	}

	public String getViewId() {
		return viewId;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
		// Same rebuild as in setModelItemId, so the order in which the two setters are called does
		// not change the final id.
		this.id = viewId + "_" + modelItemId;
	}

	public String getGraphType() {
		return graphType;
	}

	public void setGraphType(String graphType) {
		this.graphType = graphType;
	}

	public Map<String, ModelItemArgumentEntry> getArgumentDatas() {
		return argumentDatas;
	}

	public void setArgumentDatas(Map<String, ModelItemArgumentEntry> argumentDatas) {
		this.argumentDatas = argumentDatas;
	}

	public Map<String, ModelItemParameterEntry> getParameterDatas() {
		return parameterDatas;
	}

	public void setParameterDatas(Map<String, ModelItemParameterEntry> parameterDatas) {
		this.parameterDatas = parameterDatas;
	}

	public Map<String, ModelItemPivotEntry> getPivotDatas() {
		return pivotDatas;
	}

	public void setPivotDatas(Map<String, ModelItemPivotEntry> pivotDatas) {
		this.pivotDatas = pivotDatas;
	}

	public Map<String, ModelItemFilterEntry> getFilterDatas() {
		return filterDatas;
	}

	public void setFilterDatas(Map<String, ModelItemFilterEntry> filterDatas) {
		this.filterDatas = filterDatas;
	}

	@Override
	public String toString() {
		return this.getId();
	}

	@Override
	public int hashCode() {
		// Hashes only id and graphType, the two fields equals compares directly, so equal objects
		// get equal hash codes; the maps are left out.
		int result = id == null ? 0 : id.hashCode();
		return 31 * result + (graphType == null ? 0 : graphType.hashCode());
	}

	// 重写equals方法，逐个判断其中的属性是否一致
	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof ModelItemData))
			return false;
		ModelItemData dataTemp = (ModelItemData) obj;
		ModelItemData data = this;
		// The cheap checks come first: a differing id or graph type, or any map of a different
		// size, ends the comparison before the per-entry loops.
		if (!ObjectUtil.isObjectEquals(dataTemp.getId(), data.getId())
				|| !ObjectUtil.isObjectEquals(dataTemp.getGraphType(), data.getGraphType()))
			return false;
		if (dataTemp.getBaseDatas().size() != data.getBaseDatas().size()
				|| dataTemp.getArgumentDatas().size() != data.getArgumentDatas().size()
				|| dataTemp.getParameterDatas().size() != data.getParameterDatas().size()
				|| dataTemp.getPivotDatas().size() != data.getPivotDatas().size()
				|| dataTemp.getFilterDatas().size() != data.getFilterDatas().size())
			return false;
		// For each code of the other object, this object must have that code and hold the other's
		// entry among its values; containsValue searches every value, not only the one under that
		// code. Since the sizes already match, finding every code makes the key sets equal.
		for (String code : dataTemp.getBaseDatas().keySet()) {
			if (!data.getBaseDatas().containsKey(code)
					|| !data.getBaseDatas().containsValue(dataTemp.getBaseDataEntry(code)))
				return false;
		}
		for (String code : dataTemp.getArgumentDatas().keySet()) {
			if (!data.getArgumentDatas().containsKey(code)
					|| !data.getArgumentDatas().containsValue(dataTemp.getArgumentDatas().get(code)))
				return false;
		}
		for (String code : dataTemp.getParameterDatas().keySet()) {
			if (!data.getParameterDatas().containsKey(code)
					|| !data.getParameterDatas().containsValue(dataTemp.getParameterDatas().get(code)))
				return false;
		}
		for (String code : dataTemp.getPivotDatas().keySet()) {
			if (!data.getPivotDatas().containsKey(code) || !data.getPivotDatas().containsValue(dataTemp.getPivotDatas().get(code)))
				return false;
		}
		for (String code : dataTemp.getFilterDatas().keySet()) {
			if (!data.getFilterDatas().containsKey(code)
					|| !data.getFilterDatas().containsValue(dataTemp.getFilterDatas().get(code)))
				return false;
		}
		return true;
	}
	
	/**
	 * Returns null unless the base entry for the code exists, has a ModelDataEntity, and that
	 * holds exactly one data entity under the same code; two data entities under the code also
	 * give null.
	 */
	public DataEntity getSingleDataEntity(String code) {
		ModelItemDataEntry dataEntry = getBaseDataEntry(code);
		if(dataEntry == null || dataEntry.getModelDataEntity() == null) {
			return null;
		}
		
		ModelDataEntity modelDataEntity = dataEntry.getModelDataEntity();
		List<DataEntity> dataEntityList = modelDataEntity.getDataEntitys(code);
		
		// getDataEntitys returns an empty list rather than null for an unknown code, so a missing
		// code ends here through the size check.
		if(dataEntityList == null || dataEntityList.size() != 1) {
			return null;
		}
		
		return dataEntityList.get(0);
	}
}
