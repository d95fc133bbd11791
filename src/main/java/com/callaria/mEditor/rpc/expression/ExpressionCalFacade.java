/*
 * Turns chart configuration into values and chart XML. The static path runs a script expression
 * through a BeanShell interpreter, with a graph model and the macro manager bound as variables. It
 * caches the resulting map in a shared, process-wide map keyed by resource or sub-graph id plus
 * the expression text. The instance path parses a JSON chart definition into per-role maps of
 * column expressions, display names and aggregation modes, then queries the data set with the
 * given filters and dispatches on chart type to one renderer. The renderers that read rows group
 * them by category, series or row, reduce grouped values through culateMeasure where they
 * aggregate, and return the XML of a dom4j "data" element, or an empty string when reading rows
 * fails.
 */
package com.callaria.mEditor.rpc.expression;

import bsh.Interpreter;

import com.callaria.live.config.ConfigManager;
import com.callaria.live.data.enginer.QueryFilter;
import com.callaria.live.data.enginer.QueryResult;
import com.callaria.live.data.enginer.ResultSetIterator;
import com.callaria.live.data.enginer.model.DataSet;
import com.callaria.live.datasource.DataSourceManager;
import com.callaria.live.datasource.DataSourceQuery;
import com.callaria.live.expression.entity.GraphModel;
import com.callaria.live.expression.macro.MacroManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expression evaluation and its cache are static, while chart rendering needs an instance,
 * although the class holds no instance fields, so any instance renders the same way.
 */
public class ExpressionCalFacade {
	private static final Log logger = LogFactory.getLog(ExpressionCalFacade.class);

	/**
	 * Shared by every caller in the process. Values are the copies that calculateExpression
	 * stores, and this class only ever puts entries, never removes them. The synchronized wrapper
	 * makes each single get, put or containsKey call atomic, but not a sequence of them.
	 */
	public static Map<String, Object> expressionCalCache = Collections.synchronizedMap(new HashMap<String, Object>());

