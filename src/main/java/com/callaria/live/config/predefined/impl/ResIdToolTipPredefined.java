/*
 * Builds tooltip content for a graph element bound to a core-database resource, and reads and
 * writes the per-type configuration behind it. execute runs the registered features and resolves
 * the element's resource id. It loads the resource and, if the resource's type code has a fragment
 * in the shared configs map, fills attribute, performance and state items. Everything is rendered
 * through one FreeMarker template loaded at construction. Each fragment is a run of assign tags
 * whose values are comma-separated lists aligned by position. serializeConfig writes these
 * fragments from edited items, and getToolTipByClzCode turns them back into editable items.
 * configs starts empty, so init must run before execute can produce per-type items.
 */
package com.callaria.live.config.predefined.impl;

import com.callaria.cmdb.api.client.CMDBModelClient;
import com.callaria.cmdb.api.datatype.DataType;
import com.callaria.cmdb.api.datatype.DataTypeFactory;
import com.callaria.cmdb.api.model.RelationshipType;
import com.callaria.cmdb.api.service.CMDBServiceFactory;
import com.callaria.live.config.ConfigManager;
import com.callaria.live.config.entity.MoreInfoModel;
import com.callaria.live.config.entity.ToolTipAttrModel;
import com.callaria.live.config.entity.ToolTipDisItem;
import com.callaria.live.config.entity.ToolTipPerfModel;
import com.callaria.live.config.entity.ToolTipResModel;
import com.callaria.live.config.entity.ToolTipStatusModel;
import com.callaria.live.config.impl.function.ToolTipFunctionParser;
import com.callaria.live.config.predefined.PredefinedManager;
import com.callaria.live.config.predefined.ToolTipFeature;
import com.callaria.live.config.predefined.ToolTipPredefined;
import com.callaria.live.data.enginer.QueryFilter;
import com.callaria.live.data.rdb.CoreDBConstant;
import com.callaria.live.datapool.SubGraphWarnIOHandle;
import com.callaria.live.datasource.DataEntityHelper;
import com.callaria.live.datasource.DataSourceQuery;
import com.callaria.live.datasource.entity.AttributeModel;
import com.callaria.live.datasource.entity.AttributeValueModel;
import com.callaria.live.datasource.entity.DataEntity;
import com.callaria.live.datasource.entity.PerformanceItemModel;
import com.callaria.live.datasource.entity.PerformanceModel;
import com.callaria.live.datasource.entity.ResourceModel;
import com.callaria.live.datasource.entity.StateItemModel;
import com.callaria.live.datasource.entity.StateModel;
import com.callaria.live.expression.macro.MacroConstant;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemDataEntry;
import com.callaria.live.project.ProjectManager;
import com.callaria.live.project.entity.View;
import com.callaria.live.util.DocumentHelper;
import com.callaria.live.util.StringEscapeUtil;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * 核心库资源浮动框预定义。根据资源id、对应自定义词条以及动态动态脚本组织输出信息
 * 
 */
public class ResIdToolTipPredefined implements ToolTipPredefined {
	/**
	 * Identifier returned by getId.
	 */
	public final static String ID = "resource";
	/**
	 * Pattern prints hour, minute and second, then month and day. SimpleDateFormat keeps mutable
	 * state, so every use goes through formatTime, which locks on this shared instance.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM-dd");
	private static final Log logger = LogFactory.getLog(ResIdToolTipPredefined.class);

	/**
	 * Formats a time for display. The lock lets threads running execute at the same time share the
	 * single formatter.
	 */
	private static String formatTime(Date date) {
		synchronized (sdf) {
			return sdf.format(date);
		}
	}
	/**
	 * Name of the FreeMarker template file, resolved against
	 * PredefinedManager.PREDEFINED_BASE_PATH in the constructor.
	 */
	private static String TOOLTIP_COREDB_RES = "tooltip_coredb_res.ftl";
	/**
	 * Static map from resource type code to its configuration fragment, shared by every instance.
	 * init replaces its contents; execute, serializeConfig and getToolTipByClzCode read it.
	 */
	public static Map<String, String> configs = new HashMap<String, String>();
	/**
	 * Features asked for extra group and action text on every execute call, in the order they were
	 * added.
	 */
	private List<ToolTipFeature> toolTipFeatures = new ArrayList<ToolTipFeature>();
	private DataSourceQuery dataSourceQuery = DataSourceQuery.getInstance();
	private CMDBModelClient cmdbModelClient = new CMDBModelClient(CMDBServiceFactory.getDefault().getModelService());
	/**
	 * Compiled template used by processTemplate; it stays null if loading fails in the
	 * constructor.
	 */
	private Template t = null;

	/**
	 * Twelve assign tags in three groups of four (code path, render type, expression, name) for
	 * properties, performances and states. MessageFormat fills slots 0 to 11.
	 * generateCommonStrByPropItem later reads a value back by finding `name="` and cutting up to
	 * the next `"/>`.
	 */
	private static final String TOOLTIP_FORMAT_STR2 = "<assign propertiesCodePath=\"{0}\"/>\r\n"
			+ "<assign propertiesRenderType=\"{1}\"/>\r\n" + "<assign propertiesExpression=\"{2}\"/>\r\n"
			+ "<assign propertiesName=\"{3}\"/>\r\n" + "<assign perfsCodePath=\"{4}\"/>\r\n"
			+ "<assign perfsRenderType=\"{5}\"/>\r\n" + "<assign perfsExpression=\"{6}\"/>\r\n"
			+ "<assign perfsName=\"{7}\"/>\r\n" + "<assign statusCodePath=\"{8}\"/>\r\n"
			+ "<assign statusRenderType=\"{9}\"/>\r\n" + "<assign statusExpression=\"{10}\"/>\r\n"
			+ "<assign statusName=\"{11}\"/>\r\n";

	/**
	 * Static map from the four render type codes to their display labels; each constructor call
	 * puts the same four entries again.
	 */
	private static Map<String, String> itemNameMap = new HashMap<String, String>();

	/**
	 * @return 硬编码常量。标识预定义为基于资源的预定义
	 * @see com.callaria.live.config.predefined.ToolTipPredefined#getId()
	 */
	public String getId() {
		return ID;
	}

