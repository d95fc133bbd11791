/*
 * Turns tooltip function strings into display text by running them through a BeanShell
 * interpreter, with the current value bound as $value and its unit as $valueUnit. Attribute and
 * status strings of the form "name:expression" evaluate the expression against the model's value;
 * without a colon, the raw value is returned. Performance strings must carry "kind:expression".
 * The kind (sum, avg, max, min or first; anything else averages) picks how the list of performance
 * samples is reduced. That result is rounded to two decimals before the expression sees it. One
 * shared instance is exposed, and its formatter is locked around each use.
 */
package com.callaria.live.config.impl.function;

import bsh.EvalError;
import bsh.Interpreter;

import com.callaria.live.config.entity.MoreInfoModel;
import com.callaria.live.config.entity.ToolTipAttrModel;
import com.callaria.live.config.entity.ToolTipPerfModel;
import com.callaria.live.config.entity.ToolTipStatusModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 内容悬停函数解析器，将函数按如下规则解析为实际值：
 * <li>性能按“函数名:函数表达式”解析，函数名为“sum、avg、max、min、first”中的任意一个，不区分大小写；其他函数名按平均值计算
 * <li>属性、状态含“:”时按冒号后的函数表达式计算，否则直接返回原值
 * <li>函数表达式中可使用$value和$valueUnit
 * 
 */
public class ToolTipFunctionParser {
	private static final Log logger = LogFactory.getLog(ToolTipFunctionParser.class);
	private static final String CALCULATION_AVG = "avg";
	private static final String CALCULATION_SUM = "sum";
	private static final String CALCULATION_FIRST = "first";
	private static final String CALCULATION_MAX = "max";
	private static final String CALCULATION_MIN = "min";

	private static ToolTipFunctionParser instance = new ToolTipFunctionParser();

	/**
	 * Shared by every caller of the singleton; DecimalFormat is not thread-safe, hence the
	 * synchronized block in parserPerfFunc.
	 */
	DecimalFormat df = new DecimalFormat("#0.00");

	public static ToolTipFunctionParser getInstacne() {
		return instance;
	}

	/**
	 * 解析属性内容悬停函数表达式
	 */
	public String parserAttributeFunc(ToolTipAttrModel attrModel, String funcStr) {
		Object evaVal = null;
		// 判断是否有函数代入，不存在函数，直接返回属性值
		if (funcStr.indexOf(":") > 0) {
			String[] funStrAry = funcStr.split(":", 2);
			evaVal = evaluateExpression(funStrAry[1], attrModel.getValue(), "");
			return String.valueOf(evaVal);
		} else {
			return String.valueOf(attrModel.getValue());
		}
	}

	/**
	 * 解析状态内容悬停函数表达式
	 */
	public String parserStatusFunc(ToolTipStatusModel statusModel, String funcStr) {
		Object evaVal = null;
		// 判断是否有函数代入，不存在函数，直接返回状态值
		if (funcStr.indexOf(":") > 0) {
			String[] funStrAry = funcStr.split(":", 2);
			evaVal = evaluateExpression(funStrAry[1], statusModel.getValue(), "");
			return String.valueOf(evaVal);
		} else {
			return String.valueOf(statusModel.getValue());
		}
	}

	/**
	 * Evaluates the whole string as the expression, with no "name:" prefix to strip.
	 */
	public String parserPropertyFunc(String propVal, String funcStr) {
		Object evaVal = evaluateExpression(funcStr, propVal, "");
		return String.valueOf(evaVal);
	}

