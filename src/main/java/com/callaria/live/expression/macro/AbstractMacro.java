/*
 * Base for macros that query data for a model item. Subclasses add their required
 * ComponentAttributes in initCompAttrConstraints and call searchDataSet. searchDataSet collects
 * the item's data entries for those attributes and stores a default data set id in the dataSetId
 * field. It then builds QueryFilter lists from three sources: entry dimension/measure pairs with
 * their JSON filter text, pivot slices, and filter entries whose ${var} placeholders are filled
 * from parameters and VariableManager arguments. The hooks initQueryFilter and checkQueryFilter
 * let subclasses add or prune filters before DataSourceQuery runs the query.
 */
package com.callaria.live.expression.macro;

import com.callaria.live.component.ComponentManager;
import com.callaria.live.component.entity.Component;
import com.callaria.live.component.entity.ComponentAttribute;
import com.callaria.live.data.enginer.ListResultSet;
import com.callaria.live.data.enginer.QueryFilter;
import com.callaria.live.data.enginer.QueryResult;
import com.callaria.live.data.enginer.ResultSetIterator;
import com.callaria.live.data.rdb.CoreDBConstant;
import com.callaria.live.datasource.DataEntityHelper;
import com.callaria.live.datasource.DataSourceQuery;
import com.callaria.live.datasource.entity.DataEntity;
import com.callaria.live.expression.variable.VariableManager;
import com.callaria.live.graph.entity.ModelDataEntity;
import com.callaria.live.graph.entity.ModelItemArgumentEntry;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemDataEntry;
import com.callaria.live.graph.entity.ModelItemFilterEntry;
import com.callaria.live.graph.entity.ModelItemParameterEntry;
import com.callaria.live.graph.entity.ModelItemPivotEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.json.JSONArray;
import org.json.JSONException;

public abstract class AbstractMacro implements Macro{
	/**
	 * Named after AbstractMacro, so subclasses log under the base class name.
	 */
	protected Log logger = LogFactory.getLog(AbstractMacro.class);
	/**
	 * Set by searchDataSet and read by createQueryFilter(ModelItemData) to skip slices and filters
	 * that belong to other data sets; while it is null nothing is skipped. It is shared by all
	 * calls on the same instance.
	 */
	protected String dataSetId = null;
	
	public AbstractMacro(){
		// Runs after this class's field initializers but before any subclass field initializers.
		// An override can rely on attributes already existing, but not on its own fields.
		initCompAttrConstraints();
	}
	
	/**
	 * 初始化对应的组件属性类型
	 */
	protected abstract void initCompAttrConstraints();
	
	protected List<ComponentAttribute> attributes = new ArrayList<ComponentAttribute>();
	
	/**
	 * 将json格式的过滤条件文字转换成QueryFilter对象
	 */
	private List<QueryFilter> createQueryFilter(String filter){
		List<QueryFilter> filters = new ArrayList<QueryFilter>();
		// Null input or the literal text "null" gives an empty list. On malformed JSON, filters
		// parsed before the failure are still returned.
		if(filter!=null&&!filter.equals("null")){
			JSONArray jsonObjArray;
			try {
				jsonObjArray = new JSONArray(filter);
				for(int i=0;i<jsonObjArray.length();i++){
					String expression = jsonObjArray.getJSONObject(i).getString("expression");
					// A bare column name such as status becomes row["status"]; expressions that
					// already start with row[ are kept as they are.
					if(!expression.startsWith("row[")){
						expression = "row[\""+expression+"\"]";
					}
					String operator = jsonObjArray.getJSONObject(i).getString("operation");
					String value = jsonObjArray.getJSONObject(i).getString("value");
					filters.add(new QueryFilter(expression,operator,value));
					if (logger.isDebugEnabled()) {
						logger.debug("解析过滤条件："+expression+" "+operator+" "+value);
					}
				}
			} catch (JSONException e) {
				logger.warn("解析过滤条件出现异常。该过滤条件为："+filter);
				if (logger.isDebugEnabled()) {
					logger.debug("", e);
				}
			}
			return filters;
		}
		else{
			return filters;
		}
	}
	