	/**
	 * The template is set up with UTF-8 for the default locale and loaded from the predefined base
	 * directory. An IOException is only logged, so the instance is still built.
	 */
	public ResIdToolTipPredefined() {
		itemNameMap.put("text", "文本");
		itemNameMap.put("image", "状态灯");
		itemNameMap.put("checkbox", "单选框");
		itemNameMap.put("statusbar", "性能条");
		try {
			Configuration config = new Configuration();
			config.setEncoding(Locale.getDefault(), "UTF-8");
			config.setDirectoryForTemplateLoading(new File(PredefinedManager.PREDEFINED_BASE_PATH));
			t = config.getTemplate(TOOLTIP_COREDB_RES);
		} catch (IOException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("读取浮动框预定义配置文件出现IO异常。文件路径:\n" + PredefinedManager.PREDEFINED_BASE_PATH
						+ "/" + TOOLTIP_COREDB_RES);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}

		// 注册默认的性能进入和故障扩散
		addToolTipFeature(new ToolTipChildGraphEffectWarn());
		// The two default features are registered here, so they run before any feature added later
		// through addToolTipFeature.
		addToolTipFeature(new ToolTipPredefinedBehavior());
	}

	/* 
	 * @see com.callaria.live.config.predefined.ToolTipPredefined#init(java.lang.String)
	 * @remark 初始化读取预定义配置文件
	 */
	public void init(String config) {
		if (logger.isInfoEnabled()) {
			logger.info("初始化浮动框预定义:" + ID);
		}
		try {
			// The config string is parsed into a document, and each child of the root becomes one
			// configs entry: its code attribute is the key and its element content is the
			// fragment. configs is cleared only after a document is returned. A parse exception or
			// a null document therefore leaves the previous entries in place.
			Document doc = DocumentHelper.conventToDocumentAddRoot(config);
			if (doc != null) {
				configs.clear();
				for (Element element : doc.getRootElement().elements()) {
					configs.put(element.attributeValue("code"), DocumentHelper.getElementContent(element));
				}
			}
		} catch (UnsupportedEncodingException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("初始化浮动框预定义" + ID + "出现异常。解析配置文件指定的字符编码不支持。文件路径："
						+ config);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		} catch (DocumentException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("初始化预定义" + ID + "出现异常。出现DocumentExcption异常，可能是文件被破坏了。文件路径："
						+ config);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
	}

	/**
	 * 将数据转化为模板格式
	 */
	private String processTemplate(Map root) {
		// execute always puts five keys into the map, so the null result is reached only by other
		// callers.
		if (root == null || root.size() == 0) {
			return null;
		}

		Writer out = new StringWriter();
		try {
			// If processing throws, the error is only logged and whatever the template had already
			// written to the writer is still returned.
			t.process(root, out);
		} catch (TemplateException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("转换模板失败。");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		} catch (IOException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("转换模板出现IO异常。转换失败。");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug(out.toString());
		}

		return out.toString();
	}

	/* 
	 * @see com.callaria.live.config.predefined.ToolTipPredefined#execute(com.callaria.live.graph.entity.ModelItemData)
	 * @remark 执行预定义，对外提供服务。
	 */
	@SuppressWarnings("unchecked")
	public Object execute(ModelItemData data) {
		// root is the template's data model. It holds the resource model, the behaviors list, the
		// feature group and action lists, and isShowPerf as 1 or 0. The lists are put in before
		// they are filled, so later additions reach the template through the same references.
		String resId = "";
		Map root = new LinkedHashMap();
		List<String> featureGroupInfos = new ArrayList<String>();
		List<String> featureActionInfos = new ArrayList<String>();
		final ToolTipResModel toolTipResModel = new ToolTipResModel();
		final List<String> behaviors = new ArrayList<String>();
		final Map<String, String> userPropeties = new LinkedHashMap<String, String>();
		boolean isShowPerf = true; // 是否显示性能条和性能字信息

		toolTipResModel.setUserPropeties(userPropeties);
		root.put("resource", toolTipResModel);
		root.put("behaviors", behaviors);
		root.put("groupInfos", featureGroupInfos);
		root.put("actions", featureActionInfos);
		root.put("isShowPerf", 1);

		// 添加额外的浮动框效果
		addToolTipFeatures(data, featureGroupInfos, featureActionInfos);

		// 将ModelItemData转化为字符串id
		resId = getResIdFromModelItemData(data);

		// Feature output is gathered before the resource id is checked. An element without a
		// resource id can therefore still show feature text; it gets an empty string only when all
		// four collections are empty.
		if (StringUtils.isEmpty(resId)) {
			if (toolTipResModel.allSize() <= 0 && behaviors.size() <= 0 && featureGroupInfos.size() <= 0
					&& featureActionInfos.size() <= 0) {
				return "";
			} else {
				return processTemplate(root);
			}
		}

		String typeCode = "userDefine";
		ResourceModel resModel = new ResourceModel();
		// Performance display is turned off (isShowPerf becomes 0) only when the global setting
		// hides invalid performance data and the resource is reported unavailable. This suppresses
		// performance items and the times shown on states.
		if (!ConfigManager.getInstance().getGlobalConfiger()
				.showPerfInvalid() && !dataSourceQuery.getResourceAvailable(resId)) {
			root.put("isShowPerf", 0);
			isShowPerf = false;
		}

		// 基础资源信息赋值
		toolTipResModel.setId(resId);

		try {
			resModel = dataSourceQuery.getResourceById(resId);

			if (resModel != null) {
				String resName = resModel.getName();
				resName = StringEscapeUtil.escapeGreatSymbol(resName);
				toolTipResModel.setName(resName);
				toolTipResModel.setTypeCode(resModel.getResType().getCode());
				toolTipResModel.setTypeName(StringEscapeUtil.escapeGreatSymbol(resModel.getResType().getName()));
				typeCode = toolTipResModel.getTypeCode();

				// A resource whose type has no configuration fragment gets no attribute,
				// performance or state items; only the base fields and feature output decide what
				// is returned.
				if (!configs.containsKey(typeCode)) {
					if (toolTipResModel.allSize() <= 0 && behaviors.size() <= 0 && featureGroupInfos.size() <= 0
							&& featureActionInfos.size() <= 0) {
						return "";
					} else {
						return processTemplate(root);
					}
				} else {
					generateResInfos(resId, toolTipResModel, typeCode, isShowPerf);
				}
			} else {
				// A missing resource is only logged, with the view name when the view can be
				// found. Control then falls through to the final emptiness check.
				if (logger.isWarnEnabled()) {
					View view = ProjectManager.getInstance().getViewById(data.getViewId());
					if (view != null) {
						logger.warn("视图[名称：" + view.getName() + "，ID:" + data.getViewId() + "]中的图元[图元ID:"
								+ data.getModelItemId() + "]" + "所关联的资源[资源ID:" + resId + "]不存在。");
					} else {
						logger.warn("视图[ID:" + data.getViewId() + "]中的图元[图元ID:" + data.getModelItemId() + "]"
								+ "所关联的资源[资源ID:" + resId + "]不存在。");
					}
				}
			}
		} catch (Exception e) {
			// Any exception during lookup or item building is logged and swallowed. Items added
			// before the failure are still rendered below.
			if (logger.isWarnEnabled()) {
				logger.warn("获取资源[资源ID : " + resId + "]的浮动框信息失败！");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}

		// An empty string, not null, signals nothing to show. Otherwise the template output is
		// returned.
		if (toolTipResModel.allSize() <= 0 && behaviors.size() <= 0 && featureGroupInfos.size() <= 0
				&& featureActionInfos.size() <= 0) {
			return "";
		} else {
			return processTemplate(root);
		}
	}

	/**
	 * Fills attributes first, then performances (only when isShowPerf is true), then states. All
	 * three read the same fragment from configs, so typeCode must be a key present there.
	 */
	private void generateResInfos(String resId, ToolTipResModel toolTipResModel, String typeCode, boolean isShowPerf) {
		String fileStr = configs.get(typeCode);
		generateAttributeInfos(resId, toolTipResModel, fileStr);
		if (isShowPerf) {
			generatePerfIndicatorInfos(resId, toolTipResModel, fileStr);
		}
		generateStateIndicatorInfos(resId, toolTipResModel, fileStr, isShowPerf);
	}

	/**
	 * 添加特别的浮动框特征
	 */
	private void addToolTipFeatures(ModelItemData data, List<String> featureGroupInfos,
			List<String> featureActionInfos) {
		// Both texts are kept only when non-null and not just whitespace. The two checks differ in
		// form but accept the same values.
		for (ToolTipFeature toolTipFeature : this.toolTipFeatures) {
			String groupInfo = toolTipFeature.getGroupToolTip(data);
			String action = toolTipFeature.getActionToopTip(data);
			if (groupInfo != null && !groupInfo.trim().equals("")) {
				featureGroupInfos.add(groupInfo);
			}
			if (!StringUtils.isBlank(action)) {
				featureActionInfos.add(action);
			}
		}
	}

	/**
	 * 通过ModelItemData拿到资源ID
	 */
	private String getResIdFromModelItemData(ModelItemData data) {
		// Looks up the entry stored under the core resource id macro code. It returns the first
		// non-null measure among its data entities, converted with toString, or null when the
		// entry is absent or holds no value.
		ModelItemDataEntry modelDataEntry = data.getBaseDataEntry(MacroConstant.COREDB_RES_ID
				.getCode());
		String resId = null;

		if (modelDataEntry == null) {
			return resId;
		}

		for (DataEntity dataEntity : modelDataEntry.getModelDataEntity().getAllDataEntity()) {
			Object value = DataEntityHelper.getMeasureFormDataEnitty(dataEntity);
			if (value != null) {
				return value.toString();
			}
		}

		return resId;
	}

	private void generateStateIndicatorInfos(String resId, ToolTipResModel toolTipResModel, String fileStr,
			boolean isShowPerf) {
		// The code path, render type and expression tags must all be present or no state item is
		// built; the name tag is optional. The four arrays are parallel: position i in each
		// describes the i-th configured path.
		if (hasEveryPropItems(fileStr, "statusCodePath", "statusRenderType", "statusExpression")) {
			// 共用字符串处理
			String[] statusPathAry = generateCommonArrayByPropItem(fileStr, "statusCodePath");
			String[] statusTypeAry = generateCommonArrayByPropItem(fileStr, "statusRenderType");
			String[] statusExpAry = generateCommonArrayByPropItem(fileStr, "statusExpression");
			String[] statusNameAry = generateCommonArrayByPropItem(fileStr, "statusName");

			Map<String, List<StateModel>> statusModels = new LinkedHashMap<String, List<StateModel>>();

			if (statusPathAry != null && statusPathAry.length > 0) {
				// The query result is keyed by code path, and each path can map to several state
				// models. The loop below walks those keys, not the configured array.
				statusModels = dataSourceQuery.getStatesByCodePath(resId, statusPathAry);
			}

			for (Iterator statusIter = statusModels.keySet().iterator(); statusIter.hasNext();) {
				String statusPath = (String) statusIter.next();
				// Finds the configured position of the returned path to pick its render type,
				// expression and name. For example, with statusCodePath="a/T/x,a/T/y" and
				// statusRenderType="text,checkbox", path a/T/y gives index 1 and type checkbox; an
				// empty type becomes text. A name list shorter than index leaves the name empty.
				int index = -1;
				for (int i = 0; i < statusPathAry.length; i++) {
					String path = statusPathAry[i];
					if (path.equals(statusPath)) {
						index = i;
						break;
					}
				}
				String disType = StringUtils.defaultIfEmpty(statusTypeAry[index], "text");
				String disName = (statusNameAry != null && statusNameAry.length > index) ? statusNameAry[index] : "";
				String statusFunc = statusExpAry[index];
				List<StateModel> resStatuses = statusModels.get(statusPath);
				ToolTipStatusModel addItem = new ToolTipStatusModel();
				addItem.setCodePath(statusPath);
				addItem.setDisType(disType);

				// With one model, a configured name wins over the state item's name. Checkbox
				// items carry the raw state value, and other types carry the description or a
				// fixed placeholder when it is empty. A time is shown only when present and
				// isShowPerf is true.
				if (resStatuses.size() == 1) {
					StateModel stateModel = resStatuses.get(0);
					disName = isNotBlank(disName) ? disName : stateModel.getStateItem().getName();
					addItem.setName(StringEscapeUtil.escapeGreatSymbol(disName));
					if ("checkbox".equals(disType)) {
						addItem.setValue(stateModel.getStateValue());
					} else {
						addItem.setValue(StringUtils.defaultIfEmpty(stateModel.getStateDesc(), "未知"));
					}
					if (stateModel.getLastTime() != null && isShowPerf) {
						addItem.setLastTime(formatTime(stateModel.getLastTime()));
					} else {
						addItem.setLastTime("");
					}
					addItem.setStatuses(Collections.EMPTY_LIST);
				} else if (resStatuses.size() > 1) {
					Date addItemDate = null;
					List<MoreInfoModel> moreInfos = new ArrayList<MoreInfoModel>();
					for (int i = 0; i < resStatuses.size(); i++) {
						StateModel stateModel = resStatuses.get(i);
						// On the first pass the name is briefly replaced by the first model's
						// resource name. Each later pass sets it back to the display name, so with
						// two or more models the final name is the display name.
						disName = isNotBlank(disName) ? disName : stateModel.getStateItem().getName();
						addItem.setName(StringEscapeUtil.escapeGreatSymbol(disName));
						Object value;
						if ("checkbox".equals(disType)) {
							value = stateModel.getStateValue();
						} else {
							value = StringUtils.defaultIfEmpty(stateModel.getStateDesc(), "未知");
						}
						if (i == 0) {
							addItem.setName(stateModel.getResName());
							addItem.setValue(value);
						}
						MoreInfoModel moreItem = new MoreInfoModel(statusPath, stateModel.getResName(), value);
						if (stateModel.getLastTime() != null) {
							moreItem.setTime(formatTime(stateModel.getLastTime()));
							if (addItemDate == null) {
								addItemDate = stateModel.getLastTime();
							} else if (addItemDate.compareTo(stateModel.getLastTime()) < 0) {
								addItemDate = stateModel.getLastTime();
							}
						}
						moreInfos.add(moreItem);
						if (addItemDate != null && isShowPerf) {
							addItem.setLastTime(formatTime(addItemDate));
						} else {
							addItem.setLastTime("");
						}
					}

					addItem.setStatuses(moreInfos);
				}
				// The configured expression is evaluated against the finished item, so it sees the
				// final name, value, time and rows.
				addItem.setExpVal(ToolTipFunctionParser.getInstacne().parserStatusFunc(addItem, statusFunc));
				toolTipResModel.addResStatusItem(addItem);
			}

		}
	}

	private void generatePerfIndicatorInfos(String resId, ToolTipResModel toolTipResModel, String fileStr) {
		// Same parallel-array scheme as the state items, using the perfs tags. This method is
		// called only when isShowPerf is true.
		if (hasEveryPropItems(fileStr, "perfsCodePath", "perfsRenderType", "perfsExpression")) {
			// 共用字符串处理
			String[] perfPathAry = generateCommonArrayByPropItem(fileStr, "perfsCodePath");
			String[] perfTypeAry = generateCommonArrayByPropItem(fileStr, "perfsRenderType");
			String[] perfExpAry = generateCommonArrayByPropItem(fileStr, "perfsExpression");
			String[] perfNameAry = generateCommonArrayByPropItem(fileStr, "perfsName");

			Map<String, List<PerformanceModel>> perfModels = new LinkedHashMap<String, List<PerformanceModel>>();

			if (perfPathAry != null && perfPathAry.length > 0) {
				perfModels = dataSourceQuery.getPerfsByCodePath(resId, perfPathAry);
			}

			for (Iterator perfIter = perfModels.keySet().iterator(); perfIter.hasNext();) {
				String perfPath = (String) perfIter.next();
				int index = -1;
				for (int i = 0; i < perfPathAry.length; i++) {
					String path = perfPathAry[i];
					if (path.equals(perfPath)) {
						index = i;
						break;
					}
				}
				String disType = StringUtils.defaultIfEmpty(perfTypeAry[index], "text");
				String disName = (perfNameAry != null && perfNameAry.length > index) ? perfNameAry[index] : "";
				String perfFun = perfExpAry[index];
				List<PerformanceModel> perfs = perfModels.get(perfPath);
				ToolTipPerfModel addItem = new ToolTipPerfModel();
				addItem.setCodePath(perfPath);
				addItem.setDisType(disType);

				// Performance bars and checkboxes show no unit. Any other render type takes the
				// unit from the performance item. The occur time stays unset when the model has
				// none.
				if (perfs.size() == 1) {
					PerformanceModel perf = perfs.get(0);
					disName = isNotBlank(disName) ? disName : perf.getPerfItem().getName();
					addItem.setName(StringEscapeUtil.escapeGreatSymbol(disName));
					addItem.setValue(perf.getValue());
					// 性能条和单选框没有单位
					if ("statusbar".equals(disType) || "checkbox".equals(disType)) {
						addItem.setValUnit("");
					} else {
						addItem.setValUnit(perf.getPerfItem().getValueUnit());
					}
					if (perf.getOccurTime() != null) {
						addItem.setOccurTime(formatTime(perf.getOccurTime()));
					}

					addItem.setPerformances(Collections.EMPTY_LIST);
				} else if (perfs.size() > 1) {
					Date addItemDate = null;
					List<MoreInfoModel> morePerfs = new ArrayList<MoreInfoModel>();
					for (int i = 0; i < perfs.size(); i++) {
						PerformanceModel perf = perfs.get(i);
						if (i == 0) {
							disName = isNotBlank(disName) ? disName : perf.getPerfItem().getName();
							addItem.setName(StringEscapeUtil.escapeGreatSymbol(disName));
							addItem.setValue(perf.getValue());
							// 性能条和单选框没有单位
							if ("statusbar".equals(disType) || "checkbox".equals(disType)) {
								addItem.setValUnit("");
							} else {
								addItem.setValUnit(perf.getPerfItem().getValueUnit());
							}
						}
						MoreInfoModel moreItem = new MoreInfoModel(perfPath, perf.getResName(), perf.getValue(), perf
								.getPerfItem().getValueUnit());
						if (perf.getOccurTime() != null) {
							moreItem.setTime(formatTime(perf.getOccurTime()));
							if (addItemDate == null) {
								addItemDate = perf.getOccurTime();
							} else if (addItemDate.compareTo(perf.getOccurTime()) < 0) {
								addItemDate = perf.getOccurTime();
							}
						}

						morePerfs.add(moreItem);
					}

					if (addItemDate != null) {
						addItem.setOccurTime(formatTime(addItemDate));
					} else {
						addItem.setOccurTime("");
					}
					addItem.setPerformances(morePerfs);
				}
				addItem.setExpVal(ToolTipFunctionParser.getInstacne().parserPerfFunc(addItem, perfFun));
				toolTipResModel.addResPerformanceItem(addItem);
			}
		}
	}

	private void generateAttributeInfos(String resId, ToolTipResModel toolTipResModel, String fileStr) {
		// Same parallel-array scheme, using the properties tags.
		if (hasEveryPropItems(fileStr, "propertiesCodePath", "propertiesRenderType", "propertiesExpression")) {
			// 共用字符串处理
			String[] propPathAry = generateCommonArrayByPropItem(fileStr, "propertiesCodePath");
			String[] propTypeAry = generateCommonArrayByPropItem(fileStr, "propertiesRenderType");
			String[] propExpAry = generateCommonArrayByPropItem(fileStr, "propertiesExpression");
			String[] propNameAry = generateCommonArrayByPropItem(fileStr, "propertiesName");

			Map<String, List<AttributeValueModel>> attrModels = new LinkedHashMap<String, List<AttributeValueModel>>();

			if (propPathAry != null && propPathAry.length > 0) {
				attrModels = dataSourceQuery.getAttrsByCodePath(resId, propPathAry);
			}
			// 按属性的排序号对属性进行排序
			List<String> attrsPath = new ArrayList<String>();
			// Sorts the returned paths by the sort index of each path's first attribute,
			// ascending, with missing attributes counting as 0. For example, paths with sort
			// indexes 3, 1 and 2 end up in the order 1, 2, 3. Each pair is compared and swapped in
			// place.
			attrsPath.addAll(attrModels.keySet());
			for (int i = 0; i < attrsPath.size(); i++) {
				for (int j = i + 1; j < attrsPath.size(); j++) {
					List<AttributeValueModel> attr1 = attrModels.get(attrsPath.get(i));
					List<AttributeValueModel> attr2 = attrModels.get(attrsPath.get(j));
					int index1 = 0;
					int index2 = 0;
					if (attr1.size() > 0 && attr1.get(0).getAttribute() != null) {
						index1 = attr1.get(0).getAttribute().getSortIdx();
					}
					if (attr2.size() > 0 && attr2.get(0).getAttribute() != null) {
						index2 = attr2.get(0).getAttribute().getSortIdx();
					}
					if (index1 > index2) {
						String temp = attrsPath.get(i);
						attrsPath.set(i, attrsPath.get(j));
						attrsPath.set(j, temp);
					}
				}
			}
			for (Iterator attrIter = attrsPath.iterator(); attrIter.hasNext();) {
				String attrPath = (String) attrIter.next();
				int index = -1;
				for (int i = 0; i < propPathAry.length; i++) {
					String path = propPathAry[i];
					if (path.equals(attrPath)) {
						index = i;
						break;
					}
				}
				String disType = StringUtils.defaultIfEmpty(propTypeAry[index], "text");
				String disName = (propNameAry != null && propNameAry.length > index) ? propNameAry[index] : "";
				String propFunc = propExpAry[index];
				List<AttributeValueModel> attrs = attrModels.get(attrPath);
				ToolTipAttrModel addItem = new ToolTipAttrModel();
				addItem.setCodePath(attrPath);
				addItem.setDisType(disType);
				// A single checkbox value is reduced to "1" or "0". Other types use the display
				// value, and a blank one becomes an empty string.
				if (attrs.size() == 1) {
					AttributeValueModel attr = attrs.get(0);
					disName = isNotBlank(disName) ? disName : attr.getAttribute().getName();
					addItem.setName(StringEscapeUtil.escapeGreatSymbol(disName));
					if ("checkbox".equals(disType)) {
						addItem.setValue(convertObjTo0Or1(attr.getValue()));
					} else {
						if (StringUtils.isBlank(attr.getDisplayValue())) {
							addItem.setValue("");
						} else {
							addItem.setValue(attr.getDisplayValue());
						}
					}
					addItem.setAttributes(Collections.EMPTY_LIST);
				} else if (attrs.size() > 1) {
					List<MoreInfoModel> moreAttrs = new ArrayList<MoreInfoModel>();
					for (int i = 0; i < attrs.size(); i++) {
						AttributeValueModel attr = attrs.get(i);
						Object value;
						if ("checkbox".equals(disType)) {
							value = convertObjTo0Or1(attr.getValue());
						} else {
							value = StringUtils.defaultIfEmpty(attr.getDisplayValue(), "未知");
						}
						if (i == 0) {
							disName = isNotBlank(disName) ? disName : attr.getAttribute().getName();
							addItem.setName(StringEscapeUtil.escapeGreatSymbol(disName));
							addItem.setValue(value);
						}
						moreAttrs.add(new MoreInfoModel(attrPath, attr.getAttribute().getResName(), value));
					}
					addItem.setAttributes(moreAttrs);
				} else if (attrs.size() == 0) {
					// 没有属性值的项不展示
					addItem.setAttributes(Collections.EMPTY_LIST);
					// A path with no values adds no item and its expression is not evaluated.
					continue;
				}
				addItem.setExpVal(ToolTipFunctionParser.getInstacne().parserAttributeFunc(addItem, propFunc));
				toolTipResModel.addResAttributeItem(addItem);
			}
		}
	}

	/**
	 * commons-lang split treats adjacent commas as one and drops empty tokens, so "a,,b" gives two
	 * entries. A blank or missing value gives an empty array.
	 */
	private String[] generateCommonArrayByPropItem(String confStr, String propItem) {
		String propItemValueStr = generateCommonStrByPropItem(confStr, propItem);
		if (StringUtils.isBlank(propItemValueStr)) {
			return ArrayUtils.EMPTY_STRING_ARRAY;
		} else {
			return StringUtils.split(generateCommonStrByPropItem(confStr, propItem), ',');
		}
	}

	private String generateCommonStrByPropItem(String confStr, String propItem) {
		// 判断两个字符串不是空字符串，否则返回空字符串
		if (StringUtils.isBlank(confStr) || StringUtils.isBlank(propItem)) {
			return "";
		}

		// 拼装xml片段标签
		String startTag = String.format("%s=\"", propItem);
		// Example: for propItem perfsName and a fragment containing perfsName="cpu,mem"/>, the
		// start tag is perfsName=" and the result is cpu,mem. Only the first occurrence of the
		// start tag is read.
		String endTag = "\"/>";

		// 判断propItem在confStr中是否存在，否则返回
		if (StringUtils.indexOf(confStr, startTag) == -1) {
			// A missing tag gives an empty string, which generateCommonArrayByPropItem turns into
			// an empty array.
			return "";
		}

		// The search for the closing `"/>` starts after the opening quote, so it finds the end of
		// this same tag.
		int startIdx = StringUtils.indexOf(confStr, startTag) + startTag.length();
		int endIdx = StringUtils.indexOf(confStr, endTag, startIdx);

		// 判断是否有合法的尾部标签存在，否则返回空字符串
		if (endIdx == -1) {
			// A start tag with no closing sequence after it is treated as absent.
			return "";
		}
		// 返回结果
		return StringUtils.substring(confStr, startIdx, endIdx);
	}

	private boolean hasEveryPropItems(String confStr, String... propItems) {
		// 当模板为空或者传入的字段为空时返回false
		if (StringUtils.isBlank(confStr) || ArrayUtils.isEmpty(propItems)) {
			// An empty list of required items also returns false, so at least one name must be
			// given.
			return false;
		}

		// 判断每个字段是否在confStr存在，不存在则返回false，否则返回true
		String propTag = null;
		for (String propItem : propItems) {
			propTag = String.format("%s=\"", propItem);
			if (confStr.indexOf(propTag) == -1) {
				return false;
			}
		}
		return true;
	}

	/* 
	 * @see com.callaria.live.config.predefined.ToolTipPredefined#getToolTipWarnData(java.lang.String)
	 * @remark 生成关联子图故障状态数据
	 */
	public Map<String, String> getToolTipWarnData(String subGraphId) {
		// Parses the stored warning string into a map. For example, "a@red;b@green" gives a→red
		// and b→green. A segment that splits into anything other than exactly two parts, such as
		// "c@x@y" or "d", is skipped. A blank id or blank stored data gives an empty map.
		Map<String, String> warnDataMap = new HashMap<String, String>();
		if (subGraphId == null || "".equals(subGraphId)) {
			return warnDataMap;
		}

		String subGraphWarnStr = SubGraphWarnIOHandle.getInstacne().readWarnData(subGraphId);
		if (subGraphWarnStr == null || "".equals(subGraphWarnStr)) {
			return warnDataMap;
		}
		String[] warnDataAry1 = subGraphWarnStr.split(";");
		for (String warnData : warnDataAry1) {
			String[] warnDataAry2 = warnData.split("@");
			if (warnDataAry2.length != 2) {
				continue;
			}
			warnDataMap.put(warnDataAry2[0], warnDataAry2[1]);
		}
		return warnDataMap;
	}

	/* 
	 * @see com.callaria.live.config.predefined.ToolTipPredefined#serializeConfig(java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	public String serializeConfig(Object config) {
		// Expects a map from resource type code to a map from category to display items; anything
		// else gives an empty string. Each type is written as one type element whose body is a
		// fragment in the TOOLTIP_FORMAT_STR2 layout.
		if (config != null && config instanceof Map) {
			Map<String, Map<String, List<ToolTipDisItem>>> saveItems = (Map<String, Map<String, List<ToolTipDisItem>>>) config;
			StringBuffer configStr = new StringBuffer();

			Iterator<String> keyIter1 = saveItems.keySet().iterator();
			List<String> saveCode = new ArrayList<String>();
			while (keyIter1.hasNext()) {
				Map<String, List<String>> propertyMap = new HashMap<String, List<String>>();
				Map<String, List<String>> performaceMap = new HashMap<String, List<String>>();
				Map<String, List<String>> statusMap = new HashMap<String, List<String>>();
				String key1 = keyIter1.next();
				Map<String, List<ToolTipDisItem>> itemMap = saveItems.get(key1);
				Iterator<String> keyIter2 = itemMap.keySet().iterator();
				List<ToolTipDisItem> saveTipItems = new ArrayList<ToolTipDisItem>();
				while (keyIter2.hasNext()) {
					String innerCategory = keyIter2.next();
					List<ToolTipDisItem> items = itemMap.get(innerCategory);
					List<String> propList = new ArrayList<String>();
					List<String> perfList = new ArrayList<String>();
					List<String> statusList = new ArrayList<String>();
					for (ToolTipDisItem disItem : items) {
						// Each item is flattened to "code,renderType,expression,name". It is
						// sorted by item type: 1 goes to properties, 3 or 4 to performances, 2 to
						// states, and any other type is left out of the output.
						String valueStr = disItem.getCode() + "," + disItem.getDisType() + "," + disItem.getFunStr()
								+ "," + disItem.getDisName();
						// 类型：1属性，3、4性能，2状态
						if (disItem.getItemType() == 1) {
							propList.add(valueStr);
						} else if (disItem.getItemType() == 3 || disItem.getItemType() == 4) {
							perfList.add(valueStr);
						} else if (disItem.getItemType() == 2) {
							statusList.add(valueStr);
						}
					}
					propertyMap.put(innerCategory, propList);
					performaceMap.put(innerCategory, perfList);
					statusMap.put(innerCategory, statusList);
					saveTipItems.addAll(items);
				}
				// Entries 0 to 3 of each result are read as the joined path, render type,
				// expression and name lists, which go into slots 0 to 3, 4 to 7 and 8 to 11 of the
				// format.
				String[] propArray = ToolTipPredefinedHelper.parseMap2String(propertyMap);
				String[] perfArray = ToolTipPredefinedHelper.parseMap2String(performaceMap);
				String[] statusArray = ToolTipPredefinedHelper.parseMap2String(statusMap);
				String propsPathStr = propArray[0];
				String propsRenderTypeStr = propArray[1];
				String propsExpStr = propArray[2];
				String propsNameStr = propArray[3];

				String perfsPathStr = perfArray[0];
				String perfsRenderTypeStr = perfArray[1];
				String perfsExpStr = perfArray[2];
				String perfsNameStr = perfArray[3];

				String statusPathStr = statusArray[0];
				String statusRenderTypeStr = statusArray[1];
				String statusExpStr = statusArray[2];
				String statusNameStr = statusArray[3];

				// 按固定格式拼装配置片段
				String toolTipDisStr = MessageFormat.format(TOOLTIP_FORMAT_STR2, propsPathStr, propsRenderTypeStr,
						propsExpStr, propsNameStr, perfsPathStr, perfsRenderTypeStr, perfsExpStr, perfsNameStr,
						statusPathStr, statusRenderTypeStr, statusExpStr, statusNameStr);

				// Written type codes are recorded so the loop below does not write them a second
				// time.
				if (toolTipDisStr != null && !toolTipDisStr.equals("")) {
					saveCode.add(key1);
					configStr.append("<type code=\"" + key1 + "\">" + toolTipDisStr + "</type>");
				}
			}
			// 添加没有修改过的内容
			for (String code : configs.keySet()) {
				if (!saveCode.contains(code)) {
					configStr.append("<type code=\"" + code + "\">" + configs.get(code) + "</type>");
				}
			}
			return configStr.toString();
		}
		return "";
	}

	/* 
	 * @see com.callaria.live.config.predefined.ToolTipPredefined#unSerializeConfig(java.lang.String)
	 */
	public Object unSerializeConfig(String config) {
		// Always returns null; no object form is rebuilt from a string.
		return null;
	}

	/**
	 * Rebuilds editable items for one type code from its stored fragment: properties are given
	 * type 1, performances type 3 and states type 2, appended in that order. An unknown or blank
	 * fragment gives an empty list.
	 */
	public List<ToolTipDisItem> getToolTipByClzCode(String clzCode) {
		List<ToolTipDisItem> rtList = new ArrayList<ToolTipDisItem>();
		String fileStr = configs.get(clzCode);
		if (StringUtils.isNotBlank(fileStr)) {
			// 通过约定的属性配置，对属性信息进行匹配、参数、函数组装
			String propCodePath = ToolTipPredefinedHelper.getPropertyValue(fileStr, "propertiesCodePath");
			String propRenderType = ToolTipPredefinedHelper.getPropertyValue(fileStr, "propertiesRenderType");
			String propExp = ToolTipPredefinedHelper.getPropertyValue(fileStr, "propertiesExpression");
			String propName = ToolTipPredefinedHelper.getPropertyValue(fileStr, "propertiesName");
			rtList.addAll(assemblyToolTipDisItem(propCodePath, propRenderType, propExp, propName, 1));

			String perfCodePath = ToolTipPredefinedHelper.getPropertyValue(fileStr, "perfsCodePath");
			String perfRenderType = ToolTipPredefinedHelper.getPropertyValue(fileStr, "perfsRenderType");
			String perfExp = ToolTipPredefinedHelper.getPropertyValue(fileStr, "perfsExpression");
			String perfName = ToolTipPredefinedHelper.getPropertyValue(fileStr, "perfsName");
			rtList.addAll(assemblyToolTipDisItem(perfCodePath, perfRenderType, perfExp, perfName, 3));

			String statusCodePath = ToolTipPredefinedHelper.getPropertyValue(fileStr, "statusCodePath");
			String statusRenderType = ToolTipPredefinedHelper.getPropertyValue(fileStr, "statusRenderType");
			String statusExp = ToolTipPredefinedHelper.getPropertyValue(fileStr, "statusExpression");
			String statusName = ToolTipPredefinedHelper.getPropertyValue(fileStr, "statusName");
			rtList.addAll(assemblyToolTipDisItem(statusCodePath, statusRenderType, statusExp, statusName, 2));
		}
		return rtList;
	}

	/**
	 * 根据模板配置属性，组装可展示的ToolTipDisItem数据集
	 * 
	 * @param type
	 *            1属性，3性能，2状态
	 */
	private List<ToolTipDisItem> assemblyToolTipDisItem(String codePath, String renderType, String exp, String name,
			int type) {
		// filter and filterList are reused scratch variables, recreated for each query below.
		List<ToolTipDisItem> disItemList = new ArrayList<ToolTipDisItem>();
		QueryFilter filter = null;
		List<QueryFilter> filterList = null;
		// Code path, render type and expression must all be non-blank or no items are built.
		// String.split keeps interior empty tokens, so positions stay aligned with codePathSp; the
		// render type and expression fall back to empty when their list is shorter.
		if (StringUtils.isNotBlank(codePath) && StringUtils.isNotBlank(renderType) && StringUtils.isNotBlank(exp)) {
			String[] codePathSp = codePath.split(",");
			String[] renderTypeSp = renderType.split(",");
			String[] expSp = exp.split(",");
			String[] nameSp = isNotBlank(name) ? name.split(",") : new String[0];

			for (int idx = 0; idx < codePathSp.length; idx++) {
				ToolTipDisItem disItem = new ToolTipDisItem();
				String path = codePathSp[idx];
				if (!StringUtils.isBlank(path)) {
					// A path needs at least two segments: the second-last names the template and
					// the last names the item. For example, x/Host/cpu gives template Host and
					// item cpu. Shorter paths are skipped.
					String[] pathT = path.split("/");
					if (pathT.length >= 2) {
						com.callaria.cmdb.api.model.Template templet;

						if (pathT[pathT.length - 2].indexOf('.') == -1) {
							// 没有扩展属性
							String templateCode = pathT[pathT.length - 2];
							templet = cmdbModelClient.getTemplateByCode(templateCode);
						} else {
							// With a dot, as in Link.Host, the part before the dot is looked up
							// first. If that template's path is a relationship type, the part
							// after the dot is used instead. A failed first lookup skips the path.
							String templateCode = pathT[pathT.length - 2].split("\\.")[0];
							templet = cmdbModelClient.getTemplateByCode(templateCode);
							if (templet == null)
								continue;
							if (RelationshipType.isTypeOf(templet.getPath())) { // 对关系模板的处理
								templateCode = pathT[pathT.length - 2].split("\\.")[1];
								templet = cmdbModelClient.getTemplateByCode(templateCode);
							}
						}
						// A path whose template cannot be found yields no item, so the result can
						// be shorter than the configured list.
						if (templet != null) {
							String templateItem = pathT[pathT.length - 1];
							String templateId = templet.getId();

							disItem.setCode(path);
							disItem.setDataType("文本");
							disItem.setDisType((idx < renderTypeSp.length) ? renderTypeSp[idx] : "");
							disItem.setFunStr((idx < expSp.length) ? expSp[idx] : "");
							disItem.setNeedShow(true);
							disItem.setItemType(type);
							if (nameSp != null && nameSp.length > idx) {
								disItem.setDisName(nameSp[idx]);
							}
							// For properties, the template's attribute models are queried by class
							// id. The first one whose code matches the item supplies a data type
							// label and, if no name was configured, the display name.
							if (type == 1) {
								// 从数据库查出该模板的属性，取其数据类型和名称
								filterList = new ArrayList<QueryFilter>();
								filter = dataSourceQuery.generateQueryFilter(CoreDBConstant.COREDB_Ressource_Class_ID,
										templateId);
								filterList.add(filter);
								List<AttributeModel> attrList = dataSourceQuery.getAttrModelsByCond(filterList);
								if (attrList != null && attrList.size() > 0) {
									for (AttributeModel attr : attrList) {
										if (templateItem.equals(attr.getCode())) {
											disItem.setDataType(getDataTypeDisName(attr.getDataType()));
											if (!isNotBlank(disItem.getDisName())) {
												disItem.setDisName(StringEscapeUtil.escapeGreatSymbol(attr.getName()));
											}
											break;
										}
									}
								}
							} else if (type == 3) {
								// Performance items are always labelled numeric, and the
								// performance item model is queried only when no name was
								// configured.
								disItem.setDataType("数字");
								if (!isNotBlank(disItem.getDisName())) {
									filterList = new ArrayList<QueryFilter>();
									filter = dataSourceQuery.generateQueryFilter(CoreDBConstant.COREDB_Ressource_Class_ID,
											templateId);
									filterList.add(filter);
									List<PerformanceItemModel> perfList = dataSourceQuery
											.getPerfItemModelByCond(filterList);
									if (perfList != null && perfList.size() > 0) {
										for (PerformanceItemModel perf : perfList) {
											if (templateItem.equals(perf.getCode())) {
												disItem.setDisName(StringEscapeUtil.escapeGreatSymbol(perf.getName()));
												break;
											}
										}
									}
								}
							} else if (type == 2) {
								// State items are always labelled text, and the state item model
								// is queried for a name only when none was configured.
								disItem.setDataType("文本");
								if (!isNotBlank(disItem.getDisName())) {
									filterList = new ArrayList<QueryFilter>();
									filter = dataSourceQuery.generateQueryFilter(CoreDBConstant.COREDB_Ressource_Class_ID,
											templateId);
									filterList.add(filter);
									List<StateItemModel> stateList = dataSourceQuery.getStateItemModelByCond(filterList);
									if (stateList != null && stateList.size() > 0) {
										for (StateItemModel state : stateList) {
											if (templateItem.equals(state.getCode())) {
												disItem.setDisName(StringEscapeUtil.escapeGreatSymbol(state.getName()));
												break;
											}
										}
									}
								}
							}
							disItemList.add(disItem);
						}
					}
				}
			}
		}
		return disItemList;
	}

	/**
	 * Queries resources whose class id equals the given code and returns the resource type code of
	 * the first match, or null when there is none.
	 */
	public String findTemplateIdByCode(String templateCode) {
		String templateId = null;
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(dataSourceQuery.generateQueryFilter(CoreDBConstant.COREDB_Ressource_Class_ID, templateCode));
		List<ResourceModel> resModelList = dataSourceQuery.getResourcesByCond(filterList);
		if (resModelList != null && resModelList.size() > 0) {
			ResourceModel resModel = resModelList.get(0);
			templateId = resModel.getResType().getCode();
		}
		return templateId;
	}

	/**
	 * Concatenates the class's attributes, performance items and state items in that order. An
	 * empty id gives an empty list.
	 */
	public List<Object> getAttrPerfAndStateItems(String clzId) {
		List<Object> rsList = new ArrayList<Object>();
		if (!"".equals(clzId)) {
			List<AttributeModel> attributes = dataSourceQuery.getAttributesByClassId(clzId);
			List<PerformanceItemModel> perfItems = dataSourceQuery.getPerfItemsByClassId(clzId);
			List<StateItemModel> stateItems = dataSourceQuery.getStateItemsByClassId(clzId);
			rsList.addAll(attributes);
			rsList.addAll(perfItems);
			rsList.addAll(stateItems);
		}
		return rsList;
	}

	/**
	 * Trimmed "1" or any case of "true" gives "1"; anything else, including null, gives "0". For
	 * example, " TRUE " gives "1" and "yes" gives "0".
	 */
	private String convertObjTo0Or1(Object obj) {
		if (obj == null) {
			return "0";
		}
		String tempStr = obj.toString().trim();
		if (!tempStr.equals("1") && !tempStr.equalsIgnoreCase("true")) {
			return "0";
		} else {
			return "1";
		}
	}

	/**
	 * Features added here are consulted on every later execute call, after those already
	 * registered.
	 */
	public void addToolTipFeature(ToolTipFeature feature) {
		this.toolTipFeatures.add(feature);
	}

	/**
	 * Removal depends on the feature's equals method.
	 */
	public void removeToolTipFeature(ToolTipFeature feature) {
		this.toolTipFeatures.remove(feature);
	}

	/**
	 * Unlike StringUtils.isNotBlank, a whitespace-only string such as "  " counts as not blank
	 * here; only null and the empty string fail.
	 */
	private boolean isNotBlank(String str) {
		return str != null && !"".equals(str);
	}

	/**
	 * Falls back to the raw code when the data type factory does not recognise it.
	 */
	private String getDataTypeDisName(String dataTypeCode) {
		DataType dataType = DataTypeFactory.getDefault().getDataType(dataTypeCode);
		return dataType != null ? dataType.getName() : dataTypeCode;
	}
}