	/**
	 * 解析性能内容悬停函数表达式
	 */
	public String parserPerfFunc(ToolTipPerfModel perfModel, String funcStr) {
		// The string must contain a colon: the part before it selects the aggregation, and the
		// part after it is the expression.
		String[] funStrAry1 = funcStr.split(":", 2);
		String funStr1 = funStrAry1[0];
		String funStr2 = funStrAry1[1];
		// 默认没有性能数据时展示当前值
		Object perfValue = perfModel.getValue();
		// Without samples, the model's current value is passed straight to the expression,
		// unrounded.
		if (perfModel.getPerformances() != null && perfModel.getPerformances().size() > 0) {
			// 转保留两位小数的值
			double value = getValue(perfModel.getPerformances(), funStr1);
			try {
				synchronized (df) {
					// Rounds by formatting and reparsing, for example 17.31666 becomes "17.32" and
					// then 17.32. If the reparse fails, the unrounded value is kept.
					value = Double.parseDouble(df.format(value));
				}
			} catch (NumberFormatException e) {
				if (logger.isWarnEnabled())
					logger.warn("Double数据转换出现异常，原始数据：" + value);
				if (logger.isDebugEnabled())
					logger.debug("", e);
			}
			perfValue = value;
		}
		Object evaVal = evaluateExpression(funStr2, perfValue, perfModel.getValUnit());
		return String.valueOf(evaVal);
	}

