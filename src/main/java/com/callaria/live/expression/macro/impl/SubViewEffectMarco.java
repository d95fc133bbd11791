/*
 * Computes a warning weight for a node linked to a sub-view and records the warning descriptions
 * behind it. exec reads the linked view id from the node's SUBVIEW data and collects per-node
 * results through getWarnInfo. It takes the highest weight among those nodes and their direct
 * children, and when that is positive stores "viewId:desc;desc" with SubGraphWarnIOHandle.
 * getWarnInfo evaluates a view locally when its host part is in localHost, which the constructor
 * fills; otherwise SubGraphServiceMrg computes it from the host. Local evaluation walks each item
 * of the view's graph, keeps effects whose value map holds subGraphError, and recurses into nested
 * sub-views, sharing one visited list to stop cycles.
 */
package com.callaria.live.expression.macro.impl;

import com.callaria.live.config.ConfigManager;
import com.callaria.live.config.entity.Effect;
import com.callaria.live.config.predefined.PredefinedHelper;
import com.callaria.live.config.predefined.PredefinedManager;
import com.callaria.live.datapool.DataPoolFacadeManager;
import com.callaria.live.datapool.EvalExprManager;
import com.callaria.live.datapool.SubGraphWarnIOHandle;
import com.callaria.live.datapool.entity.EvalExpr;
import com.callaria.live.datasource.DataEntityHelper;
import com.callaria.live.datasource.entity.DataEntity;
import com.callaria.live.expression.macro.AbstractMacro;
import com.callaria.live.expression.macro.MacroConstant;
import com.callaria.live.graph.entity.GraphObject;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemEffectEntry;
import com.callaria.live.graph.entity.ModelItemObject;
import com.callaria.live.project.GraphManager;
import com.callaria.live.project.ProjectManager;
import com.callaria.live.project.entity.View;
import com.callaria.mEditor.rpc.expression.subgraph.entiy.ExpCalResult;
import com.callaria.mEditor.rpc.expression.subgraph.entiy.NodeExpResult;
import com.callaria.mEditor.service.SubGraphServiceMrg;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubViewEffectMarco extends AbstractMacro {
	public static final String MARCO_ID = "SubViewEffect";

	private static final String SUB_GRAPH_ERROR = "subGraphError";

	/**
	 * Host names and addresses treated as this machine; contains compares case-sensitively, so
	 * several spellings of localhost are listed.
	 */
	private final List<String> localHost = new ArrayList<String>();

	private static final Log logger = LogFactory.getLog(SubViewEffectMarco.class);

	/**
	 * 构造函数，初始化本机IP和localhost
	 */
	public SubViewEffectMarco() {
		localHost.add("localhost");
		localHost.add("localHost");
		localHost.add("LocalHost");
		localHost.add("Localhost");
		// If the interface lookup fails or returns null, the loop is skipped and only the fixed
		// localhost spellings are kept.
		Enumeration<NetworkInterface> netInterfaces = null;
		try {
			netInterfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			logger.warn("获取本地计算机可用IP出现SocketException异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		while (netInterfaces != null && netInterfaces.hasMoreElements()) {
			NetworkInterface ni = netInterfaces.nextElement();
			Enumeration<InetAddress> ips = ni.getInetAddresses();
			while (ips.hasMoreElements()) {
				String ip = ips.nextElement().getHostAddress();
				localHost.add(ip);
			}
		}
	}

	public String getId() {
		return MARCO_ID;
	}

	@Override
	protected void initCompAttrConstraints() {
		attributes.add(MacroConstant.SUBVIEW);
	}

	/**
	 * 
	 * @return 返回表达式计算的结果，以Integer表示计算结果的最大值。
	 */
	public Integer exec(ModelItemData data, String[] args) {
		int rtVal = 0;
		String graphId = "";
		// A node without a SUBVIEW entry yields 0 and nothing is fetched.
		if (data == null || data.baseSize() == 0 || data.getBaseDataEntry(MacroConstant.SUBVIEW.getCode()) == null) {
			return rtVal;
		}
		try {
			graphId = getSubViewId(data);
			if (graphId == null) {
				return rtVal;
			}
			// The maximum covers each returned node and its direct children only. Example: node
			// weights 2 and 1 with a child of weight 5 give 5.
			List<NodeExpResult> subNodeRst = getWarnInfo(graphId);
			if (subNodeRst != null && !subNodeRst.isEmpty()) {
				for (NodeExpResult expRst : subNodeRst) {
					if (expRst.getMaxWeight() > rtVal) {
						rtVal = expRst.getMaxWeight();
					}
					if (expRst.getChildResults() != null && expRst.getChildResults().size() > 0) {
						for (NodeExpResult childExpRst : expRst.getChildResults()) {
							if (childExpRst.getMaxWeight() > rtVal) {
								rtVal = childExpRst.getMaxWeight();
							}
						}
					}
				}
			}
			// Warning text is built only when some weight is positive, which also guarantees
			// subNodeRst is non-empty.
			if (rtVal > 0) {
				String parserStr = getSubViewWarnStr(subNodeRst);
				if (parserStr != null && parserStr.length() > 0) {
					String saveStr = graphId + ":" + parserStr.substring(0, parserStr.length() - 1);
					SubGraphWarnIOHandle.getInstacne().addWarnData(saveStr);
				}
			}
		} catch (Exception e) {
			if (logger.isWarnEnabled()) {
				View view = ProjectManager.getInstance().getViewById(graphId);
				if (view != null) {
					logger.warn("计算子视图预警时发生错误，子视图[名称：" + view.getName() + "，ID：" + graphId + "]");
				} else {
					logger.warn("计算子视图预警时发生错误，子视图[ID：" + graphId + "]");
				}
			}
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		return rtVal;
	}

	/**
	 * 获取权重大于0的预警表达式计算结果的描述
	 * 
	 * @param parList
	 *            表达式计算结果列表
	 * @return 返回以分号分隔的描述集合，包含子节点的描述。
	 */
	public String getSubViewWarnStr(List<NodeExpResult> parList) {
		// Recurses through child results to any depth, unlike the maximum in exec. Each
		// positive-weight description is followed by ';'. Zero-weight results add nothing.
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
				buf.append(getSubViewWarnStr(childList));
			}
		}
		return buf.toString();
	}

	/**
	 * Uses only the first SUBVIEW entry's measure value. Returns null when there is no entry or
	 * the value is null.
	 */
	private String getSubViewId(ModelItemData data) {
		List<DataEntity> dataEntrys = getDataEntrys(data, MacroConstant.SUBVIEW);
		Object temp = dataEntrys.size() > 0 ? DataEntityHelper.getMeasureFormDataEnitty(dataEntrys.get(0)) : null;
		return temp == null ? null : temp.toString();
	}

	public String getDesc() {
		return "该预警获取获取节点说关联的子视图的告警信息。";
	}

	/**
	 * 获取传入的SubView模型项所关联的视图的详细告警信息
	 * 
	 * @param viewId
	 *            视图实体ID
	 * @return 返回根据视图ID获取的计算结果列表。
	 */
	public List<NodeExpResult> getWarnInfo(String viewId) {
		// Starts a fresh visited list and routes by the id's host part.
		return getWarnInfo(viewId, false);
	}

	/**
	 * 按本地视图获取传入的SubView模型项所关联的视图的详细告警信息
	 * 
	 * @param viewId
	 *            视图实体ID
	 * @return 返回根据视图ID获取的计算结果列表。
	 */
	public List<NodeExpResult> getLocalWarnInfo(String viewId) {
		// Forces local evaluation for this view only; nested views are still routed by their own
		// host part.
		return getWarnInfo(viewId, true);
	}

	private List<NodeExpResult> getWarnInfo(String viewId, boolean isLocal) {
		List<String> viewIds = new ArrayList<String>();
		return getWarnInfo(viewIds, viewId, isLocal);
	}

	/**
	 * Any exception is logged and turned into null, so callers must check for null.
	 */
	private List<NodeExpResult> getWarnInfo(List<String> viewIds, String viewId, boolean isLocal) {
		List<NodeExpResult> rtVal = null;
		try {
			if (isLocal || isLocalView(viewId)) {
				rtVal = getLocalWarnInfo(viewIds, viewId);
			} else {
				rtVal = getRemoteWarnInfo(viewIds, viewId);
			}
		} catch (Exception e) {
			if (logger.isWarnEnabled()) {
				View view = ProjectManager.getInstance().getViewById(viewId);
				if (view != null) {
					logger.warn("获取子视图预警信息出现异常。" + "子视图[名称：" + view.getName() + "，ID：" + viewId + "]");
				} else {
					logger.warn("获取子视图预警信息出现异常。" + "子视图[ID：" + viewId + "]");
				}
			}
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		return rtVal;
	}

	/**
	 * 获取本地视图的告警信息。
	 * 
	 * @param viewIds
	 *            已处理过的视图ID，避免重复计算
	 * @param viewId
	 *            视图实体的唯一标识
	 * @return 视图中各节点的计算结果列表。
	 */
	private List<NodeExpResult> getLocalWarnInfo(List<String> viewIds, String viewId) {
		List<NodeExpResult> rtVal = new ArrayList<NodeExpResult>();
		if (logger.isDebugEnabled()) {
			View view = ProjectManager.getInstance().getViewById(viewId);
			if (view != null) {
				logger.debug("获取子视图[名称：" + view.getName() + "，ID：" + viewId + "]的预警信息。");
			} else {
				logger.debug("获取子视图[ID：" + viewId + "]的预警信息。");
			}
		}
		List<String> warns = new ArrayList<String>();
		// A view already visited in this traversal yields an empty list. This stops cycles such as
		// A to B to A, and a view linked twice is reported once.
		if (viewIds.contains(viewId)) {
			return rtVal;
		} else {
			viewIds.add(viewId);
		}
		String tempViewId = viewId;
		if (viewId.indexOf(":") != -1) {
			tempViewId = viewId.substring(viewId.lastIndexOf(":") + 1, viewId.length());
		}
		GraphObject graphObject = GraphManager.getInstance().getGraphObject(tempViewId);
		if (graphObject == null) {
			return rtVal;
		}
		View view = ProjectManager.getInstance().getViewById(graphObject.getId());
		String viewName = "";
		if (view != null) {
			viewName = view.getName();
		}
		if (graphObject != null) {
			for (ModelItemObject itemObject : graphObject.getItems()) {
				ModelItemData itemData = itemObject.getItemData();
				NodeExpResult rest = new NodeExpResult();
				rest.setNodeId(itemObject.getId());
				rest.setNodeName(itemObject.getLabel());

				// The note is built once per item and shared by all of its effect templates.
				Object note = EvalExprManager.crerateNote(itemData);
				boolean hasSubViewEffect = hasSubViewEffect(itemData);
				for (Effect effectTemplate : PredefinedHelper.getAllEffectTemplate(itemObject)) {
					String effectId = effectTemplate.getId();
					EvalExpr ee_ = DataPoolFacadeManager.getDataPoolFacade().getEvalExpr(effectId, itemData, note);
					// 属于子视图预警的就进来
					if (ee_ != null && ee_.getValue() != null && ((Map) ee_.getValue()).containsKey(SUB_GRAPH_ERROR)) {
						// Results from this fixed effect id count only when hasSubViewEffect
						// reports it in use for the item. Other effects carrying subGraphError
						// always count.
						if (effectId.equals("cf8236b2-35e3-4f0c-9d99-b67e6eak7bae") && !hasSubViewEffect) {
							continue;
						} else {
							ExpCalResult calData = new ExpCalResult();
							// The stored value must print as an integer. Otherwise parseInt
							// throws, and the enclosing getWarnInfo returns null for the whole
							// view.
							int calVal = Integer.parseInt(String.valueOf(((Map) ee_.getValue()).get(SUB_GRAPH_ERROR)));
							if (calVal > rest.getMaxWeight()) {
								rest.setMaxWeight(calVal);
							}
							calData.setWeight(calVal);
							String labelName = itemObject.getLabel() != null ? itemObject.getLabel() : "";
							calData.setDescription("[" + viewName + "]" + labelName + "@" + effectTemplate.getName() + "异常");
							rest.addExpResult(calData);
							warns.add("[" + viewName + "]" + labelName + "@" + effectTemplate.getName() + "异常");
						}
					}
				}
				// Each item gets a result entry, even when none of its effects matched.
				rtVal.add(rest);
				if (hasSubViewEffect) {
					String viewIdTemp = getSubViewId(itemData);
					if (viewIdTemp != null) {
						// Nested results are appended flat to this list rather than as children,
						// so exec's maximum still sees them. Passing false routes each nested view
						// by its own host part.
						List<NodeExpResult> subRst = getWarnInfo(viewIds, viewIdTemp, false);
						if (subRst != null) {
							rtVal.addAll(subRst);
						}
					}
				}
			}
		}
		return rtVal;
	}

	/**
	 * 从远程服务获取告警信息。
	 * 
	 * @param viewIds
	 *            已处理过的视图ID，避免重复计算
	 * @param viewId
	 *            视图实体的唯一标识
	 * @return 远程服务返回的计算结果列表。
	 */
	private List<NodeExpResult> getRemoteWarnInfo(List<String> viewIds, String viewId) {
		List<NodeExpResult> rtVal = new ArrayList<NodeExpResult>();
		if (logger.isDebugEnabled()) {
			View view = ProjectManager.getInstance().getViewById(viewId);
			if (view != null) {
				logger.debug("获取子视图[名称：" + view.getName() + "，ID：" + viewId + "]的预警信息。");
			} else {
				logger.debug("获取子视图[ID：" + viewId + "]的预警信息。");
			}
		}
		if (viewIds.contains(viewId)) {
			return rtVal;
		} else {
			viewIds.add(viewId);
		}
		String graphIp = "localhost";
		if (viewId.indexOf(":") != -1) {
			graphIp = viewId.substring(0, viewId.lastIndexOf(":"));
		}
		rtVal.addAll(SubGraphServiceMrg.getInstacne().calSubGraphByServer(graphIp, viewId));
		return rtVal;
	}

	private boolean isLocalView(String viewId) {
		String graphIp = "localhost";
		if (viewId.indexOf(":") != -1) {
			graphIp = viewId.substring(0, viewId.lastIndexOf(":"));
		}
		String ipAddr = graphIp.split(":")[0];// 剪掉端口
		return localHost.contains(ipAddr);
	}
	
	/**
	 * 判断项是否配置cf8236b2-35e3-4f0c-9d99-b67e6eak7bae的预警模板，或者使用到该预警模板。
	 * 
	 * @param data
	 *            数据模型项对象
	 * @return 如果是，返回true，否则返回false。
	 */
	private boolean hasSubViewEffect(ModelItemData data) {
		// Looks among the items of the data's own view for the one whose item data equals data,
		// and reads its effect entries.
		List<ModelItemObject> itemObjs = GraphManager.getInstance().getModelItemObjectList(
				data.getViewId());
		// The first entry with this effect id on this item decides the result through isUsed.
		// The predefined lookup runs only when no such entry exists.
		for (ModelItemObject itemObj : itemObjs) {
			if (!data.equals(itemObj.getItemData())) {
				continue;
			}
			for (ModelItemEffectEntry effectEntry : itemObj.getItemEffect().getEffectEntrys()) {
				if (effectEntry.getEffect() != null
						&& effectEntry.getEffect().getId().equals("cf8236b2-35e3-4f0c-9d99-b67e6eak7bae")) {
					return effectEntry.isUsed();
				}
			}
		}
		Object effectObject = PredefinedManager.getPredefineFacaded().execute("effect", data);
		// The predefined "effect" value is a comma-separated list of effect ids. It returns true
		// only if one of them resolves to a configured effect with the fixed id.
		if (effectObject != null && !effectObject.toString().trim().equals("")) {
			String[] effects = effectObject.toString().split(",");
			for (String effectId : effects) {
				Effect effect = ConfigManager.getInstance().getEffectConfiger().getById(effectId);
				if (effect != null) {
					if (effect.getId().equals("cf8236b2-35e3-4f0c-9d99-b67e6eak7bae")) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
