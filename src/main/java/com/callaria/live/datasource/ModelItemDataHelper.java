/*
 * Reads one value stored for a component attribute: it finds the base data entry for a component
 * attribute code, takes the first DataEntity listed under an attribute code, and turns its measure
 * into text through DataEntityHelper. The string methods return an empty string instead of null.
 */
package com.callaria.live.datasource;

import com.callaria.live.datasource.entity.DataEntity;
import com.callaria.live.graph.entity.ModelDataEntity;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemDataEntry;

import java.util.List;

/**
 * @title 组件暂存数据帮助类
 */
public class ModelItemDataHelper {

	/**
	 * Returns null when there is no entry, no model data entity, or an empty list; only the first
	 * of several entities is used. modelItemData is dereferenced without a null check, and the
	 * list from getDataEntitys is used without one.
	 */
	public static DataEntity getDataEntityFormData(ModelItemData modelItemData,
			String compAttrCode, String attrCode) {
		ModelItemDataEntry dataEntry = modelItemData.getBaseDataEntry(compAttrCode);
		DataEntity dataEntity = null;
		if (dataEntry != null) {
			ModelDataEntity modelDataEntity = dataEntry.getModelDataEntity();
			if (modelDataEntity != null) {
				List<DataEntity> dataEntityList = modelDataEntity.getDataEntitys(attrCode);
				if (dataEntityList.size() > 0) {
					dataEntity = dataEntityList.get(0);
				}
			}
		}
		return dataEntity;
	  }

	  public static String getValueFromData(ModelItemData modelItemData, String compAttrCode, String attrCode)
	  {
		if (modelItemData == null)
		  return "";
		DataEntity dataEntity = getDataEntityFormData(modelItemData, compAttrCode, attrCode);

		// dataEntity may be null here and is passed on unchanged.
		Object value = DataEntityHelper.getMeasureFormDataEnitty(dataEntity);
		return value != null ? value.toString() : "";
	  }

	  /**
	   * Uses attrCode as both the component attribute code and the attribute code.
	   */
	  public static String getValueFromData(ModelItemData modelItemData, String attrCode) {
		return getValueFromData(modelItemData, attrCode, attrCode);
	  }


}