	/**
	 * 提取字符串中所有${...}形式的变量名
	 */
	private List<String> getVars(String str){
		// Example: "a${x}b${y}" gives [x, y]. An unclosed "${z" is dropped, and a $ not followed
		// by { is ignored.
		List<String> vars = new ArrayList<String>();
		boolean findOne = false;
		String var = "";
		for(int i=0;i<str.length();i++){
			if(findOne&&str.charAt(i)=='}'){
				vars.add(var);
				findOne = false;
				var = "";
			}
			else if(findOne){
				var+=str.charAt(i);
			}
			else if(!findOne&&str.charAt(i)=='$'&&i+1<str.length()&&str.charAt(i+1)=='{'){
				findOne = true;
				// Skips the '{' so it does not become part of the name.
				i++;
			}
		}
		return vars;
	}
	
	/**
	 * Uses toString() and trim(), so whitespace-only values count as blank.
	 */
	protected boolean isNullOrBlank(Object str){
		return str==null||str.toString().trim().equals("");
	}
	
	/**
	 * 创建ModelItemData中的过滤条件
	 * @param data
	 */
	protected List<QueryFilter> createQueryFilter(ModelItemData data){
		List<QueryFilter> filters = new ArrayList<QueryFilter>();
		
		//创建属性切片条件
		for(ModelItemPivotEntry mie : data.pivotValues()){
			Object temp = DataEntityHelper.getMeasureFormDataEnitty(mie.getValue());
			String measure = temp==null?"":temp.toString();
			// Only slices with a non-empty measure become equality filters on their dimension
			// column.
			if(!"".equals(measure)){
				String dataSet = DataEntityHelper.getDataSetFormDataEnitty(mie.getValue());
				String dimension = DataEntityHelper.getDimensionFormDataEnitty(mie.getValue());
				if(dataSetId!=null&&!dataSetId.equals(dataSet)){
					if (logger.isDebugEnabled()) {
						logger.debug("切片参数[code:"+mie.getCode()+",dataSet:"+dataSet+"]不同于默认数据集:"+dataSetId+"。");
					}
					continue;
				}
				filters.add(new QueryFilter("row[\""+dimension+"\"]", CoreDBConstant.COREDB_OPERATION_EQUEAL, measure));
				if (logger.isDebugEnabled()) {
					logger.debug("创建切片过滤条件："+"row[\""+dimension+"\"]"+" "+CoreDBConstant.COREDB_OPERATION_EQUEAL+" "+measure);
				}
			}
		}
		
		//创建过滤条件参数
		Map<String,String> params = new HashMap<String, String>();
		for(ModelItemParameterEntry mipe : data.parameterValues()){
			// Uses the init value when the current value is null or empty.
			params.put(mipe.getCode(), mipe.getValue()!=null&&!mipe.getValue().equals("")?mipe.getValue():mipe.getInitValue());
		}
		for(ModelItemArgumentEntry miae : data.argumentValues()){
			Object value = getArgumenValue(miae.getValue());
			if(value!=null){
				// Added after the parameters, so an argument with the same code overrides a
				// parameter. It is added only when at least one variable was resolved.
				params.put(miae.getCode(), value.toString());
			}
		}
		
		//创建过滤条件
		for(ModelItemFilterEntry mie : data.filterValues()){
			if(dataSetId!=null&&!dataSetId.equals(mie.getDataset())){
				if (logger.isDebugEnabled()) {
					logger.debug("过滤条件[code:"+mie.getCode()+",dataSet:"+mie.getDataset()+"]不同于默认数据集:"+dataSetId+"。");
				}
				continue;
			}
			String value = mie.getValue();
			List<String> vars = getVars(value);
			for(String var : vars){
				// Pattern.quote matches the placeholder literally, and Matcher.quoteReplacement
				// keeps any $ or \ in the value literal. Example: value "${start}" becomes "10"
				// when start is 10. When start is missing it becomes "", and no filter is added.
				if(params.get(var)==null||params.get(var).trim().equals("")){
					value = value.replaceAll(Pattern.quote("${"+var+"}"), "");
				}
				else{
					value = value.replaceAll(Pattern.quote("${"+var+"}"), Matcher.quoteReplacement(params.get(var)));
				}
			}
			if(value!=null&&!value.trim().equals("")){
				filters.add(new QueryFilter("row[\""+mie.getCode()+"\"]", mie.getOperation(), value));
				if (logger.isDebugEnabled()) {
					logger.debug("创建过滤条件为：row[\""+mie.getCode()+"\"]"+" "+mie.getOperation()+" "+value);
				}
			}
		}
		
		return filters;
	}
	