	/**
	 * 计算指定表达式的值<br>
	 * 并以key，value的方式返回
	 * 
	 * @param expression
	 * @param graphModel
	 * @return
	 */
	public static Map<String, Object> calculateExpression(String expression, GraphModel graphModel, Boolean firstStart) {
		// Blank expressions and a null model return this empty map rather than null, so callers
		// can always read keys from the result.
		Map<String, Object> rtValue = new HashMap<String, Object>();
		// An empty key means "do not cache": both the cache lookup and the cache store below are
		// skipped when no id applies.
		String cacheKey = "";
		if (expression == null || "".equals(expression) || graphModel == null)
			return rtValue;

		// A resource id takes precedence. A sub-graph id is used only when the expression text
		// contains "SubViewEffect". Example: resId "r1" and expression "calc()" give the key
		// "r1calc()"; with no resId, subGraph "s2" and an expression without "SubViewEffect", no
		// key is built and nothing is cached.
		if (graphModel.getResId() != null && !"".equals(graphModel.getResId())) {
			cacheKey = graphModel.getResId() + expression;
		} else if (graphModel.getSubGraphID() != null && !"".equals(graphModel.getSubGraphID())
				&& expression.indexOf("SubViewEffect") != -1) {
			cacheKey = graphModel.getSubGraphID() + expression;
		}

		// The cache is read only when the global model-cache switch is on and this is a first
		// start. firstStart is unboxed here, so it must be non-null whenever the switch is on.
		if (ConfigManager.getInstance().getGlobalConfiger().getModelCacheConfig() && firstStart) {
			if (!"".equals(cacheKey) && expressionCalCache.containsKey(cacheKey)) {
				// Returns a copy so that the needTimer flag added next, and any later change by
				// the caller, never reaches the cached map.
				rtValue = new HashMap<String, Object>((Map<String, Object>) expressionCalCache.get(cacheKey));
				// Only results served from the cache carry this flag; freshly evaluated maps do
				// not contain it.
				rtValue.put("needTimer", true);
				return rtValue;
			}
		}

		// If evaluation fails, rtValue keeps whatever evaluateExp returned, which is its own empty
		// map on a caught error.
		try {
			rtValue = evaluateExp(expression, graphModel);
		} catch (Exception e) {
			logger.warn("计算表达式时发生错误！");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		// The store runs whatever firstStart is, so every evaluation with a key refreshes the
		// entry that the next first-start call will read.
		if (ConfigManager.getInstance().getGlobalConfiger().getModelCacheConfig()) {
			if (!"".equals(cacheKey)) {
				// A copy is stored so the map handed back to this caller stays independent of the
				// cached one. A null interpreter result is stored as null.
				expressionCalCache.put(cacheKey, rtValue == null ? null : new HashMap<String, Object>(rtValue));
			}
		}
		return rtValue;
	}

	/**
	 * 通过 <code>Interpreter</code> 计算表达式的值
	 * 
	 * @param expression
	 * @param graphModel
	 * @return Map
	 */
	public static Map evaluateExp(String expression, GraphModel graphModel) {
		// Default result: stays empty when the interpreter throws or when the expression yields
		// something other than a Map.
		Map obj = new HashMap();
		try {
			// A fresh interpreter for each call keeps variables defined by one expression from
			// being visible to the next.
			Interpreter interp = new Interpreter();
			// Inside the script the macro manager is reachable as macroProvide and the graph model
			// as model; expressions must use exactly these names.
			interp.set("macroProvide", MacroManager.getInstance());
			interp.set("model", graphModel);
			// The cast happens before the assignment, so a non-Map result raises
			// ClassCastException, is logged below, and leaves obj as the empty map. A null result
			// passes the cast and is returned as null.
			obj = (Map) interp.eval(expression);
		} catch (Exception e) {
			logger.warn("计算表达式出错，表达式内容为：\n" + expression);
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		return obj;
	}

	/**
	 * 按图表类型渲染图表数据。data为图表的数据定义(与1.6版fusionChartData相同)：
	 * {"DATASET":数据集ID,"FILTER":[{expression,operation,value}],"DATA":[{userDatumKey(dataCategory、dataSeries或dataMeasure),
	 * fieldKey,field(度量表达式),fieldDisplay,calculate}]}。同一类数据项以@连接
	 */
	public String renderFusionChartData(String chartType, String chartProperty, String data) {
		// propMap maps each role name (dataCategory, dataSeries, dataMeasure) to its @-joined row
		// expressions, maps each fieldKey to its own row expression, and maps "header" to the
		// comma-joined fieldKeys. displayMap and calculateMap hold the @-joined display names and
		// aggregation modes per role, in the same item order.
		Map<String, String> propMap = new HashMap<String, String>();
		Map<String, String> displayMap = new HashMap<String, String>();
		Map<String, String> calculateMap = new HashMap<String, String>();
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		DataSet dataSet;
		int itemCount;
		try {
			// A malformed JSON string, or a missing DATASET, DATA, fieldKey or filter field,
			// raises JSONException; the catch below logs the definition and returns an empty
			// string without running any query.
			JSONObject json = new JSONObject(data);
			dataSet = DataSourceManager.getDataSourceManager().getDataSetById(json.getString("DATASET"));
			JSONArray filterArray = json.optJSONArray("FILTER");
			// FILTER is optional. When it is absent the loop does not run and the query gets an
			// empty filter list.
			for (int i = 0; filterArray != null && i < filterArray.length(); i++) {
				JSONObject filter = filterArray.getJSONObject(i);
				filterList.add(new QueryFilter(filter.getString("expression"), filter.getString("operation"),
						filter.getString("value")));
			}
			JSONArray dataArray = json.getJSONArray("DATA");
			itemCount = dataArray.length();
			String header = "";
			for (int i = 0; i < itemCount; i++) {
				JSONObject item = dataArray.getJSONObject(i);
				// optString yields "" for a missing key, so items without a role are grouped under
				// the empty key and are never read by the renderers' role lookups.
				String key = item.optString("userDatumKey");
				String fieldKey = item.getString("fieldKey");
				// Each field is read from the current row by name. Example: fieldKey "amount"
				// becomes row["amount"].
				String column = "row[\"" + fieldKey + "\"]";
				String field = item.optString("field");
				// Only measure items may replace the column reference with their own non-empty
				// field expression. Example: measures q (no field) and a (field row["a"]*2) give
				// dataMeasure = row["q"]@row["a"]*2.
				joinValue(propMap, key, "dataMeasure".equals(key) && !"".equals(field) ? field : column);
				// Missing display names and calculate modes are still joined as empty strings, so
				// the n-th part of each joined string belongs to the n-th item of that role.
				joinValue(displayMap, key, item.optString("fieldDisplay"));
				joinValue(calculateMap, key, item.optString("calculate"));
				// This per-field entry lets renderFlatTable find the expression for every header
				// name, whatever role the field has.
				propMap.put(fieldKey, column);
				// Example: fieldKeys region, year, sales give header "region,year,sales".
				header += (i == 0 ? "" : ",") + fieldKey;
			}
			propMap.put("header", header);
		} catch (JSONException e) {
			logger.warn("图表数据定义格式不正确：" + data);
			return "";
		}
		// With no measure item every renderer aggregates by "average". Otherwise this is the
		// @-joined list of measure modes; for example "sum@" for two measures where only the first
		// sets one.
		String calculate = calculateMap.containsKey("dataMeasure") ? calculateMap.get("dataMeasure") : "average";
		// The query runs before the chart type is checked, so it runs even for types that produce
		// no output.
		QueryResult qr = DataSourceQuery.getInstance().getQueryResult(dataSet, filterList);
		// Chart types are matched as exact, case-sensitive names. A type not listed falls back on
		// the number of DATA items.
		if ("FlatTable".equals(chartType)) {
			return renderFlatTable(qr, propMap, chartProperty, displayMap, calculate);
		} else if ("ScrollCombiDY2D".equals(chartType)) {
			return renderScrollCombiDY2D(qr, propMap, chartProperty, displayMap, calculate);
		} else if ("ScrollCombi2D".equals(chartType)) {
			return renderScrollCombi2D(qr, propMap, chartProperty, displayMap, calculate);
		} else if ("SparkWinLoss".equals(chartType)) {
			return renderSparkWinLoss(qr, propMap, chartProperty, displayMap, calculate);
		} else if ("SparkLine".equals(chartType) || "SparkColumn".equals(chartType)) {
			return renderSparkLineOrColumn(qr, propMap, chartProperty, displayMap, calculate);
		} else if ("MSCombi2D".equals(chartType)) {
			return renderMSCombi2D(qr, propMap, chartProperty, displayMap, calculate);
		} else if ("MSCombi3D".equals(chartType)) {
			return renderMSCombi3D(qr, propMap, chartProperty, displayMap, calculate);
		} else if ("MSColumnLine3D".equals(chartType)) {
			return renderMSColumnLine3D(qr, propMap, chartProperty, displayMap, calculate);
		} else if ("MSCombiDY2D".equals(chartType)) {
			return renderMSCombiDY2D(qr, propMap, chartProperty, displayMap, calculate);
		} else if ("MSColumn3DLineDY".equals(chartType)) {
			return renderMSColumn3DLineDY(qr, propMap, chartProperty, displayMap, calculate);
		} else if ("StackedColumn3DLineDY".equals(chartType)) {
			return renderStackedColumn3DLineDY(qr, propMap, chartProperty, displayMap, calculate);
		} else if ("AngularGauge".equals(chartType)) {
			return renderAngularGauge(qr, propMap, chartProperty, displayMap, calculate);
		} else if ("Bulb".equals(chartType)) {
			return renderBulb(qr, propMap, chartProperty, displayMap, calculate);
		} else if ("HLED".equals(chartType) || "VLED".equals(chartType)) {
			return renderHLEDorVLED(qr, propMap, chartProperty, displayMap, calculate);
		} else if ("HLinearGauge".equals(chartType)) {
			return renderHLinearGauge(qr, propMap, chartProperty, displayMap, calculate);
		} else if ("Thermometer".equals(chartType) || "Cylinder".equals(chartType)) {
			return renderThermometerorCylinder(qr, propMap, chartProperty, displayMap, calculate);
		} else if ("HBullet".equals(chartType) || "VBullet".equals(chartType)) {
			return renderVBulletorHBullet(qr, propMap, chartProperty, displayMap, calculate);
		} else if ("Table".equals(chartType)) {
			return renderTable(qr, propMap, chartProperty, displayMap, calculate);
		} else if ("Gantt".equals(chartType)) {
			return renderGatt(qr, propMap, chartProperty, displayMap, calculate);
		} else if ("Bubble".equals(chartType)) {
			return renderBubble(qr, propMap, chartProperty, displayMap, calculate);
		} else if ("Scatter".equals(chartType)) {
			return renderScatter(qr, propMap, chartProperty, displayMap, calculate);
		} else if (itemCount >= 3) {
			// 其他类型按数据项个数：三项及以上为多系列图，两项为单系列图
			return renderThreeChart(qr, propMap, chartProperty, displayMap, calculate);
		} else if (itemCount == 2) {
			// Exactly two items give a single-series chart of one value per category.
			return renderTwoChart(qr, propMap, chartProperty, displayMap, calculate);
		}
		// An unlisted type with zero or one DATA item produces no chart data.
		return "";
	}

	private static void joinValue(Map<String, String> map, String key, String value) {
		map.put(key, map.containsKey(key) ? map.get(key) + "@" + value : value);
	}

	/**
	 * Lays the result out as a grid: one category per header field and one dataset per result row,
	 * with each cell holding that row's raw value for the field and no aggregation.
	 */
	private String renderFlatTable(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("data");
		chartElement.addAttribute("xAxisName", displayMap.get("dataCategory"));
		chartElement.addAttribute("yAxisName", displayMap.get("dataMeasure"));

		Set<String> allCategory = new LinkedHashSet<String>();//X轴集合
		List<String> allCategoryExp = new LinkedList<String>();//X轴对应的表达式
		String header = propMap.get("header");
		// Strips one pair of surrounding quotes from the whole header before splitting it. The
		// same stripping is applied to each name below, so both quoted and unquoted forms look up
		// the same propMap key.
		if (header.startsWith("\"") && header.endsWith("\"")) {
			header = header.substring(1, header.length() - 1);
		}
		String[] allHeader = header.split(",");
		for (String oneHeader : allHeader) {
			if (oneHeader.startsWith("\"") && oneHeader.endsWith("\"")) {
				oneHeader = oneHeader.substring(1, oneHeader.length() - 1);
			}
			// The expression is the row["fieldKey"] form stored by renderFusionChartData for each
			// field.
			String exp = propMap.get(oneHeader);
			// The LinkedHashSet keeps header order, but it drops a repeated name while the
			// expression list keeps it, so duplicate fieldKeys leave fewer labels than cells per
			// row.
			allCategory.add(oneHeader);
			allCategoryExp.add(exp);
		}
		ResultSetIterator setIter = queryResult.getResultIterator();

		//装配数据，categories
		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement.addElement("category");
			oneCategoryElement.addAttribute("label", category);
		}

		//装配数据，dataset
		try {
			int count = 0;
			// Each row becomes a dataset named by its zero-based index. Example: three rows give
			// datasets "0", "1" and "2".
			while (setIter.next()) {//对于result中每一行数据
				Element oneseriesElement = chartElement.addElement("dataset");
				oneseriesElement.addAttribute("seriesName", String.valueOf(count));
				for (String exp : allCategoryExp) {
					// String.valueOf turns a null field value into the text "null".
					Object measure = String.valueOf(setIter.getValue(exp));
					Element setElement = oneseriesElement.addElement("set");
					setElement.addAttribute("value", measure.toString());
				}
				count++;
			}
		} catch (OdaException odaEx) {
			logger.warn("读取图表数据时发生错误！", odaEx);
			return "";
		}
		// Returns only the data element's markup, without an XML declaration, as every renderer
		// here does.
		return chartElement.asXML();
	}

	/**
	 * Builds a categories-by-series grid where the last series is drawn against the secondary y
	 * axis.
	 */
	private String renderScrollCombiDY2D(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("data");
		chartElement.addAttribute("xAxisName", displayMap.get("dataCategory"));
		chartElement.addAttribute("yAxisName", displayMap.get("dataMeasure"));

		// The single-measure form is assumed: each role expression, including any @-joined list,
		// is passed to the iterator as one expression.
		String categoryExp = propMap.get("dataCategory");
		String seriesExp = propMap.get("dataSeries");
		String measureExp = propMap.get("dataMeasure");
		ResultSetIterator setIter = queryResult.getResultIterator();
		Set<String> allCategory = new LinkedHashSet<String>();
		Set<String> allSeries = new LinkedHashSet<String>();
		Map<String, String> allMeasure = new HashMap<String, String>();
		try {
			while (setIter.next()) {
				Object category = String.valueOf(setIter.getValue(categoryExp));
				Object series = String.valueOf(setIter.getValue(seriesExp));
				Object measure = String.valueOf(setIter.getValue(measureExp));
				allCategory.add(category.toString());
				allSeries.add(series.toString());
				// Values for the same category and series are collected as a comma-joined string
				// under the key category*series. Example: rows (Q1, A, 3) and (Q1, A, 5) leave
				// "Q1*A" = "3,5".
				String tempMeasuer = allMeasure.get(category.toString() + "*" + series.toString());
				// An empty earlier value is replaced rather than joined, so empty measures do not
				// add empty items ahead of later values.
				if (tempMeasuer != null && !"".equals(tempMeasuer)) {
					tempMeasuer = tempMeasuer + "," + measure.toString();
				} else {
					tempMeasuer = measure.toString();
				}

				allMeasure.put(category.toString() + "*" + series.toString(), tempMeasuer);
			}
		} catch (OdaException odaEx) {
			logger.warn("读取图表数据时发生错误！", odaEx);
			return "";
		}
		// Categories and series keep the order in which they first appear in the rows, because
		// both sets are LinkedHashSets.
		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement.addElement("category");
			oneCategoryElement.addAttribute("label", category);

		}
		int count = 0;
		int length = allSeries.size();
		for (String series : allSeries) {
			Element oneseriesElement = chartElement.addElement("dataset");
			oneseriesElement.addAttribute("seriesName", series);
			// With at least two series, only the last one gets parentYAxis="S". With one series,
			// no series gets it.
			if (length >= 2 && count + 1 == length)
				oneseriesElement.addAttribute("parentYAxis", "S");
			for (String category : allCategory) {
				// A category that never occurred with this series yields null, which culateMeasure
				// renders as "null".
				String measure = allMeasure.get(category + "*" + series);
				Element setElement = oneseriesElement.addElement("set");
				// Every value for this category and series is reduced by the one chosen mode.
				// Example: "3,5" with "sum" gives "8.0".
				setElement.addAttribute("value", culateMeasure(measure, calculate));
			}
			count++;
		}
		return chartElement.asXML();
	}

