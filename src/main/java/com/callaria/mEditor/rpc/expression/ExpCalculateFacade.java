/*
 * Evaluates BeanShell expressions against the elements of a graph and attaches each result to its
 * element. calculateExpression first keeps the elements that match the filter, then runs
 * calculateExpr once per expression. For a subgraph element with no value of its own,
 * evaluateExp4Graph walks the inner structure, recursing into nested subgraphs, and takes the
 * first non-null value. Results go into the static expCalculateCache, keyed by an element's resId
 * or a structure's id joined with the expression id; the cache is always written but read only
 * when firstStart is true.
 */
package com.callaria.mEditor.rpc.expression;

import bsh.Interpreter;

import com.callaria.live.expression.entity.BSHExpression;
import com.callaria.live.expression.entity.GraphModel;
import com.callaria.live.expression.entity.GraphStructure;
import com.callaria.live.expression.macro.MacroManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExpCalculateFacade {
	private static final Log logger = LogFactory.getLog(ExpCalculateFacade.class);

	/**
	 * Shared by every caller and not cleared here; a failed evaluation is stored as null, and with
	 * firstStart that null is returned again without re-running the expression.
	 */
	public static Map<String, Object> expCalculateCache = new HashMap<String, Object>();

	/**
	 * 计算属性表达式
	 * 
	 * @param filter
	 *            过滤条件
	 * @param exps
	 *            属性表达式列表
	 * @param graphStructure
	 *            图的信息
	 * @return 经过计算后的图元信息
	 */
	public static List<GraphModel> calculateExpression(String filter, List<BSHExpression> exps,
			GraphStructure graphStructure, Boolean firstStart) {
		// Called outside the try, so a malformed filter throws straight to the caller; a missing
		// or empty structure yields null, which is returned as is.
		List<GraphModel> list = filterElements(filter, graphStructure);
		try {
			if (exps == null || exps.isEmpty()) {
				return list;
			}

			// An exception stops the remaining expressions, but the list with the results so far
			// is still returned.
			for (Iterator<?> it = exps.iterator(); it.hasNext();) {
				calculateExpr((BSHExpression) it.next(), list, firstStart);
			}
		} catch (Exception e) {
			logger.warn("计算表达式时发生错误！");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		return list;
	}

	/**
	 * firstStart must not be null: passing it to evaluateExp unboxes it, and the resulting
	 * NullPointerException ends the run in calculateExpression's catch.
	 */
	private static void calculateExpr(BSHExpression exp, List<GraphModel> list, Boolean firstStart) {
		// 如果图中没有元素 或表达式为空则返回
		if (exp == null || list == null)
			return;

		for (Iterator<?> it = list.iterator(); it.hasNext();) {
			GraphModel el = (GraphModel) it.next();
			// 获取元素的子图关联属性，如果没有该属性则默认为关联
			String tempRelateStr = el.getExtPropertyValue("RELATESUB");
			// Only 否, in any case, turns linking off; a missing or other value leaves it on.
			boolean tempRelateBoolen = true;
			if (tempRelateStr != null && tempRelateStr.equalsIgnoreCase("否"))
				tempRelateBoolen = false;

			if (!el.isGraph()) {
				// i.e. 不是子图
				Object obj = evaluateExp(exp, el, firstStart);
				// evaluate expression for each element
				if (obj != null) {
					el.addExp(new BSHExpression(exp.getId(), null, obj));
				}
			} else {
				// 获取属性表达式的时候不考虑图元上报属性
				// i.e. 是子图
				Object obj = evaluateExp(exp, el, firstStart);
				// evaluate expression for each element
				if (obj != null) {
					el.addExp(new BSHExpression(exp.getId(), null, obj));
				} else {
					if(tempRelateBoolen)
					// 获得子图内元素表达式
					{
						obj = evaluateExp4Graph(exp, el, firstStart);
						// Unlike a plain element, the subgraph result is attached even when null.
						// It is also cached under this element's key, replacing the null
						// evaluateExp just stored, so a later firstStart run gets the subgraph
						// value straight from evaluateExp.
						el.addExp(new BSHExpression(exp.getId(), null, obj));
						expCalculateCache.put(el.getResId() + exp.getId(), obj);
					}
				}
			}
		}
	}

	
	/**
     * 对子图计算属性表达式的时候根据图元上报结果进行过滤
     */
	private static Object evaluateExp4Graph(BSHExpression exp, GraphModel parent,
			Boolean firstStart) {
		// evaluate expression for each element of this graph model
		// parent是一个图
		if (parent.getGraphStructure() == null) // 子图结构可能为空
			return null;

		String tempStruKey = parent.getGraphStructure().getId() + exp.getId();
		if (firstStart) {
			if (expCalculateCache.containsKey(tempStruKey)) {
				return expCalculateCache.get(tempStruKey);
			}
		}
		
		List<GraphModel> list = parent.getGraphStructure().getGraphElements();

		if (list == null || list.isEmpty()) // 如果图中没有元素，返回null
			return null;

		Object value = null;
		// Stops at the first non-null value; elements whose UPLOADSTATUS is 否 are skipped, and a
		// nested subgraph is searched only when its own expression gives null and its RELATESUB is
		// not 否.
		for (Iterator<GraphModel> it = list.iterator(); it.hasNext();) {
			GraphModel el = (GraphModel) it.next();
			
			// 获取元素中是否上报,如果子图内元素的上报信息没有则默认为上报
			String tempUploadStr = el.getExtPropertyValue("UPLOADSTATUS");
			boolean tempUploadBoolen = true;
			if (tempUploadStr != null && tempUploadStr.equalsIgnoreCase("否"))
				tempUploadBoolen = false;

			// 获取元素的子图关联属性，如果没有该属性则默认为关联
			String tempRelateStr = el.getExtPropertyValue("RELATESUB");
			boolean tempRelateBoolen = true;
			if (tempRelateStr != null && tempRelateStr.equalsIgnoreCase("否"))
				tempRelateBoolen = false;

			// 只计算上报的元素
			if (tempUploadBoolen) {
				if (!el.isGraph()) // not graph element
					value = evaluateExp(exp, el, firstStart);
				else {
					if (el.isGraph()) {
						// 获取属性表达式的时候不考虑图元上报属性
						value = evaluateExp(exp, el, firstStart);
						if (value != null)
							break;
						// 根据子图关联属性考虑是否取子图对应元素的表达式值
						if(tempRelateBoolen)
							value = evaluateExp4Graph(exp, el, firstStart);
					}
				}
			}

			if (value != null)
				break;
		}
		
		// Cached per structure and expression, null included, so another element holding the same
		// structure reuses it when firstStart is true.
		expCalculateCache.put(tempStruKey, value);
		return value;
	}


	private static Object evaluateExp(BSHExpression exp, GraphModel el,
			boolean firstStart) {
		if (el == null || el.getResId() == null || exp.getExp() == null)
			return null;

		Object obj = null;
		String tempElemKey = el.getResId() + exp.getId();
		if (firstStart) {
			if (expCalculateCache.containsKey(tempElemKey)) {
				obj = expCalculateCache.get(tempElemKey);
				return obj;
			}
		}
		
		try {
			// A fresh interpreter per call, with the macro manager bound as macroProvide and the
			// element's resId as instId.
			Interpreter interp = new Interpreter();
			interp.set("macroProvide", MacroManager.getInstance());
			interp.set("instId", el.getResId());
			obj = interp.eval(exp.getExp());
		} catch (Exception e) {
			logger.warn("计算表达式出错，表达式内容为：\n" + exp.getExp());
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		
		expCalculateCache.put(tempElemKey, obj);
		return obj;
	}

	private static List<GraphModel> filterElements(String filter, GraphStructure graphStructure) {
		if (graphStructure == null)
			return null;
		List<GraphModel> list = new ArrayList<GraphModel>();

		List<GraphModel> elements = graphStructure.getGraphElements(); // graph structure elements, not filtered
		if (elements == null || elements.isEmpty()) { // 如果图中没有元素，返回null
			return null;
		}

		for (Iterator<?> it = elements.iterator(); it.hasNext();) {
			GraphModel el = (GraphModel) it.next();
			if (check(filter, el)) {
				list.add(el);
			}
		}
		return list;
	}

	/**
	 * Filter syntax is key:v1|v2;key2:v3. Every clause must hold, and within a clause the
	 * element's extended property must equal one of the values exactly. Example: with TYPE=b and
	 * ZONE=x, TYPE:a|b;ZONE:x passes, while TYPE:a;ZONE:x fails at the first clause. A clause
	 * without a colon throws ArrayIndexOutOfBoundsException.
	 */
	private static boolean check(String filter, GraphModel el) {
		if (el == null)
			return false;
		if (filter == null || "".equals(filter)) {
			return true;
		} else {
			String[] filters = filter.split(";");
			boolean flag = false;
			for (int i = 0; i < filters.length; i++) {
				String[] temp = filters[i].split(":");
				String key = temp[0];
				String values = temp[1];
				flag = false;
				String[] arr = values.split("\\|");
				int len = arr.length;
				String value = el.getExtPropertyValue(key);
				for (int j = 0; j < len; j++) {
					if (value != null && value.equals(arr[j])) {
						flag = true;
					}
				}
				if (flag == false) {
					return false;
				}
			}
			return flag;
		}
	}
}
