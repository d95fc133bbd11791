/*
 * Turns a chart model item into a chart XML string. exec first calls resolvePropExprAndDisplayMap
 * to read the item's CHART entry into three string maps: row expressions, display names and
 * calculation modes. It then fetches one ResultSetIterator through the inherited searchDataSet and
 * hands it, with those maps, to the renderer chosen by the item's graph type. Most renderers read
 * every row and group the values as comma-joined strings, keyed by category, series or both. They
 * aggregate each group with culateMeasure and build the XML with dom4j. Lists of several
 * expressions, names or modes are joined with "@", so entries at the same position across the
 * three maps belong together.
 */
package com.callaria.live.expression.macro.impl;

import com.callaria.live.component.entity.ComponentAttribute;
import com.callaria.live.data.enginer.ResultSetIterator;
import com.callaria.live.datasource.DataEntityHelper;
import com.callaria.live.datasource.entity.DataEntity;
import com.callaria.live.expression.macro.AbstractMacro;
import com.callaria.live.expression.macro.MacroConstant;
import com.callaria.live.graph.entity.ModelDataEntity;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemDataEntry;

import edu.emory.mathcs.backport.java.util.Collections;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * 图表渲染宏.
 * <p>
 * 利用FusionChart实现图表渲染。对应的宏为FusionChart
 */
public class FusionChartMacro extends AbstractMacro {
	/**
	 * Identifier returned by getId; the dispatch in exec does not read it.
	 */
	public static final String MARCO_ID = "FusionChart";
	/**
	 * Prefix of every drill-through link attribute. A link is this prefix followed by "name,value"
	 * pairs separated by ";", for example "S-region,East;product,Tea".
	 */
	private static final String link_per = "S-";

	/**
	 * Adds CHART to the inherited attribute list. modelDataEntitySize walks that list, so CHART's
	 * internal entities count toward the chart-shape decision in exec.
	 */
	@Override
	protected void initCompAttrConstraints() {
		this.attributes.add(MacroConstant.CHART);
	}

	public String getId() {
		return MARCO_ID;
	}

	public String getDesc() {
		return "图表渲染预警。";
	}