	/**
	 * 渲染联合图表
	 * @param queryResult
	 * @param propMap
	 * @param chartProperty
	 * @param displayMap
	 * @param calculate
	 * @return
	 */
	private String renderScrollCombi2D(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		// Groups rows like renderScrollCombiDY2D but marks the trailing series with render types
		// instead of a second axis.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("data");
		chartElement.addAttribute("xAxisName", displayMap.get("dataCategory"));
		chartElement.addAttribute("yAxisName", displayMap.get("dataMeasure"));

		String categoryExp = propMap.get("dataCategory");
		String seriesExp = propMap.get("dataSeries");
		String measureExp = propMap.get("dataMeasure");
		ResultSetIterator setIter = queryResult.getResultIterator();
		Set<String> allCategory = new LinkedHashSet<String>();
		Set<String> allSeries = new LinkedHashSet<String>();
		Map<String, String> allMeasure = new HashMap<String, String>();
		try {
			while (setIter.next()) {
				Object category = String.valueOf(setIter.getValue(categoryExp));
				Object series = String.valueOf(setIter.getValue(seriesExp));
				Object measure = String.valueOf(setIter.getValue(measureExp));
				allCategory.add(category.toString());
				allSeries.add(series.toString());
				String tempMeasuer = allMeasure.get(category.toString() + "*" + series.toString());
				if (tempMeasuer != null && !"".equals(tempMeasuer)) {
					tempMeasuer = tempMeasuer + "," + measure.toString();
				} else {
					tempMeasuer = measure.toString();
				}

				allMeasure.put(category.toString() + "*" + series.toString(), tempMeasuer);
			}
		} catch (OdaException odaEx) {
			logger.warn("读取图表数据时发生错误！", odaEx);
			return "";
		}
		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement.addElement("category");
			oneCategoryElement.addAttribute("label", category);

		}
		int count = 0;
		int length = allSeries.size();
		for (String series : allSeries) {
			Element oneseriesElement = chartElement.addElement("dataset");
			oneseriesElement.addAttribute("seriesName", series);
			// With two or more series the last is drawn as a line. With three or more the
			// second-to-last is drawn as an area. Example: four series give plain, plain, Area,
			// Line.
			if (length >= 2 && count + 1 == length)
				oneseriesElement.addAttribute("renderAs", "Line");
			if (length >= 3 && count + 2 == length)
				oneseriesElement.addAttribute("renderAs", "Area");
			for (String category : allCategory) {
				String measure = allMeasure.get(category + "*" + series);
				Element setElement = oneseriesElement.addElement("set");
				setElement.addAttribute("value", culateMeasure(measure, calculate));
			}
			count++;
		}
		return chartElement.asXML();
	}

	/**
	 * Renders one win or loss mark per row, in row order, without aggregation.
	 */
	private String renderSparkWinLoss(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("data");

		String measuerExpr = propMap.get("dataMeasure");
		// With no measure item the chart has no dataset at all. The same guard in the other
		// single-measure renderers likewise leaves their value element out.
		if (measuerExpr != null && !measuerExpr.equals("")) {
			ResultSetIterator setIter = queryResult.getResultIterator();
			try {
				Element dataSetElement = chartElement.addElement("dataset");
				while (setIter.next()) {
					Object meausure = String.valueOf(setIter.getValue(measuerExpr));
					Element setElement = dataSetElement.addElement("set");
					String measureStr = meausure.toString();
					// Only the exact texts "true" or "1" count as a win. Every other value,
					// including "null", "1.0" and "yes", is a loss.
					if (measureStr.equals("true") || measureStr.equals("1")) {
						setElement.addAttribute("value", "W");
					} else {
						setElement.addAttribute("value", "L");
					}
				}
			} catch (OdaException odaEx) {
				logger.warn("读取图表数据时发生错误！", odaEx);
				return "";
			}
		}
		return chartElement.asXML();
	}

	/**
	 * Emits every row's measure as its own point, in row order. The calculate mode is not applied.
	 */
	private String renderSparkLineOrColumn(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("data");

		String measuerExpr = propMap.get("dataMeasure");
		if (measuerExpr != null && !measuerExpr.equals("")) {
			ResultSetIterator setIter = queryResult.getResultIterator();
			try {
				Element dataSetElement = chartElement.addElement("dataset");
				while (setIter.next()) {
					Object meausure = String.valueOf(setIter.getValue(measuerExpr));
					Element setElement = dataSetElement.addElement("set");
					setElement.addAttribute("value", meausure.toString());
				}
			} catch (OdaException odaEx) {
				logger.warn("读取图表数据时发生错误！", odaEx);
				return "";
			}
		}
		return chartElement.asXML();
	}

	/**
	 * 渲染多指标组合2D图
	 * @param queryResult
	 * @param propMap
	 * @param chartProperty
	 * @param displayMap
	 * @param calculate
	 * @return
	 */
	private String renderMSCombi2D(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		// Combines several measures, or one measure split by a series column, into a
		// categories-by-series grid with line and area roles for the trailing series.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("data");
		chartElement.addAttribute("xAxisName", displayMap.get("dataCategory"));
		// The y axis gets a fixed label rather than a measure name, since the series may stand for
		// different measures.
		chartElement.addAttribute("yAxisName", "值");

		String categoryExp = propMap.get("dataCategory");
		String seriesExp = propMap.get("dataSeries");
		String measureExp = propMap.get("dataMeasure");

		// Several measures give one series per measure, named by its display name. A single
		// measure gives one series per distinct dataSeries value. The n-th display name and the
		// n-th mode match the n-th measure because renderFusionChartData joins them in item order.
		String[] measureAry = measureExp.split("@");
		String[] calculateAry = calculate.split("@");
		// The measure display string must exist here: a missing one makes the split throw before
		// any row is read.
		String[] measureDisAry = displayMap.get("dataMeasure").split("@");

		ResultSetIterator setIter = queryResult.getResultIterator();
		Set<String> allCategory = new LinkedHashSet<String>();
		Set<String> allSeries = new LinkedHashSet<String>();
		Map<String, String> allMeasure = new HashMap<String, String>();
		try {
			while (setIter.next()) {
				Object category = String.valueOf(setIter.getValue(categoryExp));
				allCategory.add(category.toString());
				// In the multi-measure branch every row contributes one value to each measure's
				// series under the same category. Example: measures sales and cost with displays
				// "Sales" and "Cost" and the row (Q1, 10, 4) add 10 to "Q1*Sales" and 4 to
				// "Q1*Cost".
				if (measureAry.length > 1) {
					for (int i = 0; i < measureAry.length; i++) {
						String measureStr = measureAry[i];
						String seriesStr = measureDisAry[i];
						allSeries.add(seriesStr);
						Object measure = String.valueOf(setIter.getValue(measureStr));
						String tempMeasuer = allMeasure.get(category.toString() + "*" + seriesStr);
						if (tempMeasuer != null && !"".equals(tempMeasuer)) {
							tempMeasuer = tempMeasuer + "," + measure.toString();
						} else {
							tempMeasuer = measure.toString();
						}

						allMeasure.put(category.toString() + "*" + seriesStr, tempMeasuer);
					}
				} else if (measureAry.length == 1) {
					String measureStr = measureAry[0];
					// In the single-measure branch the series name comes from the row's dataSeries
					// value.
					String seriesStr = String.valueOf(setIter.getValue(seriesExp));
					allSeries.add(seriesStr);
					Object measure = String.valueOf(setIter.getValue(measureStr));
					String tempMeasuer = allMeasure.get(category.toString() + "*" + seriesStr);
					if (tempMeasuer != null && !"".equals(tempMeasuer)) {
						tempMeasuer = tempMeasuer + "," + measure.toString();
					} else {
						tempMeasuer = measure.toString();
					}

					allMeasure.put(category.toString() + "*" + seriesStr, tempMeasuer);
				}
			}
		} catch (OdaException odaEx) {
			logger.warn("读取图表数据时发生错误！", odaEx);
			return "";
		}
		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement.addElement("category");
			oneCategoryElement.addAttribute("label", category);

		}

		// A single mode applies to all series. With several modes the series at position n uses
		// the n-th mode. Example: "sum@average" sums the first series and averages the second.
		// Series are added in measure order, so positions line up with the modes.
		String calculateStr = calculateAry[0];

		int count = 0;
		int length = allSeries.size();
		for (String series : allSeries) {
			if (calculateAry.length > 1)
				calculateStr = calculateAry[count];
			Element oneseriesElement = chartElement.addElement("dataset");
			oneseriesElement.addAttribute("seriesName", series);
			// Same line and area roles as renderScrollCombi2D: the last series is a line, and with
			// three or more series the one before it is an area.
			if (length >= 2 && count + 1 == length)
				oneseriesElement.addAttribute("renderAs", "Line");
			if (length >= 3 && count + 2 == length)
				oneseriesElement.addAttribute("renderAs", "Area");
			for (String category : allCategory) {
				String measure = allMeasure.get(category + "*" + series);
				Element setElement = oneseriesElement.addElement("set");
				setElement.addAttribute("value", culateMeasure(measure, calculateStr));
			}
			count++;
		}
		return chartElement.asXML();
	}

	/**
	 * 渲染多指标组合3D图
	 * @param queryResult
	 * @param propMap
	 * @param chartProperty
	 * @param displayMap
	 * @param calculate
	 * @return
	 */
	private String renderMSCombi3D(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		// Builds the same XML as renderMSCombi2D, including its axis labels, mode-per-series rule
		// and line and area roles.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("data");
		chartElement.addAttribute("xAxisName", displayMap.get("dataCategory"));
		chartElement.addAttribute("yAxisName", "值");

		String categoryExp = propMap.get("dataCategory");
		String seriesExp = propMap.get("dataSeries");
		String measureExp = propMap.get("dataMeasure");

		// The same split and alignment rules as renderMSCombi2D apply: several measures become
		// named series, and one measure is split by the dataSeries column.
		String[] measureAry = measureExp.split("@");
		String[] calculateAry = calculate.split("@");
		String[] measureDisAry = displayMap.get("dataMeasure").split("@");

		ResultSetIterator setIter = queryResult.getResultIterator();
		Set<String> allCategory = new LinkedHashSet<String>();
		Set<String> allSeries = new LinkedHashSet<String>();
		Map<String, String> allMeasure = new HashMap<String, String>();
		try {
			while (setIter.next()) {
				Object category = String.valueOf(setIter.getValue(categoryExp));
				allCategory.add(category.toString());
				if (measureAry.length > 1) {
					for (int i = 0; i < measureAry.length; i++) {
						String measureStr = measureAry[i];
						String seriesStr = measureDisAry[i];
						allSeries.add(seriesStr);
						Object measure = String.valueOf(setIter.getValue(measureStr));
						String tempMeasuer = allMeasure.get(category.toString() + "*" + seriesStr);
						if (tempMeasuer != null && !"".equals(tempMeasuer)) {
							tempMeasuer = tempMeasuer + "," + measure.toString();
						} else {
							tempMeasuer = measure.toString();
						}

						allMeasure.put(category.toString() + "*" + seriesStr, tempMeasuer);
					}
				} else if (measureAry.length == 1) {
					String measureStr = measureAry[0];
					String seriesStr = String.valueOf(setIter.getValue(seriesExp));
					allSeries.add(seriesStr);
					Object measure = String.valueOf(setIter.getValue(measureStr));
					String tempMeasuer = allMeasure.get(category.toString() + "*" + seriesStr);
					if (tempMeasuer != null && !"".equals(tempMeasuer)) {
						tempMeasuer = tempMeasuer + "," + measure.toString();
					} else {
						tempMeasuer = measure.toString();
					}

					allMeasure.put(category.toString() + "*" + seriesStr, tempMeasuer);
				}
			}
		} catch (OdaException odaEx) {
			logger.warn("读取图表数据时发生错误！", odaEx);
			return "";
		}
		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement.addElement("category");
			oneCategoryElement.addAttribute("label", category);
		}

		// The first mode is the default for every series. It is replaced per series only when more
		// than one mode is given.
		String calculateStr = calculateAry[0];

		int count = 0;
		int length = allSeries.size();
		for (String series : allSeries) {
			if (calculateAry.length > 1)
				calculateStr = calculateAry[count];
			Element oneseriesElement = chartElement.addElement("dataset");
			oneseriesElement.addAttribute("seriesName", series);
			// The last series is a line, and with three or more series the second-to-last is an
			// area.
			if (length >= 2 && count + 1 == length)
				oneseriesElement.addAttribute("renderAs", "Line");
			if (length >= 3 && count + 2 == length)
				oneseriesElement.addAttribute("renderAs", "Area");
			for (String category : allCategory) {
				String measure = allMeasure.get(category + "*" + series);
				Element setElement = oneseriesElement.addElement("set");
				setElement.addAttribute("value", culateMeasure(measure, calculateStr));
			}
			count++;
		}
		return chartElement.asXML();
	}

	/**
	 * 渲染多指标柱状折线组合3D图
	 * @param queryResult
	 * @param propMap
	 * @param chartProperty
	 * @param displayMap
	 * @param calculate
	 * @return
	 */
	private String renderMSColumnLine3D(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		// Same grouping as renderMSCombi2D, but only the last series gets a render type. There is
		// no area series.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("data");
		chartElement.addAttribute("xAxisName", displayMap.get("dataCategory"));
		chartElement.addAttribute("yAxisName", "值");

		String categoryExp = propMap.get("dataCategory");
		String seriesExp = propMap.get("dataSeries");
		String measureExp = propMap.get("dataMeasure");

		// Multiple measures become one series each, named by their display names. One measure is
		// split into series by the dataSeries column.
		String[] measureAry = measureExp.split("@");
		String[] calculateAry = calculate.split("@");
		String[] measureDisAry = displayMap.get("dataMeasure").split("@");

		ResultSetIterator setIter = queryResult.getResultIterator();
		Set<String> allCategory = new LinkedHashSet<String>();
		Set<String> allSeries = new LinkedHashSet<String>();
		Map<String, String> allMeasure = new HashMap<String, String>();
		try {
			while (setIter.next()) {
				Object category = String.valueOf(setIter.getValue(categoryExp));
				allCategory.add(category.toString());
				if (measureAry.length > 1) {
					for (int i = 0; i < measureAry.length; i++) {
						String measureStr = measureAry[i];
						String seriesStr = measureDisAry[i];
						allSeries.add(seriesStr);
						Object measure = String.valueOf(setIter.getValue(measureStr));
						String tempMeasuer = allMeasure.get(category.toString() + "*" + seriesStr);
						if (tempMeasuer != null && !"".equals(tempMeasuer)) {
							tempMeasuer = tempMeasuer + "," + measure.toString();
						} else {
							tempMeasuer = measure.toString();
						}

						allMeasure.put(category.toString() + "*" + seriesStr, tempMeasuer);
					}
				} else if (measureAry.length == 1) {
					String measureStr = measureAry[0];
					String seriesStr = String.valueOf(setIter.getValue(seriesExp));
					allSeries.add(seriesStr);
					Object measure = String.valueOf(setIter.getValue(measureStr));
					String tempMeasuer = allMeasure.get(category.toString() + "*" + seriesStr);
					if (tempMeasuer != null && !"".equals(tempMeasuer)) {
						tempMeasuer = tempMeasuer + "," + measure.toString();
					} else {
						tempMeasuer = measure.toString();
					}

					allMeasure.put(category.toString() + "*" + seriesStr, tempMeasuer);
				}
			}
		} catch (OdaException odaEx) {
			logger.warn("读取图表数据时发生错误！", odaEx);
			return "";
		}
		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement.addElement("category");
			oneCategoryElement.addAttribute("label", category);
		}

		// The series at position n takes the n-th mode when several modes are given. Otherwise
		// every series uses the first mode.
		String calculateStr = calculateAry[0];

		int count = 0;
		int length = allSeries.size();
		for (String series : allSeries) {
			if (calculateAry.length > 1)
				calculateStr = calculateAry[count];
			Element oneseriesElement = chartElement.addElement("dataset");
			oneseriesElement.addAttribute("seriesName", series);
			// Only with two or more series is the last one drawn as a line; all others use the
			// chart's default type.
			if (length >= 2 && count + 1 == length)
				oneseriesElement.addAttribute("renderAs", "Line");
			for (String category : allCategory) {
				String measure = allMeasure.get(category + "*" + series);
				Element setElement = oneseriesElement.addElement("set");
				setElement.addAttribute("value", culateMeasure(measure, calculateStr));
			}
			count++;
		}
		return chartElement.asXML();
	}

	/**
	 * 渲染多指标折线柱状组合2D图(双y轴) 
	 * @param queryResult
	 * @param propMap
	 * @param chartProperty
	 * @param displayMap
	 * @param calculate
	 * @return
	 */
	private String renderMSCombiDY2D(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		// Same grouping as renderMSCombi2D, but the trailing series moves to the secondary y axis
		// instead of changing render type.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("data");
		chartElement.addAttribute("xAxisName", displayMap.get("dataCategory"));
		chartElement.addAttribute("yAxisName", "值");

		String categoryExp = propMap.get("dataCategory");
		String seriesExp = propMap.get("dataSeries");
		String measureExp = propMap.get("dataMeasure");

		// The measure list decides the series source: several measures name the series by display
		// name, and a single measure takes series names from the dataSeries column.
		String[] measureAry = measureExp.split("@");
		String[] calculateAry = calculate.split("@");
		String[] measureDisAry = displayMap.get("dataMeasure").split("@");

		ResultSetIterator setIter = queryResult.getResultIterator();
		Set<String> allCategory = new LinkedHashSet<String>();
		Set<String> allSeries = new LinkedHashSet<String>();
		Map<String, String> allMeasure = new HashMap<String, String>();
		try {
			while (setIter.next()) {
				Object category = String.valueOf(setIter.getValue(categoryExp));
				allCategory.add(category.toString());
				if (measureAry.length > 1) {
					for (int i = 0; i < measureAry.length; i++) {
						String measureStr = measureAry[i];
						String seriesStr = measureDisAry[i];
						allSeries.add(seriesStr);
						Object measure = String.valueOf(setIter.getValue(measureStr));
						String tempMeasuer = allMeasure.get(category.toString() + "*" + seriesStr);
						if (tempMeasuer != null && !"".equals(tempMeasuer)) {
							tempMeasuer = tempMeasuer + "," + measure.toString();
						} else {
							tempMeasuer = measure.toString();
						}

						allMeasure.put(category.toString() + "*" + seriesStr, tempMeasuer);
					}
				} else if (measureAry.length == 1) {
					String measureStr = measureAry[0];
					String seriesStr = String.valueOf(setIter.getValue(seriesExp));
					allSeries.add(seriesStr);
					Object measure = String.valueOf(setIter.getValue(measureStr));
					String tempMeasuer = allMeasure.get(category.toString() + "*" + seriesStr);
					if (tempMeasuer != null && !"".equals(tempMeasuer)) {
						tempMeasuer = tempMeasuer + "," + measure.toString();
					} else {
						tempMeasuer = measure.toString();
					}

					allMeasure.put(category.toString() + "*" + seriesStr, tempMeasuer);
				}
			}
		} catch (OdaException odaEx) {
			logger.warn("读取图表数据时发生错误！", odaEx);
			return "";
		}
		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement.addElement("category");
			oneCategoryElement.addAttribute("label", category);
		}

		// Per-series modes follow series position when more than one is given. Otherwise the first
		// mode applies to all series.
		String calculateStr = calculateAry[0];

		int count = 0;
		int length = allSeries.size();
		for (String series : allSeries) {
			if (calculateAry.length > 1)
				calculateStr = calculateAry[count];
			Element oneseriesElement = chartElement.addElement("dataset");
			oneseriesElement.addAttribute("seriesName", series);
			// With at least two series the last one is plotted against the secondary axis, so it
			// may use a different scale.
			if (length >= 2 && count + 1 == length)
				oneseriesElement.addAttribute("parentYAxis", "S");
			for (String category : allCategory) {
				String measure = allMeasure.get(category + "*" + series);
				Element setElement = oneseriesElement.addElement("set");
				setElement.addAttribute("value", culateMeasure(measure, calculateStr));
			}
			count++;
		}
		return chartElement.asXML();
	}

	/**
	 * 渲染多指标柱状3D折线组合图(双y轴)
	 * @param queryResult
	 * @param propMap
	 * @param chartProperty
	 * @param displayMap
	 * @param calculate
	 * @return
	 */
	private String renderMSColumn3DLineDY(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		// Produces the same XML as renderMSCombiDY2D: a categories-by-series grid with the last
		// series on the secondary axis.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("data");
		chartElement.addAttribute("xAxisName", displayMap.get("dataCategory"));
		chartElement.addAttribute("yAxisName", "值");

		String categoryExp = propMap.get("dataCategory");
		String seriesExp = propMap.get("dataSeries");
		String measureExp = propMap.get("dataMeasure");

		// Measures, modes and display names are split on "@" and matched by position, as in the
		// other multi-measure renderers.
		String[] measureAry = measureExp.split("@");
		String[] calculateAry = calculate.split("@");
		String[] measureDisAry = displayMap.get("dataMeasure").split("@");

		ResultSetIterator setIter = queryResult.getResultIterator();
		Set<String> allCategory = new LinkedHashSet<String>();
		Set<String> allSeries = new LinkedHashSet<String>();
		Map<String, String> allMeasure = new HashMap<String, String>();
		try {
			while (setIter.next()) {
				Object category = String.valueOf(setIter.getValue(categoryExp));
				allCategory.add(category.toString());
				if (measureAry.length > 1) {
					for (int i = 0; i < measureAry.length; i++) {
						String measureStr = measureAry[i];
						String seriesStr = measureDisAry[i];
						allSeries.add(seriesStr);
						Object measure = String.valueOf(setIter.getValue(measureStr));
						String tempMeasuer = allMeasure.get(category.toString() + "*" + seriesStr);
						if (tempMeasuer != null && !"".equals(tempMeasuer)) {
							tempMeasuer = tempMeasuer + "," + measure.toString();
						} else {
							tempMeasuer = measure.toString();
						}

						allMeasure.put(category.toString() + "*" + seriesStr, tempMeasuer);
					}
				} else if (measureAry.length == 1) {
					String measureStr = measureAry[0];
					String seriesStr = String.valueOf(setIter.getValue(seriesExp));
					allSeries.add(seriesStr);
					Object measure = String.valueOf(setIter.getValue(measureStr));
					String tempMeasuer = allMeasure.get(category.toString() + "*" + seriesStr);
					if (tempMeasuer != null && !"".equals(tempMeasuer)) {
						tempMeasuer = tempMeasuer + "," + measure.toString();
					} else {
						tempMeasuer = measure.toString();
					}

					allMeasure.put(category.toString() + "*" + seriesStr, tempMeasuer);
				}
			}
		} catch (OdaException odaEx) {
			logger.warn("读取图表数据时发生错误！", odaEx);
			return "";
		}
		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement.addElement("category");
			oneCategoryElement.addAttribute("label", category);
		}

		// Default mode for all series, replaced per series when a list of modes is given.
		String calculateStr = calculateAry[0];
		int count = 0;
		int length = allSeries.size();
		for (String series : allSeries) {
			if (calculateAry.length > 1)
				calculateStr = calculateAry[count];
			Element oneseriesElement = chartElement.addElement("dataset");
			oneseriesElement.addAttribute("seriesName", series);
			// With two or more series the last is bound to the secondary y axis; a single series
			// stays on the primary one.
			if (length >= 2 && count + 1 == length)
				oneseriesElement.addAttribute("parentYAxis", "S");
			for (String category : allCategory) {
				String measure = allMeasure.get(category + "*" + series);
				Element setElement = oneseriesElement.addElement("set");
				setElement.addAttribute("value", culateMeasure(measure, calculateStr));
			}
			count++;
		}
		return chartElement.asXML();
	}

	/**
	 * 渲染多指标堆积柱状3D折线组合图(双y轴)
	 * @param queryResult
	 * @param propMap
	 * @param chartProperty
	 * @param displayMap
	 * @param calculate
	 * @return
	 */
	private String renderStackedColumn3DLineDY(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		// Also produces the same XML as renderMSCombiDY2D. Only the chart type chosen by the
		// client differs.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("data");
		chartElement.addAttribute("xAxisName", displayMap.get("dataCategory"));
		chartElement.addAttribute("yAxisName", "值");

		String categoryExp = propMap.get("dataCategory");
		String seriesExp = propMap.get("dataSeries");
		String measureExp = propMap.get("dataMeasure");

		// Several measures become one series each; one measure is split into series by the
		// dataSeries column values.
		String[] measureAry = measureExp.split("@");
		String[] calculateAry = calculate.split("@");
		String[] measureDisAry = displayMap.get("dataMeasure").split("@");

		ResultSetIterator setIter = queryResult.getResultIterator();
		Set<String> allCategory = new LinkedHashSet<String>();
		Set<String> allSeries = new LinkedHashSet<String>();
		Map<String, String> allMeasure = new HashMap<String, String>();
		try {
			while (setIter.next()) {
				Object category = String.valueOf(setIter.getValue(categoryExp));
				allCategory.add(category.toString());
				if (measureAry.length > 1) {
					for (int i = 0; i < measureAry.length; i++) {
						String measureStr = measureAry[i];
						String seriesStr = measureDisAry[i];
						allSeries.add(seriesStr);
						Object measure = String.valueOf(setIter.getValue(measureStr));
						String tempMeasuer = allMeasure.get(category.toString() + "*" + seriesStr);
						if (tempMeasuer != null && !"".equals(tempMeasuer)) {
							tempMeasuer = tempMeasuer + "," + measure.toString();
						} else {
							tempMeasuer = measure.toString();
						}

						allMeasure.put(category.toString() + "*" + seriesStr, tempMeasuer);
					}
				} else if (measureAry.length == 1) {
					String measureStr = measureAry[0];
					String seriesStr = String.valueOf(setIter.getValue(seriesExp));
					allSeries.add(seriesStr);
					Object measure = String.valueOf(setIter.getValue(measureStr));
					String tempMeasuer = allMeasure.get(category.toString() + "*" + seriesStr);
					if (tempMeasuer != null && !"".equals(tempMeasuer)) {
						tempMeasuer = tempMeasuer + "," + measure.toString();
					} else {
						tempMeasuer = measure.toString();
					}

					allMeasure.put(category.toString() + "*" + seriesStr, tempMeasuer);
				}
			}
		} catch (OdaException odaEx) {
			logger.warn("读取图表数据时发生错误！", odaEx);
			return "";
		}
		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement.addElement("category");
			oneCategoryElement.addAttribute("label", category);

		}

		// The first mode applies to all series unless a list of modes gives each series its own.
		String calculateStr = calculateAry[0];
		int count = 0;
		int length = allSeries.size();
		for (String series : allSeries) {
			if (calculateAry.length > 1)
				calculateStr = calculateAry[count];
			Element oneseriesElement = chartElement.addElement("dataset");
			oneseriesElement.addAttribute("seriesName", series);
			// With two or more series only the last one goes to the secondary axis.
			if (length >= 2 && count + 1 == length)
				oneseriesElement.addAttribute("parentYAxis", "S");
			for (String category : allCategory) {
				String measure = allMeasure.get(category + "*" + series);
				Element setElement = oneseriesElement.addElement("set");
				setElement.addAttribute("value", culateMeasure(measure, calculateStr));
			}
			count++;
		}
		return chartElement.asXML();
	}

	/**
	 * @param queryResult
	 * @param propMap
	 * @param chartProperty
	 * @param displayMap
	 * @param calculate
	 * @return
	 * @description 渲染多指标3D柱状图
	 */
	private String renderThreeChart(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		// Fallback for unlisted chart types with three or more DATA items. It groups rows like the
		// other multi-measure renderers but gives no series a render type or axis.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("data");
		chartElement.addAttribute("xAxisName", displayMap.get("dataCategory"));
		chartElement.addAttribute("yAxisName", "值");

		String categoryExp = propMap.get("dataCategory");
		String seriesExp = propMap.get("dataSeries");
		String measureExp = propMap.get("dataMeasure");

		// Several measures produce one series each, named by display name; a single measure splits
		// rows into series by dataSeries.
		String[] measureAry = measureExp.split("@");
		String[] calculateAry = calculate.split("@");
		String[] measureDisAry = displayMap.get("dataMeasure").split("@");

		ResultSetIterator setIter = queryResult.getResultIterator();
		Set<String> allCategory = new LinkedHashSet<String>();
		Set<String> allSeries = new LinkedHashSet<String>();
		Map<String, String> allMeasure = new HashMap<String, String>();
		try {
			while (setIter.next()) {
				Object category = String.valueOf(setIter.getValue(categoryExp));
				allCategory.add(category.toString());
				if (measureAry.length > 1) {
					for (int i = 0; i < measureAry.length; i++) {
						String measureStr = measureAry[i];
						String seriesStr = measureDisAry[i];
						allSeries.add(seriesStr);
						Object measure = String.valueOf(setIter.getValue(measureStr));
						String tempMeasuer = allMeasure.get(category.toString() + "*" + seriesStr);
						if (tempMeasuer != null && !"".equals(tempMeasuer)) {
							tempMeasuer = tempMeasuer + "," + measure.toString();
						} else {
							tempMeasuer = measure.toString();
						}

						allMeasure.put(category.toString() + "*" + seriesStr, tempMeasuer);
					}
				} else if (measureAry.length == 1) {
					String measureStr = measureAry[0];
					String seriesStr = String.valueOf(setIter.getValue(seriesExp));
					allSeries.add(seriesStr);
					Object measure = String.valueOf(setIter.getValue(measureStr));
					String tempMeasuer = allMeasure.get(category.toString() + "*" + seriesStr);
					if (tempMeasuer != null && !"".equals(tempMeasuer)) {
						tempMeasuer = tempMeasuer + "," + measure.toString();
					} else {
						tempMeasuer = measure.toString();
					}

					allMeasure.put(category.toString() + "*" + seriesStr, tempMeasuer);
				}
			}
		} catch (OdaException odaEx) {
			logger.warn("读取图表数据时发生错误！", odaEx);
			return "";
		}
		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement.addElement("category");
			oneCategoryElement.addAttribute("label", category);

		}

		int i = 0;
		// Per-series modes follow series position when more than one is given; otherwise the first
		// mode is used for every series.
		String calculateStr = calculateAry[0];
		for (String series : allSeries) {
			if (calculateAry.length > 1)
				calculateStr = calculateAry[i];
			Element oneseriesElement = chartElement.addElement("dataset");
			oneseriesElement.addAttribute("seriesName", series);
			for (String category : allCategory) {
				String measure = allMeasure.get(category + "*" + series);
				Element setElement = oneseriesElement.addElement("set");
				setElement.addAttribute("value", culateMeasure(measure, calculateStr));
			}
			i++;
		}
		return chartElement.asXML();
	}

	/**
	 * 渲染2D柱状图、饼状图
	 * @param queryResult
	 * @param propMap
	 * @param chartProperty
	 * @param displayMap
	 * @param calculate
	 * @return
	 */
	private String renderTwoChart(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		// Fallback for unlisted types with exactly two DATA items: one labelled set per distinct
		// category, with that category's values reduced to one number.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("data");
		chartElement.addAttribute("xAxisName", displayMap.get("dataCategory"));
		chartElement.addAttribute("yAxisName", displayMap.get("dataMeasure"));

		String categoryExp = propMap.get("dataCategory");
		String measureExp = propMap.get("dataMeasure");

		ResultSetIterator setIter = queryResult.getResultIterator();
		// A LinkedHashMap keeps categories in first-appearance order. Example: rows (A, 2), (B,
		// 4), (A, 6) with "average" give A = 4.0 then B = 4.0.
		Map<String, String> allMeasure = new LinkedHashMap<String, String>();
		try {
			while (setIter.next()) {
				Object category = String.valueOf(setIter.getValue(categoryExp));
				Object measure = String.valueOf(setIter.getValue(measureExp));

				String tempMeasuer = allMeasure.get(category.toString());
				if (tempMeasuer != null && !"".equals(tempMeasuer)) {
					tempMeasuer = tempMeasuer + "," + measure.toString();
				} else {
					tempMeasuer = measure.toString();
				}
				allMeasure.put(category.toString(), tempMeasuer);
			}
			// The sets are written inside the try block, after all rows are read, so a read error
			// discards the partly built chart and returns an empty string.
			for (String category : allMeasure.keySet()) {
				Element oneSetElement = chartElement.addElement("set");
				oneSetElement.addAttribute("label", category);
				String measure = allMeasure.get(category);
				oneSetElement.addAttribute("value", culateMeasure(measure, calculate));
			}

		} catch (OdaException odaEx) {
			logger.warn("读取图表数据时发生错误！", odaEx);
			return "";
		}
		return chartElement.asXML();
	}

	/**
	 * 渲染指针仪表盘
	 * @param queryResult
	 * @param propMap
	 * @param chartProperty
	 * @param displayMap
	 * @param calculate
	 * @return
	 */
	private String renderAngularGauge(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		// Collapses the whole result to one needle value. The fixed attributes set a half-circle
		// dial from 180 to 0 degrees with Bad and Good end labels.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("data");
		chartElement.addAttribute("lowerLimitDisplay", "Bad");
		chartElement.addAttribute("upperLimitDisplay", "Good");
		chartElement.addAttribute("gaugeEndAngle", "0");
		chartElement.addAttribute("gaugeStartAngle", "180");
		chartElement.addAttribute("palette", "1");
		chartElement.addAttribute("tickValueDistance", "20");

		String measuerExpr = propMap.get("dataMeasure");
		if (measuerExpr != null && !measuerExpr.equals("")) {
			ResultSetIterator setIter = queryResult.getResultIterator();
			Element dialsElement = chartElement.addElement("dials");
			try {
				String measureStr = "";
				while (setIter.next()) {
					Object meausure = String.valueOf(setIter.getValue(measuerExpr));
					// Every row's measure is joined into one comma list with a leading comma.
					// Example: rows 3 and 5 give ",3,5".
					measureStr = measureStr + "," + meausure.toString();
				}
				// Drops the leading comma, so ",3,5" becomes "3,5". With no rows the string stays
				// empty; numeric modes then fail to parse it and culateMeasure returns the empty
				// string.
				measureStr = measureStr.length() > 0 ? measureStr.substring(1, measureStr.length()) : measureStr;
				Element dialElement = dialsElement.addElement("dial");
				// The reduced value is written as an attribute of the single dial element.
				dialElement.addAttribute("value", culateMeasure(measureStr, calculate));
				dialElement.addAttribute("rearExtension", "10");
			} catch (OdaException odaEx) {
				logger.warn("读取图表数据时发生错误！", odaEx);
				return "";
			}
		}
		return chartElement.asXML();
	}

	// 按 calculate 指定的方式汇总逗号分隔的度量值，无法计算时原样返回
	private String culateMeasure(String measureStr,String calculate){
		// A missing value becomes the literal text "null", the same text String.valueOf gives a
		// null cell elsewhere, so null and "null" cells are indistinguishable downstream.
		if(measureStr==null)return "null";
		// split drops trailing empty items, so "3,," becomes ["3"], while "" becomes [""] and ","
		// becomes an empty array.
		String[] measureArray=measureStr.split(",");
		try{
			// A null mode throws NullPointerException here; the generic catch below then returns
			// the raw values unchanged. An unknown mode falls through to the same raw return.
			if(calculate.equals("average")){
				double sum =0;
				for(int i=0;i<measureArray.length;i++){
					sum+=Double.parseDouble(measureArray[i]);
				}
				// The length check matters only for input made of commas alone, such as ",", which
				// splits to nothing. That case falls through and the raw string is returned.
				// Example: "2,4,9" gives 15/3 = "5.0".
				if(measureArray.length>0)return String.valueOf(sum/measureArray.length);
			}else if(calculate.equals("sum")){
				double sum =0;
				for(int i=0;i<measureArray.length;i++){
					sum+=Double.parseDouble(measureArray[i]);
				}
				// The sum is printed as a double. Example: "2,4,9" gives "15.0".
				if(measureArray.length>0)return String.valueOf(sum);
			}else if(calculate.equals("maximum")){
				if(measureArray.length>0){
					// Starts from the first item and keeps the larger value. Example: "2,4,9"
					// gives "9.0".
					double max=Double.parseDouble(measureArray[0]);
					for(int i=1;i<measureArray.length;i++){
						if(max<Double.parseDouble(measureArray[i]))max=Double.parseDouble(measureArray[i]);
					}
					return String.valueOf(max);
				}
			}else if(calculate.equals("minimum")){
				if(measureArray.length>0){
					// Starts from the first item and keeps the smaller value. Example: "2,4,9"
					// gives "2.0".
					double min=Double.parseDouble(measureArray[0]);
					for(int i=1;i<measureArray.length;i++){
						if(min>Double.parseDouble(measureArray[i]))min=Double.parseDouble(measureArray[i]);
					}
					return String.valueOf(min);
				}
			}else if(calculate.equals("first")){
				if(measureArray.length>0){
					// The first and last modes return the item text without parsing, so
					// non-numeric values such as "null" pass through them unchanged.
					return measureArray[0];
				}
			}else if(calculate.equals("last")){
				if(measureArray.length>0){
					return measureArray[measureArray.length-1];
				}
			}else if(calculate.equals("count")){
				// Counts the items left after split, without parsing. Example: "2,4,9" gives "3",
				// and "3,," gives "1".
				return String.valueOf(measureArray.length);
			}
			// Reached for unknown modes and for comma-only input; both return the original string.
			return measureStr;

		}catch (NumberFormatException e) {
			// Any item that is not a number, such as "null" or "", makes the numeric modes return
			// the original comma list instead of a partial result.
			return measureStr;
		}catch (Exception ex) {
			return measureStr;
		}
	}
	/**
	 * 渲染灯
	 * @param queryResult
	 * @param propMap
	 * @param chartProperty
	 * @param displayMap
	 * @param calculate
	 * @return
	 */
	private String renderBulb(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		// Reduces all rows to one value on a fixed 0 to 100 percent scale.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("data");
		chartElement.addAttribute("lowerLimit", "0");
		chartElement.addAttribute("upperLimit", "100");
		chartElement.addAttribute("numberSuffix", "%");

		String measuerExpr = propMap.get("dataMeasure");
		if (measuerExpr != null && !measuerExpr.equals("")) {
			ResultSetIterator setIter = queryResult.getResultIterator();
			try {
				String measureStr = "";
				while (setIter.next()) {
					Object meausure = String.valueOf(setIter.getValue(measuerExpr));
					// Builds a leading-comma list of every row's measure; the next step removes
					// that first comma.
					measureStr = measureStr + "," + meausure.toString();
				}
				measureStr = measureStr.length() > 0 ? measureStr.substring(1, measureStr.length()) : measureStr;
				Element valueElement = chartElement.addElement("value");
				// The value is written as element text, not as an attribute as in the dial and
				// pointer renderers.
				valueElement.setText(culateMeasure(measureStr, calculate));
			} catch (OdaException odaEx) {
				logger.warn("读取图表数据时发生错误！", odaEx);
				return "";
			}
		}
		return chartElement.asXML();
	}

	/**
	 * 渲染LED表
	 * @param queryResult
	 * @param propMap
	 * @param chartProperty
	 * @param displayMap
	 * @param calculate
	 * @return
	 */
	private String renderHLEDorVLED(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		// Reduces every row to one value with Bad and Good end labels; the same output serves the
		// horizontal and vertical types.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("data");
		chartElement.addAttribute("lowerLimitDisplay", "Bad");
		chartElement.addAttribute("upperLimitDisplay", "Good");
		chartElement.addAttribute("palette", "1");
		chartElement.addAttribute("chartRightMargin", "20");

		String measuerExpr = propMap.get("dataMeasure");
		if (measuerExpr != null && !measuerExpr.equals("")) {
			ResultSetIterator setIter = queryResult.getResultIterator();
			try {
				String measureStr = "";
				while (setIter.next()) {
					Object meausure = String.valueOf(setIter.getValue(measuerExpr));
					// Every row's measure joins a comma list whose leading comma is removed next.
					measureStr = measureStr + "," + meausure.toString();
				}
				measureStr = measureStr.length() > 0 ? measureStr.substring(1, measureStr.length()) : measureStr;
				Element valueElement = chartElement.addElement("value");
				// With no rows the list is empty, so the numeric modes return an empty text.
				valueElement.setText(culateMeasure(measureStr, calculate));
			} catch (OdaException odaEx) {
				logger.warn("读取图表数据时发生错误！", odaEx);
				return "";
			}
		}

		return chartElement.asXML();
	}

	private String renderHLinearGauge(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		// Reduces all rows to one value placed on a single pointer of a horizontal scale.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("data");
		chartElement.addAttribute("lowerLimitDisplay", "Bad");
		chartElement.addAttribute("upperLimitDisplay", "Good");
		chartElement.addAttribute("palette", "1");
		chartElement.addAttribute("chartRightMargin", "20");

		String measuerExpr = propMap.get("dataMeasure");
		if (measuerExpr != null && !measuerExpr.equals("")) {
			ResultSetIterator setIter = queryResult.getResultIterator();
			// The pointers container is created before reading rows, so it stays in the output
			// when there is no row to aggregate.
			Element pointersElement = chartElement.addElement("pointers");
			try {
				String measureStr = "";
				while (setIter.next()) {
					Object meausure = String.valueOf(setIter.getValue(measuerExpr));
					measureStr = measureStr + "," + meausure.toString();
				}
				measureStr = measureStr.length() > 0 ? measureStr.substring(1, measureStr.length()) : measureStr;
				Element pointerElement = pointersElement.addElement("pointer");
				// The reduced value goes on the single pointer as an attribute.
				pointerElement.addAttribute("value", culateMeasure(measureStr, calculate));

			} catch (OdaException odaEx) {
				logger.warn("读取图表数据时发生错误！", odaEx);
				return "";
			}
		}
		return chartElement.asXML();
	}

	private String renderThermometerorCylinder(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		// Reduces all rows to a single fill value; the same XML serves both chart types.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("data");
		chartElement.addAttribute("palette", "4");
		chartElement.addAttribute("defaultAnimation", "0");

		String measuerExpr = propMap.get("dataMeasure");
		if (measuerExpr != null && !measuerExpr.equals("")) {
			ResultSetIterator setIter = queryResult.getResultIterator();
			try {
				String measureStr = "";
				while (setIter.next()) {
					Object meausure = String.valueOf(setIter.getValue(measuerExpr));
					// Rows are joined into one comma list and reduced by the chosen mode below.
					measureStr = measureStr + "," + meausure.toString();
				}
				measureStr = measureStr.length() > 0 ? measureStr.substring(1, measureStr.length()) : measureStr;
				Element valueElement = chartElement.addElement("value");
				valueElement.setText(culateMeasure(measureStr, calculate));
			} catch (OdaException odaEx) {
				logger.warn("读取图表数据时发生错误！", odaEx);
				return "";
			}
		}

		return chartElement.asXML();
	}

	private String renderVBulletorHBullet(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		// Emits one aggregated value with no chart-level attributes, for both bullet orientations.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("data");

		String measuerExpr = propMap.get("dataMeasure");
		if (measuerExpr != null && !measuerExpr.equals("")) {
			ResultSetIterator setIter = queryResult.getResultIterator();
			try {
				String measureStr = "";
				while (setIter.next()) {
					Object meausure = String.valueOf(setIter.getValue(measuerExpr));
					// All rows are joined as one comma list; the leading comma is removed before
					// aggregation.
					measureStr = measureStr + "," + meausure.toString();
				}
				measureStr = measureStr.length() > 0 ? measureStr.substring(1, measureStr.length()) : measureStr;
				Element valueElement = chartElement.addElement("value");
				valueElement.setText(culateMeasure(measureStr, calculate));
			} catch (OdaException odaEx) {
				logger.warn("读取图表数据时发生错误！", odaEx);
				return "";
			}
		}

		return chartElement.asXML();
	}

	private String renderTable(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		// Lays out rows as series: each result row becomes its own dataset named by its zero-based
		// index, with one cell per distinct category.
		Document chartDoc = DocumentHelper.createDocument();
		Element chartElement = chartDoc.addElement("data");
		chartElement.addAttribute("xAxisName", displayMap.get("dataCategory"));
		chartElement.addAttribute("yAxisName", displayMap.get("dataMeasure"));

		String categoryExp = propMap.get("dataCategory");
		String measureExp = propMap.get("dataMeasure");
		ResultSetIterator setIter = queryResult.getResultIterator();
		Set<String> allCategory = new LinkedHashSet<String>();
		Set<String> allSeries = new LinkedHashSet<String>();
		Map<String, String> allMeasure = new HashMap<String, String>();

		try {
			int count = 0;
			while (setIter.next()) {
				Object category = String.valueOf(setIter.getValue(categoryExp));
				Object measure = String.valueOf(setIter.getValue(measureExp));
				allCategory.add(category.toString());
				allSeries.add(String.valueOf(count));
				// Each cell holds one raw value keyed category*rowIndex. Values are neither joined
				// nor reduced, so calculate is not used.
				allMeasure.put(category.toString() + "*" + String.valueOf(count), measure.toString());
				count++;
			}
		} catch (OdaException odaEx) {
			logger.warn("读取图表数据时发生错误！", odaEx);
			return "";
		}
		Element categoryElement = chartElement.addElement("categories");
		for (String category : allCategory) {
			Element oneCategoryElement = categoryElement.addElement("category");
			oneCategoryElement.addAttribute("label", category);
		}

		for (String series : allSeries) {
			Element oneseriesElement = chartElement.addElement("dataset");
			oneseriesElement.addAttribute("seriesName", series);
			// Every dataset gets a cell for every category. Example: rows (A, 1) and (B, 2) give
			// series "0" with A = 1 and an empty B cell, and series "1" with an empty A cell and B
			// = 2.
			for (String category : allCategory) {
				String measure = allMeasure.get(category + "*" + series);
				Element setElement = oneseriesElement.addElement("set");
				setElement.addAttribute("value", measure);
			}
		}
		return chartElement.asXML();
	}

	private String renderGatt(QueryResult queryResult, Map<String, String> propMap, String chartProperty,
			Map<String, String> displayMap, String calculate) {
		return "";
	}

	private String renderBubble(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		return "";
	}

	private String renderScatter(QueryResult queryResult, Map<String, String> propMap,
			String chartProperty, Map<String, String> displayMap, String calculate) {
		return "";
	}
}
