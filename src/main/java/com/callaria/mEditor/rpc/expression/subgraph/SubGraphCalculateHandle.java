/*
 * Evaluates effect expressions for the nodes and edges of one subgraph. calSubGraphEffectVal
 * parses the graph by id and loads its view, then passes each item to calIModelItemEffectVal. That
 * method copies the item's user data into a GraphModel, reads effect ids from "usereffect" through
 * ExpressionHelpHandle, assembles each configured effect's expression and evaluates it with
 * ExpressionCalFacade. Evaluations reporting subGraphError become weighted, described entries on a
 * NodeExpResult. getSubViewWarnStr flattens such results, nested children included, into a warning
 * string.
 */
package com.callaria.mEditor.rpc.expression.subgraph;

import com.callaria.live.config.ConfigManager;
import com.callaria.live.config.entity.Effect;
import com.callaria.live.expression.entity.ExtProperty;
import com.callaria.live.expression.entity.GraphModel;
import com.callaria.live.expression.logic.EffectExpressionAssembler;
import com.callaria.live.project.entity.View;
import com.callaria.live.project.logic.ProjectLogicMgr;
import com.callaria.mEditor.help.graph.GraphParserHandle;
import com.callaria.mEditor.rpc.expression.ExpressionCalFacade;
import com.callaria.mEditor.rpc.expression.help.ExpressionHelpHandle;
import com.callaria.mEditor.rpc.expression.subgraph.entiy.ExpCalResult;
import com.callaria.mEditor.rpc.expression.subgraph.entiy.NodeExpResult;
import com.callaria.mRavis.model.IEdge;
import com.callaria.mRavis.model.IGraph;
import com.callaria.mRavis.model.IModelItem;
import com.callaria.mRavis.model.INode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubGraphCalculateHandle {
	private static final Log logger = LogFactory.getLog(SubGraphCalculateHandle.class);
	/**
	 * Key whose presence in an evaluation result marks a failing effect; its value is parsed as
	 * that entry's integer weight.
	 */
	private static final String SUB_GRAPH_ERROR = "subGraphError";
	/**
	 * UPLOADSTATUS and RELATESUB are off only when equal to this value; an absent or any other
	 * value leaves them on.
	 */
	private static final String FALSE_STR = "\u5426";
	private static SubGraphCalculateHandle subGraphCalHandle = new SubGraphCalculateHandle();

	public static SubGraphCalculateHandle getInstacne() {
		return subGraphCalHandle;
	}

	@SuppressWarnings("unchecked")
	public NodeExpResult[] calSubGraphEffectVal(String graphId) {
		List<NodeExpResult> rtVal = new ArrayList<NodeExpResult>();
		IGraph subGraph = GraphParserHandle.getInstacne().parserGraphUserDatumInfoById(graphId);
		if (subGraph == null) {
			return new NodeExpResult[0];
		}
		// The view supplies only the name used in descriptions, but when it is null no item is
		// evaluated at all.
		View subView = ProjectLogicMgr.getInstance().getViewLogic().loadView(graphId, false);
		List<INode> subGraphNodes = subGraph.getNodes(); // 节点列表
		List<IEdge> subGraphEdeges = subGraph.getEdges(); // 边列表
		if ((subGraphNodes == null || subGraphNodes.isEmpty()) && (subGraphEdeges == null || subGraphEdeges.isEmpty())) {
			return new NodeExpResult[0];
		}
		if (subView != null) {
			// A null list is swapped for an empty one so a graph holding only edges, or only
			// nodes, still iterates.
			for (INode iNode : subGraphNodes != null ? subGraphNodes : new ArrayList<INode>()) {
				NodeExpResult iNodeExpRst = calIModelItemEffectVal(subView.getName(), iNode);
				if (iNodeExpRst != null) {
					rtVal.add(iNodeExpRst);
				}
			}
			for (IEdge iEdge : subGraphEdeges != null ? subGraphEdeges : new ArrayList<IEdge>()) {
				NodeExpResult iEdgeExpRst = calIModelItemEffectVal(subView.getName(), iEdge);
				if (iEdgeExpRst != null) {
					rtVal.add(iEdgeExpRst);
				}
			}
		}
		if (rtVal.isEmpty()) {
			return new NodeExpResult[0];
		} else {
			return (NodeExpResult[]) rtVal.toArray(new NodeExpResult[0]);
		}
	}

	@SuppressWarnings("unchecked")
	private NodeExpResult calIModelItemEffectVal(String subViewName, IModelItem iModelItem) {
		Map value = null;
		GraphModel gm = new GraphModel();
		String tempUploadStr = "";
		if (iModelItem.getUserDatum("UPLOADSTATUS") != null) {
			tempUploadStr = (String) iModelItem.getUserDatum("UPLOADSTATUS");
		}
		boolean tempUploadBoolen = true;
		if (FALSE_STR.equals(tempUploadStr)) {
			tempUploadBoolen = false;
		}
		String tempRelateStr = "";
		if (iModelItem.getUserDatum("RELATESUB") != null) {
			tempRelateStr = (String) iModelItem.getUserDatum("RELATESUB");
		}
		boolean tempRelateBoolen = true;
		if (FALSE_STR.equals(tempRelateStr)) {
			tempRelateBoolen = false;
		}
		String iNodeResId = "";
		// Without dataId the model gets no resource id and the result's nodeId stays "".
		if (iModelItem.getUserDatum("dataId") != null) {
			iNodeResId = (String) iModelItem.getUserDatum("dataId");
			gm.setResId(iNodeResId);
		}
		String iNodeSubGraphId = "";
		if (iModelItem.getUserDatum("inactive_singleClick_viewId") != null) {
			iNodeSubGraphId = (String) iModelItem.getUserDatum("inactive_singleClick_viewId");
		}
		String iNodeName = "";
		if (iModelItem.getUserDatum("dataName") != null) {
			iNodeName = (String) iModelItem.getUserDatum("dataName"); // 节点名称
		}
		// 对象的属性
		Set keySet = iModelItem.getAllUserDatumKey();
		if (keySet != null) {
			List<ExtProperty> propertys = new ArrayList<ExtProperty>();
			for (Object key : keySet) {
				ExtProperty property = new ExtProperty();
				Object valueObj = iModelItem.getUserDatum(key);
				property.setKey((String) key);
				property.setValue((String) valueObj);
				propertys.add(property);
			}
			gm.setPropertys(propertys);
		}
		if (!tempUploadBoolen) {
			return null;
		} else {
			NodeExpResult rest = new NodeExpResult();
			rest.setNodeId(iNodeResId);
			rest.setNodeName(iNodeName);
			String policyEffectStr = (String) iModelItem.getUserDatum("usereffect");
			Set effectSet = ExpressionHelpHandle.getInstacne().getAllEffectIgnorePolicy(policyEffectStr);
			// Effects are evaluated in HashSet order, so the order of the added entries is not
			// fixed; ids with no configured Effect are skipped.
			for (Object object : effectSet) {
				String effectId = (String) object;
				Effect effeTemp = ConfigManager.getInstance().getEffectConfiger().getById(effectId);
				if (effeTemp == null) {
					continue;
				}
				String effeExpression = EffectExpressionAssembler.assemble(effeTemp);
				value = ExpressionCalFacade.evaluateExp(effeExpression, gm);
				if (value.containsKey(SUB_GRAPH_ERROR)) {
					int calVal = Integer.parseInt(String.valueOf(value.get(SUB_GRAPH_ERROR)));
					// The description combines the subview name, the item name and the effect
					// name.
					String desc = "[子图" + subViewName + "]" + iNodeName + "@" + effeTemp.getName() + "异常";
					// maxWeight starts at 0, so weights 3 then 2 leave it at 3, and zero or
					// negative weights never raise it.
					if (calVal > rest.getMaxWeight()) {
						rest.setMaxWeight(calVal);
					}
					ExpCalResult calData = new ExpCalResult();
					calData.setWeight(calVal);
					calData.setDescription(desc);
					rest.addExpResult(calData);
				}
			}
			return rest;
		}
	}

	/**
	 * Depth-first: each result contributes its entries with weight above 0, each followed by ';',
	 * before the text of its child results. Example: weights 2 and 0 append only the first
	 * description.
	 */
	public String getSubViewWarnStr(List<NodeExpResult> parList) {
		StringBuffer buf = new StringBuffer("");
		for (NodeExpResult rst : parList) {
			if (rst.getExpResults() != null && rst.getExpResults().size() > 0) {
				List<ExpCalResult> calRstList = rst.getExpResults();
				for (ExpCalResult calRst : calRstList) {
					if (calRst.getWeight() > 0) {
						buf.append(calRst.getDescription()).append(';');
					}
				}
			}
			if (rst.getChildResults() != null && rst.getChildResults().size() > 0) {
				List<NodeExpResult> childList = rst.getChildResults();
				buf.append(this.getSubViewWarnStr(childList));
			}
		}
		return buf.toString();
	}
}