	/**
	 * Joins the items with the separator and leaves none after the last item: ["a","b"] with "@"
	 * gives "a@b", and an empty list gives "".
	 */
	@SuppressWarnings("unchecked")
	private String contactListString(List strs, String contactChar) {
		// A null list or separator returns "", so callers always get a string back.
		if (strs == null || contactChar == null)
			return "";
		// Each item is appended through its string form, so a null item shows up as the text
		// "null".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < strs.size(); i++) {
			sb.append(strs.get(i));
			if (i < strs.size() - 1)
				sb.append(contactChar);
		}
		return sb.toString();
	}

	/**
	 * 解析图表各数据项的表达式、显示名和计算方式
	 */
	private Map<String,Map<String,String>> resolvePropExprAndDisplayMap(ModelItemData data) {
		// The result always has the keys "propExpr", "display" and "calculate". When the item has
		// no CHART entry or that entry has no model data, all three inner maps stay empty.
		Map<String,Map<String, String>> map = new HashMap<String,Map<String,String>>();
		Map<String, String> propExprMap = new HashMap<String, String>();
		Map<String, String> displayMap = new HashMap<String, String>();
		Map<String, String> calculateMap = new HashMap<String, String>();
		ComponentAttribute cac = MacroConstant.CHART;
		// The data entry is looked up by the CHART attribute's code, the same code
		// modelDataEntitySize uses.
		ModelItemDataEntry modelItemDataEntry = data.getBaseDataEntry(cac
				.getCode());
		// Without a model data entity nothing is resolved, so exec later sees no "dataMeasure"
		// calculation and falls back to "average".
		if (modelItemDataEntry != null
				&& modelItemDataEntry.getModelDataEntity() != null) {
			ModelDataEntity modelDataEntity = modelItemDataEntry
					.getModelDataEntity();
			// One scratch list is reused for category, series and measure, and is cleared between
			// them so entries from one section do not leak into the next.
			List<String> temps = new ArrayList<String>();
			for (DataEntity dataEntity : modelDataEntity
					.getDataEntitys("chart_category")) {
				// Blank or null dimensions are skipped here, but getNames is not filtered the same
				// way, so the expression list can be shorter than the display list.
				String dimension = DataEntityHelper.getDimensionFormDataEnitty(dataEntity);
				if (!isNullOrBlank(dimension)) {
					// Wraps the dimension as row["dim"], the form passed to
					// ResultSetIterator.getValue; getRowName strips this wrapper again to build
					// link names.
					temps.add("row[\"" + dimension + "\"]");
				}
			}
			// Several category dimensions are joined with "@", for example region and year give
			// row["region"]@row["year"].
			propExprMap.put("dataCategory", contactListString(temps, "@"));
			// Display names for categories come straight from the model, in model order, joined
			// with "@".
			displayMap.put("dataCategory", contactListString(modelDataEntity
					.getNames("chart_category"), "@"));
			// Clears the list so the series loop starts empty.
			temps.clear();
			for (DataEntity dataEntity : modelDataEntity
					.getDataEntitys("chart_series")) {
				String dimension = DataEntityHelper.getDimensionFormDataEnitty(dataEntity);
				if (!isNullOrBlank(dimension)) {
					temps.add("row[\"" + dimension + "\"]");
				}
			}
			propExprMap.put("dataSeries", contactListString(temps, "@"));
			displayMap.put("dataSeries", contactListString(modelDataEntity.getNames("chart_series"), "@"));
			temps.clear();
			// Explicit measure expressions win: if any non-empty one exists, only those are used,
			// and the dimension-based measure list is built only when none exists.
			boolean hasExpression = false;
			for(String expression : modelDataEntity.getExpressions("chart_measure")){
				// Null and empty expressions are skipped and do not set hasExpression.
				if (expression!=null&&!"".equals(expression)) {
					temps.add(expression);
					hasExpression=true;
				}
			}
			// Fallback: each measure data entity contributes row["dim"] in the same way categories
			// and series do.
			if (!hasExpression) {
				for (DataEntity dataEntity : modelDataEntity.getDataEntitys("chart_measure")) {
					String dimension = DataEntityHelper.getDimensionFormDataEnitty(dataEntity);
					if (!isNullOrBlank(dimension)) {
						temps.add("row[\"" + dimension + "\"]");
					}
				}
			}
			// The measure entry may hold several expressions, for example
			// row["sales"]@row["cost"]. The multi-series renderers split it on "@" and pair each
			// part with the display name at the same position.
			propExprMap.put("dataMeasure", contactListString(temps, "@"));
			displayMap.put("dataMeasure", contactListString(modelDataEntity
 .getNames("chart_measure"), "@"));
			// 各数据项的计算方式
			calculateMap.put("dataCategory", contactListString(modelDataEntity
					.getCalculates("chart_category"), "@"));
			// Calculation lists are stored for all three roles, but exec reads only the
			// "dataMeasure" one.
			calculateMap.put("dataSeries", contactListString(modelDataEntity
					.getCalculates("chart_series"), "@"));

			calculateMap.put("dataMeasure", contactListString(modelDataEntity
					.getCalculates("chart_measure"), "@"));
			// 按数字编码排序生成表头，并登记其他数据项
			String header = "\"";
			// Only internal entities whose code is all digits go into the header. They are ordered
			// by the numeric value of the code, not by map order.
			List<Integer> headerIndex = new ArrayList<Integer>();
			Map<Integer, String> headerMap = new HashMap<Integer, String>();
			for (String code : modelDataEntity.getModelDataInternalEntitys()
					.keySet()) {
				List<DataEntity> des = modelDataEntity.getDataEntitys(code);
				// The dimension comes from the first data entity of the code. Later entities of
				// the same code do not affect the header or the maps.
				String dimension = des.size() == 0 ? null : DataEntityHelper.getDimensionFormDataEnitty(des.get(0));
				// When there is no entity or no dimension, the code itself is used. For example,
				// code "3" with no entity puts "3" into the header.
				dimension = dimension == null ? code : dimension;
				// The pattern also matches the empty string, in which case parseInt throws
				// NumberFormatException. A digit string larger than the int range throws the same
				// exception. Example: codes "2"→b, "0"→a, "1"→c give the indexes 2,0,1.
				if (isNumeric1(code)) {
					headerIndex.add(Integer.parseInt(code));
					headerMap.put(Integer.parseInt(code), dimension);
				}
				// Codes without data entities still add to the header above, but get no row
				// expression or display name registered.
				if (des.size() == 0 || dimension == null)
					continue;
				// Each dimension is registered under its own name, so renderFlatTable can look up
				// a header entry directly. A later code with the same dimension overwrites the
				// earlier one.
				propExprMap.put(dimension, "row[\"" + dimension + "\"]");
				displayMap.put(dimension, contactListString(modelDataEntity
						.getNames(code), "@"));
			}
			// Sorts the numeric codes in ascending order. Continuing the example, 2,0,1 becomes
			// 0,1,2, and the header gets a,c,b.
			Collections.sort(headerIndex);
			for (int i : headerIndex) {
				header += headerMap.get(i) + ",";
			}
			// Removes the trailing comma. With no numeric codes the header is just the two quotes,
			// "\"\"".
			header = header.replaceFirst(",$", "");
			header += "\"";
			// The header is stored wrapped in double quotes; renderFlatTable strips them before
			// splitting on commas.
			propExprMap.put("header", header);
		}
		// The three maps are placed under fixed keys that exec reads back by name.
		map.put("propExpr", propExprMap);
		map.put("display", displayMap);
		map.put("calculate", calculateMap);
		return map;
	}

	/**
	 * True only for strings made entirely of ASCII digits, and also for the empty string; a null
	 * argument throws from matcher.
	 */
	private boolean isNumeric1(String str) {
		// The pattern is compiled again on every call.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/********************************************************************************************
	 * 标签组件渲染
	 *******************************************************************************************/
	private String renderLabelComponent(ResultSetIterator resultSet,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		// Builds a single value element. Its number is an aggregate of a dimension column,
		// optionally passed through the measure expression run as JavaScript. The gauge-style
		// chart attributes are fixed constants.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("chart");
		chartElement.addAttribute("lowerLimitDisplay", "Bad");
		chartElement.addAttribute("upperLimitDisplay", "Good");
		chartElement.addAttribute("gaugeEndAngle", "0");
		chartElement.addAttribute("gaugeStartAngle", "180");
		chartElement.addAttribute("palette", "1");
		chartElement.addAttribute("tickValueDistance", "20");

		String express = "";
		String expkey = "";
		// Picks the first map key that is not one of the four reserved keys, which is a registered
		// dimension name. propMap is a HashMap here, so with several dimensions the choice follows
		// hash order.
		for (String key : propMap.keySet()) {
			if (!"dataCategory".equals(key) && !"dataSeries".equals(key)
					&& !"dataMeasure".equals(key) && !"header".equals(key)) {
				expkey = key;
				express = propMap.get(key);
				break;
			}
		}

		// 度量
		Element valElement = chartElement.addElement("value");
		// An empty measure expression gives an empty value attribute and no row reading.
		String measuerExpr = propMap.get("dataMeasure");
		if ("".equals(measuerExpr))
			valElement.addAttribute("value", "");
		else if (express != null && !express.equals("")) {
			try {
				String measureStr = "";
				// Reads the chosen dimension's column, not the measure expression, and comma-joins
				// every row: rows 3 and 5 give ",3,5".
				while (resultSet.next()) {
					Object meausure = resultSet.getValue(express);
					measureStr += "," + meausure.toString();
				}
				// Drops the leading comma, so ",3,5" becomes "3,5". With no rows the string stays
				// "".
				if (!measureStr.equals(""))
					measureStr = measureStr.substring(1, measureStr.length());
				// Numeric data is aggregated into a Double. Non-numeric data returns its distinct
				// values comma-joined.
				Object val = culatelabelMeasure(measureStr,calculate);
				// When the measure differs from the plain dimension reference, it is run as a
				// script with the dimension name bound to the aggregate. Example: express
				// row["amt"], key amt, measure row["amt"]*100, aggregate 4.0 gives script
				// "amt*100", which evaluates to "400".
				if (!express.equals(measuerExpr)) {
					// Context.enter binds a Rhino context to the current thread. The finally
					// block's Context.exit pairs with it even when evaluation throws.
					Context ct = Context.enter();
					try {
						Scriptable scope = ct.initStandardObjects();
						scope.put(expkey, scope, val);
						// Textual replacement: every occurrence of the row expression inside the
						// measure becomes the bare variable name bound in the scope above.
						measuerExpr = measuerExpr.replace(express, expkey);
						Object result = ct.evaluateString(scope, measuerExpr, "",
								1, null);
						// A script that yields undefined produces an empty value instead of the
						// text "undefined".
						if (result instanceof Undefined)
							val = "";
						else
							val = Context.toString(result);
					} finally {
						Context.exit();
					}
				}
				// A Double aggregate prints in Java form, so 4 appears as "4.0", not "4.00" as
				// culateMeasure would format it.
				valElement.addAttribute("value", val.toString());
			} catch (OdaException odaEx) {
				// Data access errors are rethrown unchecked here. Most other renderers instead
				// stop reading and return what they built.
				throw new RuntimeException(odaEx);
			}
		}

		// Serializes the root element only, so the returned string carries no XML declaration.
		return chartElement.asXML();
	}

	/**
	 * Decides whether the joined values are numeric by parsing only the first one. Example: "3,5"
	 * with "average" goes through culateMeasure to "4.00" and is returned as the Double 4.0.
	 */
	private Object culatelabelMeasure(String measureStr, String calculate) {
		if (measureStr == null)
			return "null";
		// "".split(",") yields one empty element, whose parse below fails, so empty input returns
		// "" through getSingleString.
		String[] measureArray = measureStr.split(",");
		if (measureArray == null) {
			return "null";
		}else if(measureArray.length == 0){
			return "null";
		}
		// Only element 0 is tested. If it parses, the whole string goes to culateMeasure even when
		// later elements are text.
		try {
			Double.parseDouble(measureArray[0]);
		} catch (NumberFormatException nfe) {
			return getSingleString(measureArray);
		}
		
		// culateMeasure returns its input unchanged when the values cannot be aggregated. The
		// parse below then fails and that raw string is returned.
		String culated = culateMeasure(measureStr, calculate);
		try {
			// A numeric result is returned as a Double, not a String, which changes how
			// renderLabelComponent prints it.
			return Double.parseDouble(culated);
		} catch (NumberFormatException nfe) {
			return culated;
		}
	}
	
    /** 
     * @return 去重后以逗号连接的数据集 
     */ 
    public String getSingleString(String[] arr) { 
        // Keeps the first occurrence of each value in input order: ["a","b","a"] gives "a,b". The
        // array passed in is changed, because later duplicates are set to null.
        StringBuffer sb = new StringBuffer(); 
        String temp = null; 
        // Null slots, whether passed in or created by earlier passes, are skipped, so each value
        // is appended once.
        for(int i =0; i < arr.length; i++) { 
            if(arr[i] == null) 
                continue; 
            temp = arr[i]; 
            sb.append(temp + ","); 
            // Quadratic scan: each kept value nulls every later equal entry.
            for(int j = i + 1; j < arr.length; j++) { 
                if(temp.equals(arr[j])) 
                    arr[j] = null; 
            } 
        } 
        // Removes the trailing comma. An empty array, or one of nulls only, returns "".
        if (sb.lastIndexOf(",") != -1){
        	return sb.toString().substring(0, sb.length()-1); 
        }else{
        	return sb.toString();
        }
        
    } 

	/**
	 * Returns the placeholder chart when data is null, or when the fallback branch finds fewer
	 * than two data items. The query runs once, and only the chosen renderer reads the iterator.
	 */
	@SuppressWarnings("unchecked")
	public Object exec(ModelItemData data, String[] args) {
		// Placeholder returned unchanged when no renderer replaces it.
		String retString = "<chart caption='名称标题' xAxisName='类别' yAxisName='值'></chart>";
		if (data == null)
			return retString;
		String chartType = data.getGraphType();
		Map<String,Map<String, String>> pdmap = this.resolvePropExprAndDisplayMap(data);
		Map<String, String> propExprMap = pdmap.get("propExpr");
		Map<String, String> displayMap = pdmap.get("display");
		// Falls back to "average" only when no measure calculation was stored. A CHART entry with
		// no calculations stores "", and culateMeasure then returns values unchanged.
		String calculate = pdmap.get("calculate").get("dataMeasure") == null ? "average" : pdmap.get("calculate").get("dataMeasure");

		// One iterator per call; every renderer advances it to the end, so it cannot be read twice
		// within one exec.
		ResultSetIterator queryResult = this.searchDataSet(data, null);
		// Type names are compared exactly and case-sensitively; the first match wins.
		if (chartType.equals("LabelComponent")) {
			// 标签组件渲染
			retString = renderLabelComponent(queryResult, propExprMap,
					displayMap, calculate);
		} else if (chartType.equals("AngularGauge")) {
			retString = renderAngularGauge(queryResult, propExprMap, displayMap,
					calculate);
		} else if (chartType.equals("FlatTable")) {
			retString = renderFlatTable(queryResult, propExprMap, displayMap,
					calculate);
		} else if (chartType.equals("MSCombi2D")) {
			retString = renderMSCombi2D(queryResult, propExprMap, displayMap,
					calculate);
		} else if (chartType.equals("MSCombi3D")) {
			retString = renderMSCombi3D(queryResult, propExprMap, displayMap,
					calculate);
		} else if (chartType.equals("MSColumnLine3D")) {
			retString = renderMSColumnLine3D(queryResult, propExprMap,
					displayMap, calculate);
		} else if (chartType.equals("MSCombiDY2D")) {
			retString = renderMSCombiDY2D(queryResult, propExprMap, displayMap,
					calculate);
		} else if (chartType.equals("MSColumn3DLineDY")) {
			retString = renderMSColumn3DLineDY(queryResult, propExprMap,
					displayMap, calculate);
		} else if (chartType.equals("StackedColumn3DLineDY")) {
			retString = renderStackedColumn3DLineDY(queryResult, propExprMap,
					displayMap, calculate);
		} else if (chartType.equals("ScrollCombi2D")) {
			retString = renderScrollCombi2D(queryResult, propExprMap,
					displayMap, calculate);
		} else if (chartType.equals("ScrollCombiDY2D")) {
			retString = renderScrollCombiDY2D(queryResult, propExprMap,
					displayMap, calculate);
		} else if (chartType.equals("SparkColumn")
				|| chartType.equals("SparkLine")) {
			retString = renderSparkLineOrColumn(queryResult, propExprMap,
					displayMap, calculate);
		} else if (chartType.equals("SparkWinLoss")) {
			retString = renderSparkWinLoss(queryResult, propExprMap, displayMap,
					calculate);
		} else if (chartType.equals("Bulb")) {
			retString = renderBulb(queryResult, propExprMap, displayMap,
					calculate);
		} else if (chartType.equals("HLED")
				|| chartType.equals("VLED")) {
			retString = renderHLEDorVLED(queryResult, propExprMap, displayMap,
					calculate);
		} else if (chartType.equals("HLinearGauge")) {
			retString = renderHLinearGauge(queryResult, propExprMap,
					displayMap, calculate);
		} else if (chartType.equals("Thermometer")
				|| chartType.equals("Cylinder")) {
			retString = renderThermometerorCylinder(queryResult, propExprMap,
					displayMap, calculate);
		} else if (chartType.equals("HBullet")
				|| chartType.equals("VBullet")) {
			retString = renderVBulletorHBullet(queryResult, propExprMap,
					displayMap, calculate);
		} else if (chartType.equals("Table")) {
			retString = renderTable(queryResult, propExprMap, displayMap,
					calculate);
		} else if (chartType.equals("Scatter")) {
			retString = renderScatter(queryResult, propExprMap, displayMap,
					calculate);
		} else if (chartType.equals("Bubble")) {
			retString = renderBubble(queryResult, propExprMap, displayMap,
					calculate);
		} else if (chartType.equals("Gantt")) {
			retString = renderGatt(queryResult, propExprMap, displayMap,
					calculate);
		} else {
			// Any other type is chosen by how many internal entities the CHART entry has: three or
			// more use the multi-series renderer, exactly two use the single-series one, and fewer
			// keep the placeholder.
			if (this.modelDataEntitySize(data) >= 3) {
				// 三类及以上的数据项：多系列图
				retString = renderThreeChart(queryResult, propExprMap,
						displayMap, calculate);
			} else if (this.modelDataEntitySize(data) == 2) {
				// 两类数据项：单系列图
				retString = renderTwoChart(queryResult, propExprMap, displayMap,
						calculate);
			}
		}
		// The regex "\\\\" matches one backslash. Every backslash in the XML, data values
		// included, becomes "/".
		return retString.replaceAll("\\\\", "/");
	}

	/**
	 * Adds up the number of internal entities under each registered attribute's data entry.
	 * Attributes with no entry or no model data add zero.
	 */
	private int modelDataEntitySize(ModelItemData data) {
		int num = 0;
		for (ComponentAttribute cac : this.attributes) {
			ModelItemDataEntry modelItemDataEntry = data.getBaseDataEntry(cac
					.getCode());
			if (modelItemDataEntry != null
					&& modelItemDataEntry.getModelDataEntity() != null) {
				ModelDataEntity modelDataEntity = modelItemDataEntry
						.getModelDataEntity();
				// Counts map entries (codes), not the data entities within each code.
				num += modelDataEntity.getModelDataInternalEntitys().size();
			}
		}
		return num;
	}

	private String getRowName(String rowExp) {
		// The bracket class [\"|\'] also matches a literal '|' after row[.
		if (rowExp != null)
			return rowExp.replaceAll("row\\[[\"|\']", "").replaceAll("\"\\]",
					"");
		return "";
	}

	/********************************************************************************************
	 * FlatTable
	 *******************************************************************************************/
	private String renderFlatTable(ResultSetIterator resultSet,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		// One category column per header entry, labelled with its display name. Each result row
		// becomes a dataset named by its zero-based row index, with one set per column.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("chart");

		// The label set drops repeated display names, while the expression list keeps one entry
		// per header name.
		Set<String> allCategory = new LinkedHashSet<String>();
		List<String> allCategoryExp = new LinkedList<String>();

		// The header comes from resolvePropExprAndDisplayMap, for example "\"a,c\"".
		String header = (String) propMap.get("header");
		// Removes the wrapping quotes: "\"a,c\"" becomes a,c, which is then split into a and c.
		if (header.startsWith("\"") && header.endsWith("\"")) {
			header = header.substring(1, header.length() - 1);
		}

		// An empty header splits into one empty name, which gives one column.
		String[] allHeader = header.split(",");
		for (String oneHeader : allHeader) {
			if (oneHeader.startsWith("\"") && oneHeader.endsWith("\"")) {
				oneHeader = oneHeader.substring(1, oneHeader.length() - 1);
			}
			// Looks up the row expression registered under the dimension name; header entries that
			// were never registered give null here.
			String exp = propMap.get(oneHeader);
			allCategory.add(displayMap.get(oneHeader));
			allCategoryExp.add(exp);
		}

		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement
					.addElement("category");
			oneCategoryElement.addAttribute("label", category);
		}

		try {
			int count = 0;
			// Rows are numbered from 0, so the first dataset is "0".
			while (resultSet.next()) {
				Element oneseriesElement = chartElement.addElement("dataset");
				oneseriesElement.addAttribute("seriesName", String
						.valueOf(count));
				for (String exp : allCategoryExp) {
					Object measure = resultSet.getValue(exp);
					Element setElement = oneseriesElement.addElement("set");
					// Values are the raw cell text; no calculation is applied, and the link is
					// always empty.
					setElement.addAttribute("value", measure.toString());
					setElement.addAttribute("link", "");
				}
				// An OdaException from reading ends the loop silently, and the datasets built so
				// far are returned.
				count++;
			}
		} catch (OdaException odaEx) {
		}

		return chartElement.asXML();
	}

	/********************************************************************************************
	 * 多系列滚动双纵坐标柱形折线组合图
	 *******************************************************************************************/
	@SuppressWarnings("unchecked")
	private String renderScrollCombiDY2D(ResultSetIterator resultSet,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		// Groups rows by category and series. The last series is put on the secondary Y axis when
		// there are two or more.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("chart");
		String categoryExp = propMap.get("dataCategory");
		String seriesExp = propMap.get("dataSeries");
		String measureExp = propMap.get("dataMeasure");
		String categoryName = getRowName(categoryExp);
		String seriesName = getRowName(seriesExp);
		Set<String> allCategory = new LinkedHashSet<String>();
		Set<String> allSeries = new LinkedHashSet<String>();
		// Keys are category*series, and each value is the comma-joined raw measures in row order.
		// Rows (A,X,1),(A,X,3),(B,X,2) give A*X→"1,3" and B*X→"2".
		Map<String, String> allMeasure = new HashMap<String, String>();
		try {
			// Sets remember first-seen order, which fixes category label order and dataset order.
			while (resultSet.next()) {
				Object category = resultSet.getValue(categoryExp);
				Object series = resultSet.getValue(seriesExp);
				Object measure = resultSet.getValue(measureExp);
				allCategory.add(category.toString());
				allSeries.add(series.toString());
				// The "*" joiner assumes values do not themselves contain "*"; category "A*B" with
				// series "C" would share a key with category "A" and series "B*C".
				String tempMeasuer = allMeasure.get(category.toString() + "*"
						+ series.toString());
				// The first value starts the list and later values are appended after a comma,
				// ready for culateMeasure.
				if (tempMeasuer == null || "".equals(tempMeasuer)) {
					tempMeasuer = measure.toString();
				} else {
					tempMeasuer += "," + measure.toString();
				}
				allMeasure.put(category.toString() + "*" + series.toString(),
						tempMeasuer);
			}
		} catch (OdaException odaEx) {
			// Errors while reading are rethrown unchecked, unlike the single-axis variant below.
			throw new RuntimeException(odaEx);
		}
		// Categories are emitted once, before any dataset, in first-seen order.
		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement
					.addElement("category");
			oneCategoryElement.addAttribute("label", category);
		}
		int count = 0;
		// With three series X,Y,Z, only Z gets parentYAxis "S"; a single series gets no axis
		// attribute.
		int length = allSeries.size();
		for (String series : allSeries) {
			Element oneseriesElement = chartElement.addElement("dataset");
			oneseriesElement.addAttribute("seriesName", series);
			// count+1==length identifies the last series in set order.
			if (length >= 2 && count + 1 == length) {
				oneseriesElement.addAttribute("parentYAxis", "S");
			}
			for (String category : allCategory) {
				// A category/series pair with no rows gives null, which culateMeasure turns into
				// the text "null".
				String measure = allMeasure.get(category + "*" + series);
				Element setElement = oneseriesElement.addElement("set");
				// Example link: category column region and series column product with values East
				// and Tea give "S-region,East;product,Tea".
				setElement.addAttribute("link", link_per + categoryName + ","
						+ category + ";" + seriesName + "," + series); // 穿透预留
				// All series use the same calculation; the "@"-separated per-measure modes are not
				// split here.
				setElement.addAttribute("value", this.culateMeasure(measure,
						calculate));
			}
			count++;
		}
		return chartElement.asXML();
	}

	/********************************************************************************************
	 * 多系列滚动单纵坐标柱形折线组合图
	 *******************************************************************************************/
	@SuppressWarnings("unchecked")
	private String renderScrollCombi2D(ResultSetIterator resultSet,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		// Same grouping as renderScrollCombiDY2D, but the trailing series are drawn differently
		// instead of being moved to a second axis. Read errors end the loop silently.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("chart");
		String categoryExp = propMap.get("dataCategory");
		String seriesExp = propMap.get("dataSeries");
		String measureExp = propMap.get("dataMeasure");
		String categoryName = getRowName(categoryExp);
		String seriesName = getRowName(seriesExp);
		Set<String> allCategory = new LinkedHashSet<String>();
		Set<String> allSeries = new LinkedHashSet<String>();
		Map<String, String> allMeasure = new HashMap<String, String>();
		// An OdaException leaves the collections as they were at the failing row.
		try {
			while (resultSet.next()) {
				Object category = resultSet.getValue(categoryExp);
				Object series = resultSet.getValue(seriesExp);
				Object measure = resultSet.getValue(measureExp);
				allCategory.add(category.toString());
				allSeries.add(series.toString());
				String tempMeasuer = allMeasure.get(category.toString() + "*"
						+ series.toString());
				if (tempMeasuer == null || "".equals(tempMeasuer)) {
					tempMeasuer = measure.toString();
				} else {
					tempMeasuer += "," + measure.toString();
				}
				allMeasure.put(category.toString() + "*" + series.toString(),
						tempMeasuer);
			}
		} catch (OdaException odaEx) {
		}
		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement
					.addElement("category");
			oneCategoryElement.addAttribute("label", category);
		}
		int count = 0;
		int length = allSeries.size();
		for (String series : allSeries) {
			Element oneseriesElement = chartElement.addElement("dataset");
			oneseriesElement.addAttribute("seriesName", series);
			// With two or more series the last one is rendered as a line.
			if (length >= 2 && count + 1 == length)
				oneseriesElement.addAttribute("renderAs", "Line");
			// With three or more series the second-to-last is an area: for X,Y,Z, X stays a
			// column, Y is an area and Z is a line.
			if (length >= 3 && count + 2 == length)
				oneseriesElement.addAttribute("renderAs", "Area");
			for (String category : allCategory) {
				String measure = allMeasure.get(category + "*" + series);
				Element setElement = oneseriesElement.addElement("set");
				setElement.addAttribute("link", link_per + categoryName + ","
						+ category + ";" + seriesName + "," + series); // 穿透预留
				setElement.addAttribute("value", this.culateMeasure(measure,
						calculate));
			}
			count++;
		}
		return chartElement.asXML();
	}

	/********************************************************************************************
	 * 胜负线图
	 *******************************************************************************************/
	private String renderSparkWinLoss(ResultSetIterator resultSet,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		// One set per row in row order, with no aggregation and no calculation.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("chart");
		String measuerExpr = propMap.get("dataMeasure");
		// Nothing is added, not even the dataset, when the measure expression is null or empty.
		if (measuerExpr != null && !measuerExpr.equals("")) {
			try {
				Element dataSetElement = chartElement.addElement("dataset");
				while (resultSet.next()) {
					Object meausure = resultSet.getValue(measuerExpr);
					Element setElement = dataSetElement.addElement("set");
					String measureStr = meausure.toString();
					// Only the exact text "true" or "1" counts as a win; everything else, "yes"
					// and "2" included, becomes L.
					if (measureStr.equals("true") || measureStr.equals("1"))
						setElement.addAttribute("value", "W");
					else
						setElement.addAttribute("value", "L");
				}
			} catch (OdaException odaEx) {
			}
		}
		return chartElement.asXML();
	}

	/********************************************************************************************
	 * 迷你折线/柱形图
	 *******************************************************************************************/
	private String renderSparkLineOrColumn(ResultSetIterator resultSet,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		// Emits each row's raw measure as one set, in row order, with no aggregation.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("chart");
		String measuerExpr = propMap.get("dataMeasure");
		if (measuerExpr != null && !measuerExpr.equals("")) {
			try {
				Element dataSetElement = chartElement.addElement("dataset");
				while (resultSet.next()) {
					Object meausure = resultSet.getValue(measuerExpr);
					Element setElement = dataSetElement.addElement("set");
					// The calculation mode is not used; values are copied as text.
					setElement.addAttribute("value", meausure.toString());
				}
			} catch (OdaException odaEx) {
			}
		}
		return chartElement.asXML();
	}

	/********************************************************************************************
	 * 多系列柱形折线面积组合图2D
	 *******************************************************************************************/
	@SuppressWarnings("unchecked")
	private String renderMSCombi2D(ResultSetIterator resultSet,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		// Supports two layouts. Several measures each become their own series, named by display
		// name. A single measure is split into series by the series column's value.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("chart");
		String categoryExp = propMap.get("dataCategory");
		String seriesExp = propMap.get("dataSeries");
		String measureExp = propMap.get("dataMeasure");
		// An empty measure string splits into one empty element, so the single-measure branch
		// runs.
		String[] measureAry = measureExp.split("@");
		// Per-measure calculation modes, for example "sum@average", aligned by position with the
		// measures.
		String[] calculateAry = calculate.split("@");
		// Display names are read at the same index as measures, so there must be at least as many
		// names as measures or the index goes out of bounds.
		String[] measureDisAry = displayMap.get("dataMeasure").split("@");
		String categoryName = getRowName(categoryExp);
		String seriesName = getRowName(seriesExp);
		Set<String> allCategory = new LinkedHashSet<String>();
		Set<String> allSeries = new LinkedHashSet<String>();
		Map<String, String> allMeasure = new HashMap<String, String>();
		try {
			while (resultSet.next()) {
				Object category = resultSet.getValue(categoryExp);
				allCategory.add(category.toString());
				// In multi-measure mode the series column is not read at all.
				if (measureAry.length > 1) {
					for (int i = 0; i < measureAry.length; i++) {
						String measureStr = measureAry[i];
						// The series name is the measure's display name, for example sales or
						// cost, not a data value.
						String seriesStr = measureDisAry[i];
						allSeries.add(seriesStr);
						Object measure = resultSet.getValue(measureStr);
						String tempMeasuer = allMeasure.get(category.toString()
								+ "*" + seriesStr);
						if (tempMeasuer == null || "".equals(tempMeasuer)) {
							tempMeasuer = measure.toString();
						} else {
							tempMeasuer += "," + measure.toString();
						}
						allMeasure.put(category.toString() + "*" + seriesStr,
								tempMeasuer);
					}
				} else if (measureAry.length == 1) {
					String measureStr = measureAry[0];
					// In single-measure mode each distinct series value becomes a dataset.
					String seriesStr = resultSet.getValue(seriesExp).toString();
					allSeries.add(seriesStr);
					Object measure = resultSet.getValue(measureStr);
					String tempMeasuer = allMeasure.get(category.toString()
							+ "*" + seriesStr);
					if (tempMeasuer == null || "".equals(tempMeasuer)) {
						tempMeasuer = measure.toString();
					} else {
						tempMeasuer += "," + measure.toString();
					}
					allMeasure.put(category.toString() + "*" + seriesStr,
							tempMeasuer);
				}
			}
		} catch (OdaException odaEx) {
		}
		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement
					.addElement("category");
			oneCategoryElement.addAttribute("label", category);
		}
		// With one mode every series uses it; with several, the series at position n uses mode n.
		String calculateStr = calculateAry[0];
		int count = 0;
		int length = allSeries.size();
		for (String series : allSeries) {
			// Example: modes "sum@average" and series sales, cost give sales summed and cost
			// averaged. More series than modes would index past the array.
			if (calculateAry.length > 1) {
				calculateStr = calculateAry[count];
			}
			Element oneseriesElement = chartElement.addElement("dataset");
			oneseriesElement.addAttribute("seriesName", series);

			// The last series is drawn as a line once there are at least two.
			if (length >= 2 && count + 1 == length)
				oneseriesElement.addAttribute("renderAs", "Line");
			if (length >= 3 && count + 2 == length)
				oneseriesElement.addAttribute("renderAs", "Area");

			for (String category : allCategory) {
				// Missing pairs become the text "null" through culateMeasure.
				String measure = allMeasure.get(category + "*" + series);
				Element setElement = oneseriesElement.addElement("set");
				setElement.addAttribute("link", link_per + categoryName + ","
						+ category + ";" + seriesName + "," + series); // 穿透预留
				setElement.addAttribute("value", this.culateMeasure(measure,
						calculateStr));
			}
			count++;
		}
		return chartElement.asXML();
	}

	/********************************************************************************************
	 * 多系列柱形折线组合图3D
	 *******************************************************************************************/
	@SuppressWarnings("unchecked")
	private String renderMSCombi3D(ResultSetIterator resultSet,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		// Builds the same XML as renderMSCombi2D, with the same grouping, per-series modes, and
		// line and area marking.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("chart");
		String categoryExp = propMap.get("dataCategory");
		String seriesExp = propMap.get("dataSeries");
		String measureExp = propMap.get("dataMeasure");
		String[] measureAry = measureExp.split("@");
		String[] calculateAry = calculate.split("@");
		String[] measureDisAry = displayMap.get("dataMeasure").split("@");
		String categoryName = getRowName(categoryExp);
		String seriesName = getRowName(seriesExp);
		Set<String> allCategory = new LinkedHashSet<String>();
		Set<String> allSeries = new LinkedHashSet<String>();
		Map<String, String> allMeasure = new HashMap<String, String>();
		try {
			while (resultSet.next()) {
				Object category = resultSet.getValue(categoryExp);
				allCategory.add(category.toString());
				if (measureAry.length > 1) {
					for (int i = 0; i < measureAry.length; i++) {
						String measureStr = measureAry[i];
						String seriesStr = measureDisAry[i];
						allSeries.add(seriesStr);
						Object measure = resultSet.getValue(measureStr);
						String tempMeasuer = allMeasure.get(category.toString()
								+ "*" + seriesStr);
						if (tempMeasuer == null || "".equals(tempMeasuer)) {
							tempMeasuer = measure.toString();
						} else {
							tempMeasuer += "," + measure.toString();
						}
						allMeasure.put(category.toString() + "*" + seriesStr,
								tempMeasuer);
					}
				} else if (measureAry.length == 1) {
					String measureStr = measureAry[0];
					String seriesStr = resultSet.getValue(seriesExp).toString();
					allSeries.add(seriesStr);
					Object measure = resultSet.getValue(measureStr);
					String tempMeasuer = allMeasure.get(category.toString()
							+ "*" + seriesStr);
					if (tempMeasuer == null || "".equals(tempMeasuer)) {
						tempMeasuer = measure.toString();
					} else {
						tempMeasuer += "," + measure.toString();
					}
					allMeasure.put(category.toString() + "*" + seriesStr,
							tempMeasuer);
				}
			}
		} catch (OdaException odaEx) {
		}
		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement
					.addElement("category");
			oneCategoryElement.addAttribute("label", category);
		}
		// The mode is chosen per series as in renderMSCombi2D.
		String calculateStr = calculateAry[0];
		int count = 0;
		int length = allSeries.size();
		for (String series : allSeries) {
			if (calculateAry.length > 1) {
				calculateStr = calculateAry[count];
			}
			Element oneseriesElement = chartElement.addElement("dataset");
			oneseriesElement.addAttribute("seriesName", series);

			if (length >= 2 && count + 1 == length)
				oneseriesElement.addAttribute("renderAs", "Line");
			if (length >= 3 && count + 2 == length)
				oneseriesElement.addAttribute("renderAs", "Area");

			for (String category : allCategory) {
				String measure = allMeasure.get(category + "*" + series);
				Element setElement = oneseriesElement.addElement("set");
				setElement.addAttribute("link", link_per + categoryName + ","
						+ category + ";" + seriesName + "," + series); // 穿透预留
				setElement.addAttribute("value", this.culateMeasure(measure,
						calculateStr));
			}
			count++;
		}
		return chartElement.asXML();
	}

	/********************************************************************************************
	 * 多系列柱形折线组合图
	 *******************************************************************************************/
	@SuppressWarnings("unchecked")
	private String renderMSColumnLine3D(ResultSetIterator resultSet,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		// Same grouping and per-series modes as renderMSCombi2D, but only the last series is
		// marked, as a line, and no area is set.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("chart");
		String categoryExp = propMap.get("dataCategory");
		String seriesExp = propMap.get("dataSeries");
		String measureExp = propMap.get("dataMeasure");
		String[] measureAry = measureExp.split("@");
		String[] calculateAry = calculate.split("@");
		String[] measureDisAry = displayMap.get("dataMeasure").split("@");
		String categoryName = getRowName(categoryExp);
		String seriesName = getRowName(seriesExp);
		Set<String> allCategory = new LinkedHashSet<String>();
		Set<String> allSeries = new LinkedHashSet<String>();
		Map<String, String> allMeasure = new HashMap<String, String>();
		try {
			while (resultSet.next()) {
				Object category = resultSet.getValue(categoryExp);
				allCategory.add(category.toString());
				if (measureAry.length > 1) {
					for (int i = 0; i < measureAry.length; i++) {
						String measureStr = measureAry[i];
						String seriesStr = measureDisAry[i];
						allSeries.add(seriesStr);
						Object measure = resultSet.getValue(measureStr);
						String tempMeasuer = allMeasure.get(category.toString()
								+ "*" + seriesStr);
						if (tempMeasuer == null || "".equals(tempMeasuer)) {
							tempMeasuer = measure.toString();
						} else {
							tempMeasuer += "," + measure.toString();
						}
						allMeasure.put(category.toString() + "*" + seriesStr,
								tempMeasuer);
					}
				} else if (measureAry.length == 1) {
					String measureStr = measureAry[0];
					String seriesStr = resultSet.getValue(seriesExp).toString();
					allSeries.add(seriesStr);
					Object measure = resultSet.getValue(measureStr);
					String tempMeasuer = allMeasure.get(category.toString()
							+ "*" + seriesStr);
					if (tempMeasuer == null || "".equals(tempMeasuer)) {
						tempMeasuer = measure.toString();
					} else {
						tempMeasuer += "," + measure.toString();
					}
					allMeasure.put(category.toString() + "*" + seriesStr,
							tempMeasuer);
				}
			}
		} catch (OdaException odaEx) {
		}
		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement
					.addElement("category");
			oneCategoryElement.addAttribute("label", category);
		}
		String calculateStr = calculateAry[0];
		int count = 0;
		int length = allSeries.size();
		for (String series : allSeries) {
			if (calculateAry.length > 1) {
				calculateStr = calculateAry[count];
			}
			Element oneseriesElement = chartElement.addElement("dataset");
			oneseriesElement.addAttribute("seriesName", series);

			// With series X,Y only Y becomes a line; a single series keeps the default rendering.
			if (length >= 2 && count + 1 == length)
				oneseriesElement.addAttribute("renderAs", "Line");
			for (String category : allCategory) {
				String measure = allMeasure.get(category + "*" + series);
				Element setElement = oneseriesElement.addElement("set");
				setElement.addAttribute("link", link_per + categoryName + ","
						+ category + ";" + seriesName + "," + series); // 穿透预留
				setElement.addAttribute("value", this.culateMeasure(measure,
						calculateStr));
			}
			count++;
		}
		return chartElement.asXML();
	}

	/********************************************************************************************
	 * 多系列柱形折线双纵坐标轴组合图
	 *******************************************************************************************/
	@SuppressWarnings("unchecked")
	private String renderMSCombiDY2D(ResultSetIterator resultSet,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		// Same grouping and per-series modes as renderMSCombi2D; the last series moves to the
		// secondary Y axis instead of changing its rendering.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("chart");
		String categoryExp = propMap.get("dataCategory");
		String seriesExp = propMap.get("dataSeries");
		String measureExp = propMap.get("dataMeasure");
		String[] measureAry = measureExp.split("@");
		String[] calculateAry = calculate.split("@");
		String[] measureDisAry = displayMap.get("dataMeasure").split("@");
		String categoryName = getRowName(categoryExp);
		String seriesName = getRowName(seriesExp);
		Set<String> allCategory = new LinkedHashSet<String>();
		Set<String> allSeries = new LinkedHashSet<String>();
		Map<String, String> allMeasure = new HashMap<String, String>();
		try {
			while (resultSet.next()) {
				Object category = resultSet.getValue(categoryExp);
				allCategory.add(category.toString());
				if (measureAry.length > 1) {
					for (int i = 0; i < measureAry.length; i++) {
						String measureStr = measureAry[i];
						String seriesStr = measureDisAry[i];
						allSeries.add(seriesStr);
						Object measure = resultSet.getValue(measureStr);
						String tempMeasuer = allMeasure.get(category.toString()
								+ "*" + seriesStr);
						if (tempMeasuer == null || "".equals(tempMeasuer)) {
							tempMeasuer = measure.toString();
						} else {
							tempMeasuer += "," + measure.toString();
						}
						allMeasure.put(category.toString() + "*" + seriesStr,
								tempMeasuer);
					}
				} else if (measureAry.length == 1) {
					String measureStr = measureAry[0];
					String seriesStr = resultSet.getValue(seriesExp).toString();
					allSeries.add(seriesStr);
					Object measure = resultSet.getValue(measureStr);
					String tempMeasuer = allMeasure.get(category.toString()
							+ "*" + seriesStr);
					if (tempMeasuer == null || "".equals(tempMeasuer)) {
						tempMeasuer = measure.toString();
					} else {
						tempMeasuer += "," + measure.toString();
					}
					allMeasure.put(category.toString() + "*" + seriesStr,
							tempMeasuer);
				}
			}
		} catch (OdaException odaEx) {
		}
		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement
					.addElement("category");
			oneCategoryElement.addAttribute("label", category);
		}
		String calculateStr = calculateAry[0];
		int count = 0;
		int length = allSeries.size();
		for (String series : allSeries) {
			if (calculateAry.length > 1) {
				calculateStr = calculateAry[count];
			}
			Element oneseriesElement = chartElement.addElement("dataset");
			oneseriesElement.addAttribute("seriesName", series);
			// parentYAxis "S" is set only on the last series, and only when there are at least two
			// series.
			if (length >= 2 && count + 1 == length) {
				oneseriesElement.addAttribute("parentYAxis", "S");
			}
			for (String category : allCategory) {
				String measure = allMeasure.get(category + "*" + series);
				Element setElement = oneseriesElement.addElement("set");

				setElement.addAttribute("link", link_per + categoryName + ","
						+ category + ";" + seriesName + "," + series); // 穿透预留
				setElement.addAttribute("value", this.culateMeasure(measure,
						calculateStr));
			}
			count++;
		}
		return chartElement.asXML();
	}

	/********************************************************************************************
	 * 多系列3D柱形和折线双Y轴图
	 *******************************************************************************************/
	@SuppressWarnings("unchecked")
	private String renderMSColumn3DLineDY(ResultSetIterator resultSet,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		// Same as renderMSCombiDY2D: grouping, per-series modes, and the last of two or more
		// series on the secondary axis.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("chart");
		String categoryExp = propMap.get("dataCategory");
		String seriesExp = propMap.get("dataSeries");
		String measureExp = propMap.get("dataMeasure");
		String[] measureAry = measureExp.split("@");
		String[] calculateAry = calculate.split("@");
		String[] measureDisAry = displayMap.get("dataMeasure").split("@");
		String categoryName = getRowName(categoryExp);
		String seriesName = getRowName(seriesExp);
		Set<String> allCategory = new LinkedHashSet<String>();
		Set<String> allSeries = new LinkedHashSet<String>();
		Map<String, String> allMeasure = new HashMap<String, String>();
		try {
			while (resultSet.next()) {
				Object category = resultSet.getValue(categoryExp);
				allCategory.add(category.toString());
				if (measureAry.length > 1) {
					for (int i = 0; i < measureAry.length; i++) {
						String measureStr = measureAry[i];
						String seriesStr = measureDisAry[i];
						allSeries.add(seriesStr);
						Object measure = resultSet.getValue(measureStr);
						String tempMeasuer = allMeasure.get(category.toString()
								+ "*" + seriesStr);
						if (tempMeasuer == null || "".equals(tempMeasuer)) {
							tempMeasuer = measure.toString();
						} else {
							tempMeasuer += "," + measure.toString();
						}
						allMeasure.put(category.toString() + "*" + seriesStr,
								tempMeasuer);
					}
				} else if (measureAry.length == 1) {
					String measureStr = measureAry[0];
					String seriesStr = resultSet.getValue(seriesExp).toString();
					allSeries.add(seriesStr);
					Object measure = resultSet.getValue(measureStr);
					String tempMeasuer = allMeasure.get(category.toString()
							+ "*" + seriesStr);
					if (tempMeasuer == null || "".equals(tempMeasuer)) {
						tempMeasuer = measure.toString();
					} else {
						tempMeasuer += "," + measure.toString();
					}
					allMeasure.put(category.toString() + "*" + seriesStr,
							tempMeasuer);
				}
			}
		} catch (OdaException odaEx) {
		}
		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement
					.addElement("category");
			oneCategoryElement.addAttribute("label", category);
		}
		String calculateStr = calculateAry[0];
		int count = 0;
		int length = allSeries.size();
		for (String series : allSeries) {
			if (calculateAry.length > 1) {
				calculateStr = calculateAry[count];
			}
			Element oneseriesElement = chartElement.addElement("dataset");
			oneseriesElement.addAttribute("seriesName", series);
			if (length >= 2 && count + 1 == length) {
				oneseriesElement.addAttribute("parentYAxis", "S");
			}
			for (String category : allCategory) {
				String measure = allMeasure.get(category + "*" + series);
				Element setElement = oneseriesElement.addElement("set");
				setElement.addAttribute("link", link_per + categoryName + ","
						+ category + ";" + seriesName + "," + series); // 穿透预留
				setElement.addAttribute("value", this.culateMeasure(measure,
						calculateStr));
			}
			count++;
		}
		return chartElement.asXML();
	}

	/********************************************************************************************
	 * 3D堆积柱形和折线双Y轴图
	 *******************************************************************************************/
	@SuppressWarnings("unchecked")
	private String renderStackedColumn3DLineDY(ResultSetIterator resultSet,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		// Same as renderMSCombiDY2D: grouping, per-series modes, and the last of two or more
		// series on the secondary axis.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("chart");
		String categoryExp = propMap.get("dataCategory");
		String seriesExp = propMap.get("dataSeries");
		String measureExp = propMap.get("dataMeasure");
		String[] measureAry = measureExp.split("@");
		String[] calculateAry = calculate.split("@");
		String[] measureDisAry = displayMap.get("dataMeasure").split("@");
		String categoryName = getRowName(categoryExp);
		String seriesName = getRowName(seriesExp);
		Set<String> allCategory = new LinkedHashSet<String>();
		Set<String> allSeries = new LinkedHashSet<String>();
		Map<String, String> allMeasure = new HashMap<String, String>();
		try {
			while (resultSet.next()) {
				Object category = resultSet.getValue(categoryExp);
				allCategory.add(category.toString());
				if (measureAry.length > 1) {
					for (int i = 0; i < measureAry.length; i++) {
						String measureStr = measureAry[i];
						String seriesStr = measureDisAry[i];
						allSeries.add(seriesStr);
						Object measure = resultSet.getValue(measureStr);
						String tempMeasuer = allMeasure.get(category.toString()
								+ "*" + seriesStr);
						if (tempMeasuer == null || "".equals(tempMeasuer)) {
							tempMeasuer = measure.toString();
						} else {
							tempMeasuer += "," + measure.toString();
						}
						allMeasure.put(category.toString() + "*" + seriesStr,
								tempMeasuer);
					}
				} else if (measureAry.length == 1) {
					String measureStr = measureAry[0];
					String seriesStr = resultSet.getValue(seriesExp).toString();
					allSeries.add(seriesStr);
					Object measure = resultSet.getValue(measureStr);
					String tempMeasuer = allMeasure.get(category.toString()
							+ "*" + seriesStr);
					if (tempMeasuer == null || "".equals(tempMeasuer)) {
						tempMeasuer = measure.toString();
					} else {
						tempMeasuer += "," + measure.toString();
					}
					allMeasure.put(category.toString() + "*" + seriesStr,
							tempMeasuer);
				}
			}
		} catch (OdaException odaEx) {
		}
		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement
					.addElement("category");
			oneCategoryElement.addAttribute("label", category);
		}
		String calculateStr = calculateAry[0];
		int count = 0;
		int length = allSeries.size();
		for (String series : allSeries) {
			if (calculateAry.length > 1) {
				calculateStr = calculateAry[count];
			}
			Element oneseriesElement = chartElement.addElement("dataset");
			oneseriesElement.addAttribute("seriesName", series);
			if (length >= 2 && count + 1 == length) {
				oneseriesElement.addAttribute("parentYAxis", "S");
			}
			for (String category : allCategory) {
				String measure = allMeasure.get(category + "*" + series);
				Element setElement = oneseriesElement.addElement("set");
				setElement.addAttribute("link", link_per + categoryName + ","
						+ category + ";" + seriesName + "," + series); // 穿透预留
				setElement.addAttribute("value", this.culateMeasure(measure,
						calculateStr));
			}
			count++;
		}
		return chartElement.asXML();
	}

	/********************************************************************************************
	 * 多系列或堆积图组
	 *******************************************************************************************/
	@SuppressWarnings("unchecked")
	private String renderThreeChart(ResultSetIterator resultSet,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		// Multi-series fallback for types without their own renderer. It groups like
		// renderMSCombi2D and uses per-series modes, but adds no axis or rendering attributes.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("chart");
		String categoryExp = propMap.get("dataCategory");
		String seriesExp = propMap.get("dataSeries");
		String measureExp = propMap.get("dataMeasure");
		String[] measureAry = measureExp.split("@");
		String[] calculateAry = calculate.split("@");
		String[] measureDisAry = displayMap.get("dataMeasure").split("@");
		String categoryName = getRowName(categoryExp);
		String seriesName = getRowName(seriesExp);
		Set<String> allCategory = new LinkedHashSet<String>();
		Set<String> allSeries = new LinkedHashSet<String>();
		Map<String, String> allMeasure = new HashMap<String, String>();
		try {
			while (resultSet.next()) {
				Object category = resultSet.getValue(categoryExp);
				allCategory.add(category.toString());

				if (measureAry.length > 1) {
					for (int i = 0; i < measureAry.length; i++) {
						String measureStr = measureAry[i];

						String seriesStr = measureDisAry[i];
						allSeries.add(seriesStr);
						Object measure = resultSet.getValue(measureStr);
						String tempMeasuer = allMeasure.get(category.toString()
								+ "*" + seriesStr);
						if (tempMeasuer == null || "".equals(tempMeasuer)) {
							tempMeasuer = measure.toString();
						} else {
							tempMeasuer += "," + measure.toString();
						}
						allMeasure.put(category.toString() + "*" + seriesStr,
								tempMeasuer);

					}
				} else if (measureAry.length == 1) {
					String measureStr = measureAry[0];
					String seriesStr = resultSet.getValue(seriesExp).toString();

					allSeries.add(seriesStr);
					Object measure = resultSet.getValue(measureStr);
					String tempMeasuer = allMeasure.get(category.toString()
							+ "*" + seriesStr);
					if (tempMeasuer == null || "".equals(tempMeasuer)) {
						tempMeasuer = measure.toString();
					} else {
						tempMeasuer += "," + measure.toString();
					}
					allMeasure.put(category.toString() + "*" + seriesStr,
							tempMeasuer);

				}
			}
		} catch (OdaException odaEx) {
		}
		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement
					.addElement("category");
			oneCategoryElement.addAttribute("label", category);
		}
		// i counts series positions and picks the matching calculation when several modes are
		// given.
		int i=0;
		String calculateStr = calculateAry[0];
		for (String series : allSeries) {

			if (calculateAry.length > 1) {
				calculateStr = calculateAry[i];
			}
			Element oneseriesElement = chartElement.addElement("dataset");
			oneseriesElement.addAttribute("seriesName", series);
			// Every dataset lists every category, so datasets line up with the single categories
			// element.
			for (String category : allCategory) {
				String measure = allMeasure.get(category + "*" + series);
				Element setElement = oneseriesElement.addElement("set");
				setElement.addAttribute("link", link_per + categoryName + ","
						+ category + ";" + seriesName + "," + series); // 穿透预留
				setElement.addAttribute("value", this.culateMeasure(measure,
						calculateStr));
			}
			i++;
		}
		return chartElement.asXML();
	}

	/********************************************************************************************
	 * 单系列统计图组
	 *******************************************************************************************/
	@SuppressWarnings("unchecked")
	private String renderTwoChart(ResultSetIterator resultSet,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		// Single-series fallback: one set per distinct category, in first-seen order, each
		// carrying the aggregate of that category's measures.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("chart");

		String categoryExp = propMap.get("dataCategory");
		String measureExp = propMap.get("dataMeasure");
		// A LinkedHashMap keeps first-seen category order, so no separate category set is needed.
		// Rows (A,2),(B,5),(A,4) with "sum" give A→6 and B→5.
		Map<String, String> allMeasure = new LinkedHashMap<String, String>();
		try {
			// The link name comes from the category expression, for example "S-region,East".
			String categoryName = getRowName(categoryExp);
			while (resultSet.next()) {
				Object category = resultSet.getValue(categoryExp);
				Object measure = resultSet.getValue(measureExp);
				String tempMeasuer = allMeasure.get(category.toString());
				if (tempMeasuer == null || "".equals(tempMeasuer)) {
					tempMeasuer = measure.toString();
				} else {
					tempMeasuer += "," + measure.toString();
				}
				allMeasure.put(category.toString(), tempMeasuer);
			}
			// Sets are written directly under chart, with no categories or dataset wrapper.
			for (String category : allMeasure.keySet()) {
				Element oneSetElement = chartElement.addElement("set");
				oneSetElement.addAttribute("label", category);
				// The link has only the category pair, with no series part.
				oneSetElement.addAttribute("link", link_per + categoryName + ","
						+ category); // 穿透预留
				String measure = allMeasure.get(category);
				oneSetElement.addAttribute("value", this.culateMeasure(measure,
						calculate));
			}
		} catch (OdaException odaEx) {
			// Read errors are rethrown unchecked.
			throw new RuntimeException(odaEx);
		}
		return chartElement.asXML();
	}

	/********************************************************************************************
	 * 仪表盘渲染
	 *******************************************************************************************/
	private String renderAngularGauge(ResultSetIterator resultSet,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		// Aggregates every row's measure into one dial value. The gauge attributes are fixed
		// constants.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("chart");
		chartElement.addAttribute("lowerLimitDisplay", "Bad");
		chartElement.addAttribute("upperLimitDisplay", "Good");
		chartElement.addAttribute("gaugeEndAngle", "0");
		chartElement.addAttribute("gaugeStartAngle", "180");
		chartElement.addAttribute("palette", "1");
		chartElement.addAttribute("tickValueDistance", "20");

		// No dials element is added when the measure expression is null or empty.
		String measuerExpr = propMap.get("dataMeasure");
		if (measuerExpr != null && !measuerExpr.equals("")) {
			Element dialsElement = chartElement.addElement("dials");
			try {
				String measureStr = "";
				// Collects all rows as ",v1,v2,…"; the leading comma is removed below.
				while (resultSet.next()) {
					Object meausure = resultSet.getValue(measuerExpr);
					measureStr += "," + meausure.toString();
				}
				if (!measureStr.equals(""))
					measureStr = measureStr.substring(1, measureStr.length());
				Element dialElement = dialsElement.addElement("dial");
				// No rows gives "0"; otherwise, for example, 10,20,30 with "average" gives
				// "20.00".
				dialElement.addAttribute("value", measureStr.equals("") ? "0"
						: this.culateMeasure(measureStr, calculate));

				dialElement.addAttribute("rearExtension", "10");
			} catch (OdaException odaEx) {
			}
		}
		return chartElement.asXML();
	}

	/**
	 * 按指定的计算方式处理以逗号分隔的度量值
	 */
	private String culateMeasure(String measureStr, String calculate) {

		// Aggregates comma-separated numbers by a case-insensitive mode. "count" returns how many
		// pieces there are without parsing them, so "a,b" gives "2" and "" gives "1". A null input
		// returns the text "null".
		if (measureStr == null)
			return "null";

		// split drops trailing empty pieces: "1,2," gives ["1","2"], and a string of only commas
		// gives an empty array.
		String[] measureArray = measureStr.split(",");

		try {
			// A null mode throws inside the try block and falls through to the catch, which
			// returns the input unchanged.
			if (calculate.equalsIgnoreCase("average")) {
				// 取平均：保留2位小数，四舍五入
				BigDecimal sum = new BigDecimal(0);
				for (int i = 0; i < measureArray.length; i++)
					sum = sum.add(new BigDecimal(measureArray[i]));

				// An empty array happens only for input made entirely of commas; that input is
				// returned as is.
				if (measureArray.length > 0) {
					// Two decimals, rounding half up: "1,2" gives 3/2 = "1.50", and "1,2,2" gives
					// 5/3 = "1.67".
					return sum.divide(new BigDecimal(measureArray.length), 2,
							BigDecimal.ROUND_HALF_UP).toString();
				} else
					return measureStr;

			} else if (calculate.equalsIgnoreCase("sum")) {
				// 求和
				BigDecimal sum = new BigDecimal(0);
				// "sum" keeps BigDecimal's own scale, so "1.5,2" gives "3.5".
				for (int i = 0; i < measureArray.length; i++)
					sum = sum.add(new BigDecimal(measureArray[i]));
				if (measureArray.length > 0) {
					return sum.toString();
				} else
					return measureStr;
			} else if (calculate.equalsIgnoreCase("maximum")) {
				// 最大
				if (measureArray.length > 0) {
					// BigDecimal keeps the scale of the text it parses, so the maximum prints as
					// written: for "2,10.0" the result is "10.0".
					BigDecimal max = new BigDecimal(measureArray[0]);
					// Compares through subtract().doubleValue(), so values that differ only by
					// scale, such as 2 and 2.0, leave the earlier one in place.
					for (int i = 1; i < measureArray.length; i++)
						if (max.subtract(new BigDecimal(measureArray[i]))
								.doubleValue() < 0)
							max = new BigDecimal(measureArray[i]);

					return max.toString();
				} else
					return measureStr;
			} else if (calculate.equalsIgnoreCase("minimum")) {
				// 最小
				if (measureArray.length > 0) {
					// Same rule as maximum, reversed: a later value replaces min only when
					// strictly smaller.
					BigDecimal min = new BigDecimal(measureArray[0]);
					for (int i = 1; i < measureArray.length; i++)
						if (min.subtract(new BigDecimal(measureArray[i]))
								.doubleValue() > 0)
							min = new BigDecimal(measureArray[i]);
					return min.toString();
				} else
					return measureStr;
			} else if (calculate.equalsIgnoreCase("first")) {
				// 取第一个
				if (measureArray.length > 0) {
					// "first" and "last" return the raw text without parsing, so non-numeric
					// values pass through.
					return measureArray[0];
				} else
					return measureStr;
			} else if (calculate.equalsIgnoreCase("last")) {
				// 取最后一个
				if (measureArray.length > 0) {
					// The last piece after split, which ignores trailing empty pieces.
					return measureArray[measureArray.length - 1];
				} else
					return measureStr;
			} else if (calculate.equalsIgnoreCase("count")) {
				// 度量值个数
				return String.valueOf(measureArray.length);
			} else {
				// An unrecognized mode, "" included, returns the joined values unchanged.
				return measureStr;
			}
		} catch (Exception ex) {
			// Any failure, for example new BigDecimal("abc") throwing NumberFormatException,
			// returns the input unchanged.
			return measureStr;
		}
	}

	/********************************************************************************************
	 * 灯泡渲染
	 *******************************************************************************************/
	private String renderBulb(ResultSetIterator resultSet,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("chart");
		// Fixed scale of 0 to 100 with a percent suffix; the value is not clamped to this range.
		chartElement.addAttribute("lowerLimit", "0");
		chartElement.addAttribute("upperLimit", "100");
		chartElement.addAttribute("numberSuffix", "%");
		String measuerExpr = propMap.get("dataMeasure");
		String measuerName = getRowName(measuerExpr);
		if (measuerExpr != null && !measuerExpr.equals("")) {
			try {
				String measureStr = "";
				while (resultSet.next()) {
					Object meausure = resultSet.getValue(measuerExpr);
					measureStr += "," + meausure.toString();
				}
				if (!measureStr.equals(""))
					measureStr = measureStr.substring(1, measureStr.length());
				Element valueElement = chartElement.addElement("value");
				// The value goes into element text, not an attribute. No rows gives "0"; otherwise
				// the rows are aggregated with the given mode.
				valueElement.setText(measureStr.equals("") ? "0"
						: this.culateMeasure(measureStr, calculate));
				// The link repeats the shown value, for example "S-rate,45.00" for average 45.
				valueElement.addAttribute("link", link_per + measuerName + ","
						+ valueElement.getText()); // 穿透预留
			} catch (OdaException odaEx) {
			}
		}
		return chartElement.asXML();
	}

	/********************************************************************************************
	 * 水平线性LED和垂直线性LED渲染
	 *******************************************************************************************/
	private String renderHLEDorVLED(ResultSetIterator resultSet,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		// Same value-and-link layout as renderBulb, with fixed limit labels, palette and right
		// margin instead of the percent scale.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("chart");
		chartElement.addAttribute("lowerLimitDisplay", "Bad");
		chartElement.addAttribute("upperLimitDisplay", "Good");
		chartElement.addAttribute("palette", "1");
		chartElement.addAttribute("chartRightMargin", "20");
		String measuerExpr = propMap.get("dataMeasure");
		String measuerName = getRowName(measuerExpr);
		if (measuerExpr != null && !measuerExpr.equals("")) {
			try {
				String measureStr = "";
				while (resultSet.next()) {
					Object meausure = resultSet.getValue(measuerExpr);
					measureStr += "," + meausure.toString();
				}
				if (!measureStr.equals(""))
					measureStr = measureStr.substring(1, measureStr.length());
				Element valueElement = chartElement.addElement("value");
				// No rows gives "0"; otherwise the joined values are aggregated with the given
				// mode.
				valueElement.setText(measureStr.equals("") ? "0"
						: this.culateMeasure(measureStr, calculate));
				valueElement.addAttribute("link", link_per + measuerName + ","
						+ valueElement.getText()); // 穿透预留
			} catch (OdaException odaEx) {
			}
		}
		return chartElement.asXML();
	}

	/********************************************************************************************
	 * 水平线性仪表渲染
	 *******************************************************************************************/
	private String renderHLinearGauge(ResultSetIterator resultSet,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		// Aggregates all rows into one pointer value under a pointers element, which is added only
		// when a measure expression exists.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("chart");

		chartElement.addAttribute("lowerLimitDisplay", "Bad");
		chartElement.addAttribute("upperLimitDisplay", "Good");
		chartElement.addAttribute("palette", "1");
		chartElement.addAttribute("chartRightMargin", "20");

		String measuerExpr = propMap.get("dataMeasure");
		String measuerName = getRowName(measuerExpr);
		if (measuerExpr != null && !measuerExpr.equals("")) {
			// The pointers element is added before reading, so a read error still leaves it in the
			// output.
			Element pointersElement = chartElement.addElement("pointers");
			try {
				String measureStr = "";
				while (resultSet.next()) {
					Object meausure = resultSet.getValue(measuerExpr);
					measureStr += "," + meausure.toString();
				}
				if (!measureStr.equals(""))
					measureStr = measureStr.substring(1, measureStr.length());
				Element pointerElement = pointersElement.addElement("pointer");
				// The pointer value is "0" when there are no rows; otherwise it is the aggregate
				// for the given mode.
				pointerElement.addAttribute("value", measureStr.equals("") ? "0"
						: this.culateMeasure(measureStr, calculate));
			} catch (OdaException odaEx) {
			}
		}
		return chartElement.asXML();
	}

	/********************************************************************************************
	 * 温度计和圆柱渲染
	 *******************************************************************************************/
	private String renderThermometerorCylinder(ResultSetIterator resultSet,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		// Same single-value layout as renderBulb, with palette 4 and animation turned off, and no
		// limits or suffix.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("chart");

		// Only these two chart attributes are fixed here; everything else is left to the chart
		// defaults.
		chartElement.addAttribute("palette", "4");
		chartElement.addAttribute("defaultAnimation", "0");
		String measuerExpr = propMap.get("dataMeasure");
		String measuerName = getRowName(measuerExpr);
		if (measuerExpr != null && !measuerExpr.equals("")) {
			try {
				String measureStr = "";
				while (resultSet.next()) {
					Object meausure = resultSet.getValue(measuerExpr);
					measureStr += "," + meausure.toString();
				}
				if (!measureStr.equals(""))
					measureStr = measureStr.substring(1, measureStr.length());
				Element valueElement = chartElement.addElement("value");
				valueElement.setText(measureStr.equals("") ? "0"
						: this.culateMeasure(measureStr, calculate));
				valueElement.addAttribute("link", link_per + measuerName + ","
						+ valueElement.getText()); // 穿透预留
			} catch (OdaException odaEx) {
			}
		}
		return chartElement.asXML();
	}

	/********************************************************************************************
	 * 水平和垂直子弹图渲染
	 *******************************************************************************************/
	private String renderVBulletorHBullet(ResultSetIterator resultSet,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		// Same single-value layout and link as renderBulb, with no chart attributes set.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("chart");

		String measuerExpr = propMap.get("dataMeasure");
		String measuerName = getRowName(measuerExpr);
		if (measuerExpr != null && !measuerExpr.equals("")) {
			try {
				String measureStr = "";
				while (resultSet.next()) {
					Object meausure = resultSet.getValue(measuerExpr);
					measureStr += "," + meausure.toString();
				}
				if (!measureStr.equals(""))
					measureStr = measureStr.substring(1, measureStr.length());
				Element valueElement = chartElement.addElement("value");
				valueElement.setText(measureStr.equals("") ? "0"
						: this.culateMeasure(measureStr, calculate));
				valueElement.addAttribute("link", link_per + measuerName + ","
						+ valueElement.getText()); // 穿透预留
			} catch (OdaException odaEx) {
			}

		}
		return chartElement.asXML();
	}

	// 表格
	@SuppressWarnings("unchecked")
	private String renderTable(ResultSetIterator resultSet,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		// Each row becomes a dataset named by its zero-based index. The dataset holds that row's
		// measure under the row's category; other categories have no stored value.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("chart");
		String categoryExp = propMap.get("dataCategory");
		String measureExp = propMap.get("dataMeasure");
		String categoryName = getRowName(categoryExp);
		Set<String> allCategory = new LinkedHashSet<String>();
		Set<String> allSeries = new LinkedHashSet<String>();
		Map<String, String> allMeasure = new HashMap<String, String>();
		try {
			int count = 0;
			// The row counter doubles as the series name and as part of the lookup key.
			while (resultSet.next()) {
				Object category = resultSet.getValue(categoryExp);
				Object measure = resultSet.getValue(measureExp);
				allCategory.add(category.toString());
				// Row indexes are unique, so every row adds a new series.
				allSeries.add(String.valueOf(count));
				// Raw values are stored without joining or calculation. Rows (A,5),(B,7) give
				// A*0→5 and B*1→7.
				allMeasure.put(category.toString() + "*"
						+ String.valueOf(count), measure.toString());
				count++;
			}
		} catch (OdaException odaEx) {
		}
		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement
					.addElement("category");
			oneCategoryElement.addAttribute("label", category);
		}
		// Each dataset still lists every category; only its own row's category has a stored
		// measure.
		for (String series : allSeries) {
			Element oneseriesElement = chartElement.addElement("dataset");
			oneseriesElement.addAttribute("seriesName", series);
			for (String category : allCategory) {
				// For categories other than the row's own, the lookup returns null, so the set has
				// no stored value.
				String measure = allMeasure.get(category + "*" + series);
				Element setElement = oneseriesElement.addElement("set");
				setElement.addAttribute("value", measure);
				setElement.addAttribute("link", link_per + categoryName + ","
						+ category); // 穿透预留
			}
		}

		return chartElement.asXML();
	}

	// 甘特图
	private String renderGatt(ResultSetIterator ResultSetIterator,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		return "";
	}

	// 气泡图
	private String renderBubble(ResultSetIterator ResultSetIterator,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		return "";
	}

	// 散点图
	private String renderScatter(ResultSetIterator queryResult,
			Map<String, String> propMap, Map<String, String> displayMap,
			String calculate) {
		return "";
	}

}