	/**
	 * 用变量值替换表达式中的变量，未发生替换时返回null
	 */
	private Object getArgumenValue(String expr){
		// Returns null when nothing was substituted. Example: "${host}" with host set to web1
		// returns "web1"; with host unknown it returns null.
		String result = new String(expr);
		List<String> vars = getVars(result);
		for(String var : vars){
			Object varObj = VariableManager.getInstance().getValue(var);
			if(varObj!=null){
				// Escapes + and - in the name so they match literally in the regex built below.
				var = var.replaceAll("\\+", "\\\\+").replaceAll("\\-", "\\\\-");
				if (logger.isDebugEnabled()) {
					logger.debug("解析变量参数["+expr+"]值为："+varObj);
				}
				result = result.replaceAll("\\$\\{"+var+"\\}", Matcher.quoteReplacement(varObj.toString()));
			}
		}
		return result.equals(expr)?null:result;
	}
	
	/**
	 * 将数据项列表转换成过滤条件
	 * @param dataEntrys
	 */
	protected List<QueryFilter> createQueryFilter(List<DataEntity> dataEntrys){
		List<QueryFilter> filters = new ArrayList<QueryFilter>();
		for(DataEntity dataEntry : dataEntrys){
			Object temp = DataEntityHelper.getMeasureFormDataEnitty(dataEntry);
			String dimension = DataEntityHelper.getDimensionFormDataEnitty(dataEntry);
			String measure = temp==null?"":temp.toString();
			String filter = DataEntityHelper.getFilterFormDataEnitty(dataEntry);
			// Each entry with both a non-blank dimension and measure gives row["dimension"] equal
			// to the measure. Its JSON filter text, if any, adds further filters.
			if(!isNullOrBlank(dimension)&&!isNullOrBlank(measure)){
				if (logger.isDebugEnabled()) {
					logger.debug("创建过滤条件为：row[\""+dimension+"\"]" +" "+ CoreDBConstant.COREDB_OPERATION_EQUEAL+" "+ measure);
				}
				filters.add(new QueryFilter("row[\""+dimension+"\"]", CoreDBConstant.COREDB_OPERATION_EQUEAL, measure));
			}
			if(!isNullOrBlank(filter)&&!filter.equals("null")){
				if (logger.isDebugEnabled()) {
					logger.debug("创建过滤条件为："+filter);
				}
				filters.addAll(createQueryFilter(filter));
			}
		}
		return filters;
	}
	
	/**
	 * 由具体的Macro实现过滤条件
	 */
	protected List<QueryFilter> initQueryFilter(){
		// searchDataSet treats null as an empty list. A non-null result is appended to, so it must
		// be modifiable.
		return null;
	}
	
	/**
	 * 检查过滤条件列表，删除不合法的过滤条件
	 * @param filters
	 */
	protected void checkQueryFilter(List<QueryFilter> filters){
		
	}
	
	protected List<DataEntity> getDataEntrys(ModelItemData data,ComponentAttribute attribute){
		List<ComponentAttribute> attributes = new ArrayList<ComponentAttribute>();
		// A null attribute gives an empty list, which the overload below treats as "all entries".
		if(attribute!=null){
			attributes.add(attribute);
		}
		return getDataEntrys(data, attributes);
	}
	
	/**
	 * 从ModelItemData里面获取配置指定属性类型为attributes的数据项列表
	 * 若attributes为空，则获取ModelItemData所有的数据项列表
	 * @param data
	 * @param attributes
	 */
	protected List<DataEntity> getDataEntrys(ModelItemData data,List<ComponentAttribute> attributes){
		List<DataEntity> dataEntrys = new ArrayList<DataEntity>();
		for (ModelItemDataEntry modelItemDataEntry : data.baseValues()) {
			// A null or empty attribute list takes the data entities of every base value.
			if(attributes==null||attributes.size()==0){
				if (modelItemDataEntry != null
						&& modelItemDataEntry.getModelDataEntity() != null) {
					ModelDataEntity modelDataEntity = modelItemDataEntry
							.getModelDataEntity();
					dataEntrys.addAll(modelDataEntity.getAllDataEntity());
				}
			}
			else{
				for(ComponentAttribute cac : attributes){
					if(cac.getCode().equals(modelItemDataEntry.getCode())){
						if (modelItemDataEntry != null
								&& modelItemDataEntry.getModelDataEntity() != null) {
							ModelDataEntity modelDataEntity = modelItemDataEntry
									.getModelDataEntity();
							dataEntrys.addAll(modelDataEntity.getAllDataEntity());
						}
						// The break stops duplicate attribute codes from adding the same entry
						// twice.
						break;
					}
				}
			}
		}
		return dataEntrys;
	}

