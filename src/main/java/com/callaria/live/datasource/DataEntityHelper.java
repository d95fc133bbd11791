/*
 * Reads the common properties out of the five kinds of data entity, and builds new entities, by
 * switching on the entity's type text: source, set, dimension, row or measure. Each reader checks
 * the type string, casts to the matching entity class and returns that class's value. It returns
 * null when the entity, its type or the property is absent for that kind. Dimension and measure
 * lookups for set, row and measure entities can fall back to the primary key of the data set that
 * DataSourceManager holds under the entity's data set id. createDataEntity goes the other way,
 * taking flat values and the row as JSON text.
 */
package com.callaria.live.datasource;

import com.callaria.live.data.enginer.model.DataSet;
import com.callaria.live.datasource.entity.DataEntity;
import com.callaria.live.datasource.entity.DimensionDataEntity;
import com.callaria.live.datasource.entity.MeasureDataEntity;
import com.callaria.live.datasource.entity.RowDataEntity;
import com.callaria.live.datasource.entity.SetDataEntity;
import com.callaria.live.datasource.entity.SourceDataEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataEntityHelper {

	/**
	 * The cast relies on the type text matching the concrete class, so an entity whose type says
	 * "set" but is another class throws ClassCastException. Any other type text, or a null entity
	 * or type, gives null.
	 */
	public static String getDataSourceFormDataEnitty(DataEntity dataEntity) {
		if (dataEntity != null && dataEntity.getType() != null) {
			String type = dataEntity.getType();
			if(type.equals("source")){
				SourceDataEntity temp = (SourceDataEntity) dataEntity;
				return temp.getDataSource();
			} else if(type.equals("set")){
				SetDataEntity temp = (SetDataEntity) dataEntity;
				return temp.getDataSource();
			} else if(type.equals("dimension")){
				DimensionDataEntity temp = (DimensionDataEntity) dataEntity;
				return temp.getDataSource();
			} else if(type.equals("row")){
				RowDataEntity temp = (RowDataEntity) dataEntity;
				return temp.getDataSource();
			} else if(type.equals("measure")){
				MeasureDataEntity temp = (MeasureDataEntity) dataEntity;
				return temp.getDataSource();
			}
		}
		return null;	
	}
	
	/**
	 * Source entities carry no data set, so they and unknown types give null.
	 */
	public static String getDataSetFormDataEnitty(DataEntity dataEntity) {
		if (dataEntity != null && dataEntity.getType() != null) {
			String type = dataEntity.getType();
			if(type.equals("source")){
				return null;
			} else if(type.equals("set")){
				SetDataEntity temp = (SetDataEntity) dataEntity;
				return temp.getDataSet();
			} else if(type.equals("dimension")){
				DimensionDataEntity temp = (DimensionDataEntity) dataEntity;
				return temp.getDataSet();
			} else if(type.equals("row")){
				RowDataEntity temp = (RowDataEntity) dataEntity;
				return temp.getDataSet();
			} else if(type.equals("measure")){
				MeasureDataEntity temp = (MeasureDataEntity) dataEntity;
				return temp.getDataSet();
			}
		}
		return null;	
	}
	
	/**
	 * Only row entities have a text form here; every other type gives null.
	 */
	public static String getRowFormDataEnitty(DataEntity dataEntity) {
		if (dataEntity != null && dataEntity.getType() != null) {
			String type = dataEntity.getType();
			if(type.equals("source")){
				return null;
			} else if(type.equals("set")){
				return null;
			} else if(type.equals("dimension")){
				return null;
			} else if(type.equals("row")){
				RowDataEntity temp = (RowDataEntity) dataEntity;
				// Builds the text as an opening brace, then each field as name:value in sorted
				// name order, then a closing brace; for fields {id=7} the result is {id:7}. Values
				// go through StringBuffer.append, so a null value appears as null.
				StringBuffer sb = new StringBuffer();
				sb.append('{');
				List<String> list = new ArrayList<String>();
				for(String field : temp.getFields().keySet()){
					list.add(field);
				}
				// field names are sorted so the text does not depend on map order
				Collections.sort(list);
				
				for(String filed : list){
					sb.append(filed).append(':').append(temp.getFields().get(filed));
				}
				sb.append('}');
				return sb.toString();
			} else if(type.equals("measure")){
				return null;
			}
		}
		return null;	
	}

	
	/**
	 * Works out which column acts as the dimension for each kind of entity; source entities and
	 * unknown types leave it null.
	 */
	public static String getDimensionFormDataEnitty(DataEntity dataEntity) {
		String dimension = null;
		if (dataEntity != null && dataEntity.getType() != null) {
			String type = dataEntity.getType();
			if(type.equals("source")){
				
			} else if(type.equals("set")){
				SetDataEntity temp = (SetDataEntity) dataEntity;
				String dataSetId = temp.getDataSet();
				if (dataSetId != null) {
					// A set's dimension is the primary key of its registered data set; an unknown
					// id or a data set without a key leaves it null.
					DataSet dataSet = DataSourceManager.getDataSourceManager().getDataSetById(dataSetId);
					if(dataSet != null && dataSet.getPrimaryKey() != null){
						dimension = dataSet.getPrimaryKey();
					}
				}
			} else if(type.equals("dimension")){
				DimensionDataEntity temp = (DimensionDataEntity) dataEntity;	
				dimension = temp.getDimension();
			} else if(type.equals("row")){
				RowDataEntity temp = (RowDataEntity) dataEntity;
				String dataSetId = temp.getDataSet();
				if (dataSetId != null) {
					DataSet dataSet = DataSourceManager.getDataSourceManager().getDataSetById(dataSetId);
					// A row only reports the primary key as its dimension when that key is one of
					// its own fields, so a row without the key column has no dimension.
					if(dataSet != null && dataSet.getPrimaryKey() != null && temp.getFields().containsKey(dataSet.getPrimaryKey())){
						dimension = dataSet.getPrimaryKey();
					}
				}
			} else if(type.equals("measure")){
				MeasureDataEntity temp = (MeasureDataEntity) dataEntity;
				dimension = temp.getDimension();
				// A measure's explicit dimension wins; only when it is null does the data set's
				// primary key stand in.
				if(dimension == null){
					String dataSetId = temp.getDataSet();
					if (dataSetId != null) {
						DataSet dataSet = DataSourceManager.getDataSourceManager().getDataSetById(dataSetId);
						if(dataSet != null && dataSet.getPrimaryKey() != null){
							dimension = dataSet.getPrimaryKey();
						}
					}
				}
			}
		}
		// the text "null" counts as no dimension
		return "null".equals(dimension) ? null : dimension;	
	}
	
	
	/**
	 * Rows give the value they hold under their data set's primary key, measures give their stored
	 * measure, and every other kind gives null.
	 */
	public static Object getMeasureFormDataEnitty(DataEntity dataEntity) {
		Object value = null;
		if (dataEntity != null && dataEntity.getType() != null) {
			String type = dataEntity.getType();
			if(type.equals("source")){
				
			} else if(type.equals("set")){
				
			} else if(type.equals("dimension")){

			} else if(type.equals("row")){
				RowDataEntity temp = (RowDataEntity) dataEntity;
				String dataSetId = temp.getDataSet();
				if (dataSetId != null) {
					DataSet dataSet = DataSourceManager.getDataSourceManager().getDataSetById(dataSetId);
					if(dataSet != null && dataSet.getPrimaryKey() != null){
						value = temp.getFiledValue(dataSet.getPrimaryKey());
					}
				}
			} else if(type.equals("measure")){
				MeasureDataEntity temp = (MeasureDataEntity) dataEntity;
				value = temp.getMeasure();
			}
		}
		// A value equal to the string "null" is treated as missing, matching the dimension rule;
		// other values are returned unchanged.
		return "null".equals(value) ? null : value;	
	}
	
	/**
	 * All five kinds carry a filter, so only a null entity, a null type or an unknown type gives
	 * null.
	 */
	public static String getFilterFormDataEnitty(DataEntity dataEntity) {
		if (dataEntity != null && dataEntity.getType() != null) {
			String type = dataEntity.getType();
			if(type.equals("source")){
				SourceDataEntity temp = (SourceDataEntity) dataEntity;
				return temp.getFilter();
			} else if(type.equals("set")){
				SetDataEntity temp = (SetDataEntity) dataEntity;
				return temp.getFilter();
			} else if(type.equals("dimension")){
				DimensionDataEntity temp = (DimensionDataEntity) dataEntity;
				return temp.getFilter();
			} else if(type.equals("row")){
				RowDataEntity temp = (RowDataEntity) dataEntity;
				return temp.getFilter();
			} else if(type.equals("measure")){
				MeasureDataEntity temp = (MeasureDataEntity) dataEntity;
				return temp.getFilter();
			}
		}
		return null;	
	}
	/**
	 * Builds the entity class named by type from the flat values and sets the filter on each;
	 * primaryKey and displayValue are used only for measures. An unknown or null type returns
	 * null.
	 */
	public static DataEntity createDataEntity(String type, String dataSource, String dataSet, String dimension, String row, Object measure, String filter, String primaryKey, String displayValue) throws JSONException{
		DataEntity dn = null;
		if (type != null) {
			if(type.equals("source")){
				SourceDataEntity temp = new SourceDataEntity(dataSource);
				temp.setFilter(filter);
				dn = temp;
			} else if(type.equals("set")){
				SetDataEntity temp = new SetDataEntity(dataSource, dataSet);
				temp.setFilter(filter);
				dn = temp;
			} else if(type.equals("dimension")){
				DimensionDataEntity temp = new DimensionDataEntity(dataSource, dataSet, dimension);
				temp.setFilter(filter);
				dn = temp;
			} else if(type.equals("row")){
				RowDataEntity temp = new RowDataEntity(dataSource, dataSet);
				// Row text must be a JSON object: an empty or blank string gives a row with no
				// fields, while malformed text throws JSONException from the JSONObject
				// constructor. For {"id":7} the row gets field id with value 7.
				if(row != null && !row.trim().equals("")){
					JSONObject rowJson = new JSONObject(row);
					Iterator<String> iterator = rowJson.keys();
					while(iterator.hasNext()){
						String key = iterator.next();
						temp.addField(key, rowJson.get(key));
					}
				}
				temp.setFilter(filter);
				dn = temp;
			} else if(type.equals("measure")){
				MeasureDataEntity temp = new MeasureDataEntity(dataSource, dataSet, dimension, primaryKey, measure);
				temp.setFilter(filter);
				temp.setDisplayValue(displayValue);
				dn = temp;
			}
		}		
		return dn;
	}
	
}