	/**
	 * 计算表达式
	 * 
	 * @param exp
	 *            表达式
	 * @param evaVal
	 *            参与运算的值
	 * @param evaUint
	 *            参与运算的值的单位
	 * @return Object
	 */
	private Object evaluateExpression(String exp, Object evaVal, Object evaUint) {
		// Single quotes become double quotes, so configured expressions can write string literals
		// as 'x' for BeanShell.
		exp = StringUtils.replaceChars(exp, '\'', '"');
		Object rtObj = new Object();
		if (evaUint == null) {
			evaUint = "";
		}
		try {
			if (StringUtils.isNotBlank(exp)) {
				// The two common forms are answered without an interpreter once whitespace is
				// removed, so "$value + $valueUnit" with 17.32 and "%" gives "17.32%".
				String tempExpr = exp.replaceAll("\\s", "");
				if (tempExpr.equals("$value")) {
					return evaVal;
				} else if (tempExpr.equals("$value+$valueUnit")) {
					return String.valueOf(evaVal) + evaUint;
				}
			}
			// A new interpreter per call keeps variables from one evaluation out of the next.
			Interpreter interp = new Interpreter();
			interp.set("$value", evaVal);
			interp.set("$valueUnit", evaUint);
			// If evaluation fails, the plain Object created above is returned and the caller
			// renders it with String.valueOf.
			rtObj = interp.eval(exp);
		} catch (EvalError e) {
			if (logger.isWarnEnabled())
				logger.warn("计算表达式出错，表达式内容为：\n" + exp);
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		return rtObj;
	}

	/**
	 * 按计算类型获取数据值(Double)
	 * 
	 * @param valueList
	 *            List
	 * @param calculateType
	 * @return Double
	 * */
	private double getValue(List<MoreInfoModel> valueList, String calculateType) {
		// The checks are case-insensitive, so "SUM" and "sum" both select the total.
		if (valueList == null || valueList.size() == 0)
			return 0d;
		// 未知的计算类型按平均值计算
		if (CALCULATION_AVG.equalsIgnoreCase(calculateType)) {
			return calAvgValue(valueList);
		} else if (CALCULATION_MAX.equalsIgnoreCase(calculateType)) {
			return calMaxValue(valueList);
		} else if (CALCULATION_MIN.equalsIgnoreCase(calculateType)) {
			return calMinValue(valueList);
		} else if (CALCULATION_FIRST.equalsIgnoreCase(calculateType)) {
			return calFirstValue(valueList);
		} else if (CALCULATION_SUM.equalsIgnoreCase(calculateType)) {
			return calSumValue(valueList);
		} else {
			return calAvgValue(valueList);
		}
	}

	/**
	 * 求第一个值
	 * 
	 * @param valueList
	 * @return
	 */
	private double calFirstValue(List<MoreInfoModel> valueList) {
		Iterator<MoreInfoModel> iterator = valueList.iterator();
		MoreInfoModel more;
		if (iterator.hasNext()) {
			more = iterator.next();
			return parseToDouble(more.getValue());
		} else {
			return 0;
		}
	}

	/**
	 * 求和
	 * 
	 * @param valueList
	 * @return
	 */
	private double calSumValue(List<MoreInfoModel> valueList) {
		double sum = 0;
		for (MoreInfoModel more : valueList) {
			sum += parseToDouble(more.getValue());
		}
		return sum;
	}

	/**
	 * 求平均值
	 * 
	 * @param valueList
	 * @return
	 */
	private double calAvgValue(List<MoreInfoModel> valueList) {
		double sum = calSumValue(valueList);
		// Callers reach this only with a non-empty list, so the size is never 0. For 11.22, 25.11
		// and 15.62, the result is 51.95 / 3 = 17.3166….
		return sum / valueList.size();
	}

	/**
	 * 求最大值
	 * 
	 * @param valueList
	 * @return
	 */
	private double calMaxValue(List<MoreInfoModel> valueList) {
		// The first sample seeds the maximum, so a list of only negative values does not report
		// the starting 0. calMinValue uses the same seeding.
		double max = 0;
		int i = 0;
		for (MoreInfoModel more : valueList) {
			if (i == 0) {
				max = parseToDouble(more.getValue());
			} else {
				max = Math.max(max, parseToDouble(more.getValue()));
			}
			i++;
		}
		return max;
	}

	/**
	 * 求最小值
	 * 
	 * @param valueList
	 * @return
	 */

	private double calMinValue(List<MoreInfoModel> valueList) {
		double min = 0;
		int i = 0;
		for (MoreInfoModel more : valueList) {
			if (i == 0) {
				min = parseToDouble(more.getValue());
			} else {
				min = Math.min(min, parseToDouble(more.getValue()));
			}
			i++;
		}
		return min;
	}

	/**
	 * Object转Double
	 * 
	 * @param obj
	 * @return
	 */
	private double parseToDouble(Object obj) {
		// Null and empty values count as 0; a Double is unboxed directly; anything else goes
		// through its string form, and a parse failure is logged and yields 0.
		if (obj == null || "".equals(obj)) {
			return 0;
		} else if (obj instanceof Double) {
			return (Double) obj;
		} else {
			double rs = 0d;
			try {
				rs = Double.parseDouble(String.valueOf(obj));
			} catch (NumberFormatException e) {
				if (logger.isWarnEnabled())
					logger.warn("Double数据转换出现异常，原始数据：" + String.valueOf(obj));
				if (logger.isDebugEnabled())
					logger.debug("", e);
			}
			return rs;
		}
	}

	public static void main(String[] args) {
		// 测试用例
		ToolTipFunctionParser parser = new ToolTipFunctionParser();
		ToolTipPerfModel perfModel = new ToolTipPerfModel();
		perfModel.setValue(Math.random() * 100);
		perfModel.setValUnit("%");
		String value1 = parser.parserPerfFunc(perfModel, "sum:$value + $valueUnit");
		System.out.println(value1);

		List<MoreInfoModel> modelList = new ArrayList<MoreInfoModel>();
		MoreInfoModel model1 = new MoreInfoModel();
		model1.setValue(11.22);
		modelList.add(model1);
		MoreInfoModel model2 = new MoreInfoModel();
		model2.setValue(25.11);
		modelList.add(model2);
		MoreInfoModel model3 = new MoreInfoModel();
		model3.setValue(15.62);
		modelList.add(model3);
		perfModel.setPerformances(modelList);
		// With the three samples above, the outputs are sum 51.95%, avg and the unknown "none"
		// 17.32%, first and min 11.22%, and max 25.11%.
		String sum = parser.parserPerfFunc(perfModel, "sum:$value + $valueUnit");
		String avg = parser.parserPerfFunc(perfModel, "avg:$value + $valueUnit");
		String none = parser.parserPerfFunc(perfModel, "none:$value + $valueUnit");
		String first = parser.parserPerfFunc(perfModel, "first:$value + $valueUnit");
		String max = parser.parserPerfFunc(perfModel, "max:$value + $valueUnit");
		String min = parser.parserPerfFunc(perfModel, "min:$value + $valueUnit");
		System.out.println("sum:" + sum + ",avg:" + avg + ",none:" + none + ",first:" + first + ",max:" + max
				+ ",min:" + min);
	}
}