	/**
	 * Unlike isNullOrBlank, a whitespace-only string is not treated as blank here.
	 */
	private boolean nullOrBlank(String str) {
		return str == null || "".equals(str);
	}
	
	/**
	 * 从ModelItemData里面获取默认的数据集ID
	 * 若存在多个数据集，则判断为不合法，并取出第一个为默认的数据集id
	 * @param data
	 */
	protected String getDefaultDataSet(ModelItemData data){
		// Uses this macro's own attributes field, not a list passed by the caller.
		List<DataEntity> dataEntrys = getDataEntrys(data, attributes);
		boolean sameSet = true;
		DataEntity preDataEntry = null;
		String dataSetId = "";
		for(DataEntity dataEntry : dataEntrys){
			String dataSet = DataEntityHelper.getDataSetFormDataEnitty(dataEntry);
			String dataSet2 = DataEntityHelper.getDataSetFormDataEnitty(preDataEntry);
			// Example: entries with data sets A, A, B stop at B; the method returns A and logs the
			// mix. No entries return "".
			if(preDataEntry!=null&&dataSet!=null&&!dataSet.equals(dataSet2)){
				sameSet = false;
				break;
			}
			preDataEntry  = dataEntry;
			dataSetId = dataSet;
		}
		if(!sameSet){
			logger.info("对象AbstractMacro的API：searchDataSet查询的数据必须为同一数据集！本次查询数据含有多个数据集，系统将自动从数据集："+dataSetId+"中查询。");
		}
		return dataSetId;
	}
	
	/**
	 * 搜索所有与数据集和维度无关的值（即表达式，常数等）的列表
	 * @param data
	 */
	protected List<Object> searchMeasure(ModelItemData data,List<ComponentAttribute> attributes){
		List<DataEntity> dataEntrys = getDataEntrys(data, attributes);
		List<Object> objs = new ArrayList<Object>();
		for(DataEntity dataEntry : dataEntrys){
			String dataSet = DataEntityHelper.getDataSetFormDataEnitty(dataEntry);
			String dimension = DataEntityHelper.getDimensionFormDataEnitty(dataEntry);
			Object temp =  DataEntityHelper.getMeasureFormDataEnitty(dataEntry);
			String measure = temp==null?"":temp.toString();
			String dataSource = DataEntityHelper.getDataSourceFormDataEnitty(dataEntry);
			// Keeps only entries with no data set, data source or dimension; a null measure
			// becomes "".
			if (nullOrBlank(dataSet) && nullOrBlank(dataSource) && nullOrBlank(dimension)) {
				objs.add(measure);
			}
		}
		return objs;
	}
	
	/**
	 * 根据ModelItemData中的数据项和过滤条件搜索默认数据集，返回数据集结果
	 * @param data
	 * @param attributes
	 */
	protected ResultSetIterator searchDataSet(ModelItemData  data,List<ComponentAttribute> attributes){
		List<DataEntity> dataEntrys = getDataEntrys(data, attributes);
		// Must be set before createQueryFilter(data) below, which uses dataSetId to skip slices
		// and filters from other data sets.
		dataSetId = getDefaultDataSet(data);
		List<QueryFilter> filters = initQueryFilter();
		if(filters==null){
			filters = new ArrayList<QueryFilter>();
		}
		filters.addAll(createQueryFilter(dataEntrys));
		filters.addAll(createQueryFilter(data));
		checkQueryFilter(filters);
		// A blank data set id skips the query and returns an iterator over an empty ListResultSet,
		// so callers always get an iterator.
		if(isNullOrBlank(dataSetId)){
			logger.warn("查询数据集为空,请检查配置数据集的数据。");
			QueryResult result = new QueryResult();
			IResultSet resultSet = new ListResultSet(new ArrayList<Object[]>());
			result.setOdaResultSet(resultSet);
			return result.getResultIterator();
		}
		return DataSourceQuery.getInstance().getResultSet(dataSetId, filters);
	}
	
	@Override
	public boolean isSupportForData(ModelItemData data){
		// Supported when the component facade finds this macro's attributes in data.
		return ComponentManager.getComponentFacade().isExistComponentAttribute(data,attributes);
	}
	
	@Override
	public boolean isSupportForComponent(Component component) {
		return true;
	}
	
	@Override
	public List<ComponentAttribute> getComponentAttributes() {
		return attributes;
	}
}
