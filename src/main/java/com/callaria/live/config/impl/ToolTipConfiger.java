/*
 * Renders resource tooltips from FreeMarker templates and edits the lists of items those templates
 * show. load() caches the text of every non-hidden file in the tooltip directory into
 * tooltipDataMap, keyed by file name. getResourceToolTip finds a resource id in graph data and
 * reads the cached template for the resource's type code. It takes comma-separated code paths,
 * render types and expressions from the template's assign directives, queries DataSourceQuery for
 * the values and renders the template from disk with a "resource" model. getToolTipDisItems and
 * saveToolTipDisItems read and write the same directives, and saving also refreshes the cache.
 * load() must run before the cache readers, because tooltipDataMap stays null until then.
 */
package com.callaria.live.config.impl;

import com.callaria.live.config.AbstractConfiger;
import com.callaria.live.config.entity.MoreInfoModel;
import com.callaria.live.config.entity.ToolTipAttrModel;
import com.callaria.live.config.entity.ToolTipDisItem;
import com.callaria.live.config.entity.ToolTipPerfModel;
import com.callaria.live.config.entity.ToolTipResModel;
import com.callaria.live.config.entity.ToolTipStatusModel;
import com.callaria.live.config.impl.function.ToolTipFunctionParser;
import com.callaria.live.datapool.SubGraphWarnIOHandle;
import com.callaria.live.datasource.DataSourceQuery;
import com.callaria.live.datasource.entity.AttributeModel;
import com.callaria.live.datasource.entity.AttributeValueModel;
import com.callaria.live.datasource.entity.DataEntity;
import com.callaria.live.datasource.entity.MeasureDataEntity;
import com.callaria.live.datasource.entity.PerformanceItemModel;
import com.callaria.live.datasource.entity.PerformanceModel;
import com.callaria.live.datasource.entity.ResourceModel;
import com.callaria.live.datasource.entity.StateItemModel;
import com.callaria.live.datasource.entity.StateModel;
import com.callaria.live.expression.macro.MacroConstant;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.project.GraphHelper;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ToolTipConfiger extends AbstractConfiger {
	private static final Log logger = LogFactory.getLog(ToolTipConfiger.class);
	
	/**
	 * Directory that holds the templates, set once in the static block; it is the empty string
	 * when the work.dir system property is absent.
	 */
	private static String ToolTip_Dir;
	/**
	 * Render-type code to display label, shared by all instances; filterDisItemsData uses it to
	 * fill each item's type name.
	 */
	private static Map<String, String> itemNameMap = new HashMap<String, String>();

	/**
	 * Header that saveToolTipDisItems puts before every saved template: it imports common.ftl as
	 * com and opens a tip element filled from the resource model's typeName, name and typeCode.
	 */
	private static final String TOOLTIP_FORMAT_STR1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + "<#import \"common.ftl\" as com>\r\n" + "<tip name='${resource.typeName}' desc='${resource.name}' category='${resource.typeCode}'>\r\n";
	private static final String TOOLTIP_FORMAT_STR2 = "<#assign propertiesCodePath=\"{0}\"/>\r\n" + "<#assign propertiesRenderType=\"{1}\"/>\r\n" + "<#assign propertiesExpression=\"{2}\"/>\r\n" + "<#assign perfsCodePath=\"{3}\"/>\r\n" + "<#assign perfsRenderType=\"{4}\"/>\r\n" + "<#assign perfsExpression=\"{5}\"/>\r\n" + "<#assign statusCodePath=\"{6}\"/>\r\n" + "<#assign statusRenderType=\"{7}\"/>\r\n" + "<#assign statusExpression=\"{8}\"/>\r\n" + "<@com.showUserDefine/>\r\n" + "<@com.showProperty/>\r\n" + "<@com.showPerf/>\r\n" + "<@com.showStatus/>\r\n" + "<@com.showSubViewWarn/>\r\n" + "</tip>";

	/**
	 * Template file name (with .ftl) to file text; built by initToolTipData and updated on save,
	 * so readers see saved content without a reload.
	 */
	private Map<String, String> tooltipDataMap;
	DataSourceQuery dataSourceQuery;
	static {
		ToolTip_Dir = (System.getProperty("work.dir") == null ? "" : (System.getProperty("work.dir") + "/conf/modelbuilder/tooltip"));
	}

	/**
	 * Each construction puts the same four render-type labels into the shared static map,
	 * overwriting equal keys, and takes the DataSourceQuery singleton.
	 */
	public ToolTipConfiger() {
		super();
		itemNameMap.put("text", "文本");
		itemNameMap.put("image", "状态灯");
		itemNameMap.put("checkbox", "单选框");
		itemNameMap.put("statusbar", "性能条");
		dataSourceQuery = DataSourceQuery.getInstance();
	}

	/**
	 * The directory path stands in as the config location for the base configer.
	 */
	@Override
	public String getConfigFile() {
		return ToolTip_Dir;
	}

	@Override
	public String getType() {
		return "toolTip";
	}

	/**
	 * Fills the template cache; getFileStr(String), getResourceToolTip and getToolTipDisItems
	 * depend on it having run.
	 */
	@Override
	public void load() {
		initToolTipData();
	}

	/**
	 * Returns the rendered tooltip text, or "" when data holds no resource id or rendering fails;
	 * propertyMap supplies user-defined lines and subGraphId selects sub-view warning data.
	 */
	public String getResourceToolTip(String data, String subGraphId,
			Map propertyMap) {
		String retString = "";
		String resId = "";
		// 获取资源id
		ModelItemData modelItemData = GraphHelper.createModeItemData("", GraphHelper.conventToDocument(data));
		// Takes the first MeasureDataEntity under the resource-id base entry whose measure is
		// non-null, and uses its toString() as the id.
		for (DataEntity dataEntity : modelItemData.getBaseDataEntry(MacroConstant.COREDB_RES_ID.getCode()).getModelDataEntity().getAllDataEntity()) {
			if (dataEntity instanceof MeasureDataEntity) {
				if (((MeasureDataEntity) dataEntity).getMeasure() != null) {
					resId = ((MeasureDataEntity) dataEntity).getMeasure().toString();
					break;
				}
			}
		}
		if (StringUtils.isEmpty(resId)) {
			return "";
		}
		// 如果资源id不为空，根据解析资源显示信息
		Map root = new LinkedHashMap();
		Writer out = new StringWriter();
		// A new FreeMarker configuration is built on every call, and templates load from the
		// directory set just before processing.
		Configuration config = new Configuration();
		config.setEncoding(Locale.getDefault(), "UTF-8");
		// Defaults used when the resource lookup fails or returns null: the template
		// "userDefine.ftl" in the tooltip directory.
		String fileName = "userDefine";
		String filePath = ToolTip_Dir + "/";
		ResourceModel resModel = new ResourceModel();
		ToolTipResModel toolTipResModel = new ToolTipResModel();
		if (!"".equals(resId)) {
			toolTipResModel.setId(resId);
			try {
				resModel = dataSourceQuery.getResourceById(resId);
				if (resModel != null) {
					toolTipResModel.setName(resModel.getName());
					toolTipResModel.setTypeCode(resModel.getResType().getCode());
					toolTipResModel.setTypeName(resModel.getResType().getName());

					// The template is chosen by resource type code, e.g. type code "router"
					// renders "router.ftl".
					fileName = toolTipResModel.getTypeCode();
					filePath = ToolTip_Dir + "/";
					// Reads the cached text, not the disk file, so the directives are parsed from
					// content whose lines were joined without line breaks.
					String fileStr = this.getFileStr(fileName + ".ftl");
					// 处理属性
					if ((fileStr.indexOf("propertiesCodePath=\"") > 0) && (fileStr.indexOf("propertiesRenderType=\"") > 0) && (fileStr.indexOf("propertiesExpression=\"") > 0)) {
						// Each value runs from just after the marker up to the next "\"/>", e.g.
						// propertiesCodePath="a/x,a/y"/> yields "a/x,a/y" and then ["a/x","a/y"];
						// StringUtils.split drops empty tokens, so the three arrays line up by
						// position only when no entry is empty.
						int startIdx = StringUtils.indexOf(fileStr, "propertiesCodePath=\"") + "propertiesCodePath=\"".length();
						int endIdx = StringUtils.indexOf(fileStr, "\"/>",
								startIdx);
						String propPathStr = StringUtils.substring(fileStr,
								startIdx, endIdx);
						String[] propPathAry = StringUtils.split(propPathStr,
								',');

						startIdx = StringUtils.indexOf(fileStr,
								"propertiesRenderType=\"")
								+ "propertiesRenderType=\"".length();
						endIdx = StringUtils.indexOf(fileStr, "\"/>", startIdx);
						String propTypeStr = StringUtils.substring(fileStr,
								startIdx, endIdx);
						String[] propTypeAry = StringUtils.split(propTypeStr,
								',');

						startIdx = StringUtils.indexOf(fileStr,
								"propertiesExpression=\"")
								+ "propertiesExpression=\"".length();
						endIdx = StringUtils.indexOf(fileStr, "\"/>", startIdx);
						String propExpStr = StringUtils.substring(fileStr,
								startIdx, endIdx);
						String[] propExpAry = StringUtils.split(propExpStr,
								',');

						// Stays empty when no paths were parsed, which skips the loop below.
						Map<String, List<AttributeValueModel>> attrModels = new LinkedHashMap<String, List<AttributeValueModel>>();
						if ((propPathAry != null) && (propPathAry.length > 0)) {
							attrModels = dataSourceQuery.getAttrsByCodePath(
									resId, propPathAry);
						}

						// Walks the returned code paths in the map's order and finds each one's
						// position in the configured path list by exact match, which picks its
						// render type and expression.
						Iterator attrIter = attrModels.keySet().iterator();
						while (attrIter.hasNext()) {
							String attrPath = (String) attrIter.next();
							int index = -1;
							for (int i = 0; i < propPathAry.length; i++) {
								String path = propPathAry[i];
								if (path.equals(attrPath)) {
									index = i;
									break;
								}
							}
							String disType = propTypeAry[index];
							String propFunc = propExpAry[index];
							// An empty render type falls back to plain text display.
							if ((disType == null) || ("".equals(disType))) {
								disType = "text";
							}

							List<AttributeValueModel> attrs = attrModels.get(attrPath);
							ToolTipAttrModel addItem = new ToolTipAttrModel();
							addItem.setCodePath(attrPath);
							addItem.setDisType(disType);

							// One value: the item takes the attribute name and value directly, and
							// for checkbox display the value becomes a Boolean that is true only
							// when the display text equals the fixed literal.
							if (attrs.size() == 1) {
								AttributeValueModel attr = attrs.get(0);
								addItem.setName(attr.getAttribute().getName());
								if ("checkbox".equals(disType)) {
									addItem.setValue("是".equals(attr.getDisplayValue()));
								} else if ((attr.getDisplayValue() != null) && (!"".equals(attr.getDisplayValue()))) {
									addItem.setValue(attr.getDisplayValue());
								} else {
									addItem.setValue("");
								}
								addItem.setAttributes(Collections.EMPTY_LIST);
							} else if (attrs.size() > 1) {
								List<MoreInfoModel> moreAttrs = new ArrayList<MoreInfoModel>();
								for (int i = 0; i < attrs.size(); i++) {
									AttributeValueModel attr = attrs.get(i);

									Object value;
									if ("checkbox".equals(disType)) {
										value = "是".equals(attr
												.getDisplayValue());
									} else {
										if ((attr.getDisplayValue() != null)
												&& (!"".equals(attr
														.getDisplayValue())))
											value = attr.getDisplayValue();
										else {
											value = "未知";
										}
									}
									if (i == 0) {
										addItem.setName(attr.getAttribute()
												.getName());
										addItem.setValue(value);
									}

									MoreInfoModel moreItem = new MoreInfoModel();
									moreItem.setCodePath(attrPath);
									moreItem.setName(attr.getAttribute()
											.getResName());
									moreItem.setValue(value);
									moreAttrs.add(moreItem);
								}
								addItem.setAttributes(moreAttrs);
							} else if (attrs.size() == 0) {
								addItem.setAttributes(Collections.EMPTY_LIST);
								continue;
							}

							// The configured expression is evaluated against the filled item, and
							// the result is stored for the template.
							addItem.setExpVal(ToolTipFunctionParser
									.getInstacne().parserAttributeFunc(addItem,
											propFunc));
							toolTipResModel.addResAttributeItem(addItem);
						}
					}
					// 处理性能
					if ((fileStr.indexOf("perfsCodePath=\"") > 0)
							&& (fileStr.indexOf("perfsRenderType=\"") > 0)
							&& (fileStr.indexOf("perfsExpression=\"") > 0)) {
						int startIdx = StringUtils.indexOf(fileStr,
								"perfsCodePath=\"")
								+ "perfsCodePath=\"".length();
						int endIdx = StringUtils.indexOf(fileStr, "\"/>",
								startIdx);
						String perfPathStr = StringUtils.substring(fileStr,
								startIdx, endIdx);
						String[] perfPathAry = StringUtils.split(perfPathStr,
								',');

						startIdx = StringUtils.indexOf(fileStr,
								"perfsRenderType=\"")
								+ "perfsRenderType=\"".length();
						endIdx = StringUtils.indexOf(fileStr, "\"/>", startIdx);
						String perfTypeStr = StringUtils.substring(fileStr,
								startIdx, endIdx);
						String[] perfTypeAry = StringUtils.split(perfTypeStr,
								',');

						startIdx = StringUtils.indexOf(fileStr,
								"perfsExpression=\"")
								+ "perfsExpression=\"".length();
						endIdx = StringUtils.indexOf(fileStr, "\"/>", startIdx);
						String perfExpStr = StringUtils.substring(fileStr,
								startIdx, endIdx);
						String[] perfExpAry = StringUtils.split(perfExpStr,
								',');

						Map<String, List<PerformanceModel>> perfModels = new LinkedHashMap<String, List<PerformanceModel>>();
						if ((perfPathAry != null) && (perfPathAry.length > 0)) {
							perfModels = dataSourceQuery.getPerfsByCodePath(
									resId, perfPathAry);
						}

						Iterator perfIter = perfModels.keySet().iterator();
						while (perfIter.hasNext()) {
							String perfPath = (String) perfIter.next();
							int index = -1;
							for (int i = 0; i < perfPathAry.length; i++) {
								String path = perfPathAry[i];
								if (path.equals(perfPath)) {
									index = i;
									break;
								}
							}
							String disType = perfTypeAry[index];
							String perfFun = perfExpAry[index];
							if ((disType == null) || ("".equals(disType))) {
								disType = "text";
							}

							List<PerformanceModel> perfs = perfModels.get(perfPath);
							ToolTipPerfModel addItem = new ToolTipPerfModel();
							addItem.setCodePath(perfPath);
							addItem.setDisType(disType);
							// The unit is attached only for display types other than statusbar and
							// checkbox, since those show the raw value.
							if (perfs.size() == 1) {
								PerformanceModel perf = perfs.get(0);
								addItem.setName(perf.getPerfItem().getName());
								addItem.setValue(perf.getValue());
								if ((!"statusbar".equals(disType))
										&& (!"checkbox".equals(disType))) {
									addItem.setValUnit(perf
											.getPerfItem().getValueUnit());
								}

								addItem.setPerformances(Collections.EMPTY_LIST);
							} else if (perfs.size() > 1) {
								List<MoreInfoModel> morePerfs = new ArrayList<MoreInfoModel>();
								for (int i = 0; i < perfs.size(); i++) {
									PerformanceModel perf = perfs.get(i);
									if (i == 0) {
										addItem.setName(perf.getPerfItem()
												.getName());
										addItem.setValue(perf.getValue());
										if ((!"statusbar".equals(disType))
												&& (!"checkbox".equals(disType))) {
											addItem.setValUnit(perf.getPerfItem()
													.getValueUnit());
										} else {
											addItem.setValUnit("");
										}
									}
									MoreInfoModel moreItem = new MoreInfoModel();
									moreItem.setCodePath(perfPath);
									moreItem.setName(perf.getResName());
									moreItem.setValue(perf.getValue());
									moreItem.setValUnit(perf.getPerfItem()
											.getValueUnit());
									morePerfs.add(moreItem);
								}
								addItem.setPerformances(morePerfs);
							}
							addItem.setExpVal(ToolTipFunctionParser
									.getInstacne().parserPerfFunc(addItem,
											perfFun));
							toolTipResModel.addResPerformanceItem(addItem);
						}
					}
					// 处理状态
					if ((fileStr.indexOf("statusCodePath=\"") > 0)
							&& (fileStr.indexOf("statusRenderType=\"") > 0)
							&& (fileStr.indexOf("statusExpression=\"") > 0)) {
						int startIdx = StringUtils.indexOf(fileStr,
								"statusCodePath=\"")
								+ "statusCodePath=\"".length();
						int endIdx = StringUtils.indexOf(fileStr, "\"/>",
								startIdx);
						String statusPathStr = StringUtils.substring(fileStr,
								startIdx, endIdx);
						String[] statusPathAry = StringUtils.split(
								statusPathStr, ',');

						startIdx = StringUtils.indexOf(fileStr,
								"statusRenderType=\"")
								+ "statusRenderType=\"".length();
						endIdx = StringUtils.indexOf(fileStr, "\"/>", startIdx);
						String statusTypeStr = StringUtils.substring(fileStr,
								startIdx, endIdx);
						String[] statusTypeAry = StringUtils.split(
								statusTypeStr, ',');

						startIdx = StringUtils.indexOf(fileStr,
								"statusExpression=\"")
								+ "statusExpression=\"".length();
						endIdx = StringUtils.indexOf(fileStr, "\"/>", startIdx);
						String statusExpStr = StringUtils.substring(fileStr,
								startIdx, endIdx);
						String[] statusExpAry = StringUtils.split(
								statusExpStr, ',');

						Map<String, List<StateModel>> statusModels = new LinkedHashMap<String, List<StateModel>>();
						if ((statusPathAry != null) && (statusPathAry.length > 0)) {
							statusModels = dataSourceQuery
									.getStatesByCodePath(resId, statusPathAry);
						}

						Iterator statusIter = statusModels.keySet().iterator();
						while (statusIter.hasNext()) {
							String statusPath = (String) statusIter.next();
							int index = -1;
							for (int i = 0; i < statusPathAry.length; i++) {
								String path = statusPathAry[i];
								if (path.equals(statusPath)) {
									index = i;
									break;
								}
							}
							String disType = statusTypeAry[index];
							String statusFunc = statusExpAry[index];
							if ((disType == null) || ("".equals(disType))) {
								disType = "text";
							}

							List<StateModel> resStatuses = statusModels.get(statusPath);
							ToolTipStatusModel addItem = new ToolTipStatusModel();
							addItem.setCodePath(statusPath);
							addItem.setDisType(disType);

							if (resStatuses.size() == 1) {
								StateModel stateModel = resStatuses.get(0);
								addItem.setName(stateModel.getResClassName()
										+ stateModel.getStateItem().getName());
								if ("checkbox".equals(disType)) {
									addItem.setValue("是".equals(stateModel
											.getStateDesc()));
								} else {
									if ((stateModel.getStateDesc() != null)
											&& (!"".equals(stateModel
													.getStateDesc()))) {
										addItem.setValue(stateModel
												.getStateDesc());
									} else {
										addItem.setValue("未知");
									}
								}
								addItem.setStatuses(Collections.EMPTY_LIST);
							} else if (resStatuses.size() > 1) {
								List<MoreInfoModel> moreInfos = new ArrayList<MoreInfoModel>();
								for (int i = 0; i < resStatuses.size(); i++) {
									StateModel stateModel = resStatuses.get(i);
									addItem.setName(stateModel
											.getResClassName()
											+ stateModel.getStateItem().getName());

									Object value;
									if ("checkbox".equals(disType)) {
										value = "是".equals(stateModel
												.getStateDesc());
									} else {
										if ((stateModel.getStateDesc() != null)
												&& (!"".equals(stateModel
														.getStateDesc())))
											value = stateModel.getStateDesc();
										else {
											value = "未知";
										}
									}
									if (i == 0) {
										addItem.setName(stateModel
												.getResName());
										addItem.setValue(value);
									}

									MoreInfoModel moreItem = new MoreInfoModel();
									moreItem.setCodePath(statusPath);
									moreItem.setName(stateModel.getResName());
									moreItem.setValue(value);
									moreInfos.add(moreItem);
								}
								addItem.setStatuses(moreInfos);
							}

							addItem.setExpVal(ToolTipFunctionParser
									.getInstacne().parserStatusFunc(addItem,
											statusFunc));
							toolTipResModel.addResStatusItem(addItem);
						}
					}
				}
			} catch (Exception e) {
				if (logger.isWarnEnabled())
					logger.warn("获取资源显示的浮动框信息失败。");
				if (logger.isDebugEnabled())
					logger.debug("", e);
			}
		}

		// Only values that contain "@" become user-defined lines: "a@b" is split with limit -1
		// into ("a","b") and both parts go to parserPropertyFunc; parts after the second are
		// ignored and values without "@" are skipped.
		Map<String, String> userPropeties = new LinkedHashMap<String, String>();
		if (propertyMap != null) {
			Iterator iter = propertyMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = String.valueOf(entry.getKey());
				String val = String.valueOf(entry.getValue());
				if (val.indexOf("@") != -1) {
					String[] valAry = val.split("@", -1);
					userPropeties.put(key, ToolTipFunctionParser.getInstacne()
							.parserPropertyFunc(valAry[0], valAry[1]));
				}
			}
		}
		toolTipResModel.setUserPropeties(userPropeties);

		// Warning data is attached even when no resource was found, and is empty when subGraphId
		// is null or empty.
		Map<String, String> warnDataMap = getToolTipWarnData(subGraphId);
		toolTipResModel.setSubGraphWarnData(warnDataMap);

		root.put("resource", toolTipResModel);
		// Rendering reads the template from disk, not from the cache; on an IOException or
		// TemplateException the method returns "".
		try {
			config.setDirectoryForTemplateLoading(new File(filePath));
			Template t = config.getTemplate(fileName + ".ftl");
			t.process(root, out);
			retString = out.toString();
		} catch (IOException e) {
			if (logger.isWarnEnabled())
				logger.warn("未找到相应数据源处理器。文件路径：" + filePath + fileName + ".ftl");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		} catch (TemplateException e) {
		}
		return retString;
	}

	/**
	 * Parses stored warning text such as "k1@v1;k2@v2" into {k1=v1, k2=v2}; a piece is kept only
	 * when splitting on "@" yields exactly two parts, so "a@b@c" and "k@" (trailing empty part
	 * dropped by split) are skipped.
	 */
	public Map<String, String> getToolTipWarnData(String subGraphId) {
		Map<String, String> warnDataMap = new HashMap<String, String>();
		if ((subGraphId != null) && (!"".equals(subGraphId))) {
			String subGraphWarnStr = SubGraphWarnIOHandle.getInstacne().readWarnData(subGraphId);

			if ((subGraphWarnStr != null) && (!"".equals(subGraphWarnStr))) {
				String[] warnDataAry1 = subGraphWarnStr.split(";");
				for (String warnData : warnDataAry1) {
					String[] warnDataAry2 = warnData.split("@");
					if (warnDataAry2.length == 2) {
						warnDataMap.put(warnDataAry2[0], warnDataAry2[1]);
					}
				}
			}
		}
		return warnDataMap;
	}

	/**
	 * Returns the class's attribute, performance-item and state-item definitions in that order in
	 * one list, and an empty list when clzId is the empty string.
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
	 * Builds one display item per definition of the class, with code codePath + "/" + item code
	 * and a default expression, then marks the items already configured in the template
	 * codeName.ftl.
	 */
	public List<ToolTipDisItem> getToolTipDisItems(String clzId,
			String codePath, String codeName) {
		List<ToolTipDisItem> rtList = new ArrayList<ToolTipDisItem>();
		if (!"".equals(clzId)) {
			List<Object> allItemList = getAttrPerfAndStateItems(clzId);
			for (Object item : allItemList) {
				ToolTipDisItem disItem = new ToolTipDisItem();
				if ((item instanceof AttributeModel)) {
					AttributeModel attr = (AttributeModel) item;
					disItem.setCode(codePath + "/" + attr.getCode());
					disItem.setDisName(attr.getName());
					disItem.setDataType(attr.getDataType());
					// Item type codes are 1 for attributes, 3 for performance items and 2 for
					// states; saveToolTipDisItems and filterDisItemsData sort items into sections
					// by these codes and also accept 4 as a performance item.
					disItem.setItemType(1);
					disItem.setFunStr("none:$value");
				} else if ((item instanceof PerformanceItemModel)) {
					PerformanceItemModel perf = (PerformanceItemModel) item;
					disItem.setCode(codePath + "/" + perf.getCode());
					disItem.setDisName(perf.getName());
					disItem.setItemType(3);
					disItem.setDataType("数字");
					disItem.setFunStr("none:$value + $valueUnit");
				} else if ((item instanceof StateItemModel)) {
					StateItemModel state = (StateItemModel) item;
					disItem.setCode(codePath + "/" + state.getCode());
					disItem.setDisName(state.getName());
					disItem.setItemType(2);
					disItem.setDataType("文本");
					disItem.setFunStr("none:$value");
				}
				rtList.add(disItem);
			}
		}
		return filterDisItemsData(codeName, rtList);
	}

	/**
	 * The outer key is the type name, used as the template file name; the inner map's lists are
	 * merged in iteration order into one list for that file.
	 */
	public void saveToolTipDisItems(
			Map<String, Map<String, List<ToolTipDisItem>>> saveItems) {
		Iterator keyIter1 = saveItems.keySet().iterator();
		while (keyIter1.hasNext()) {
			String key1 = (String) keyIter1.next();
			Map<String, List<ToolTipDisItem>> itemMap = saveItems.get(key1);
			Iterator keyIter2 = itemMap.keySet().iterator();
			List<ToolTipDisItem> saveTipItems = new ArrayList<ToolTipDisItem>();
			while (keyIter2.hasNext()) {
				String key2 = (String) keyIter2.next();
				List<ToolTipDisItem> items = itemMap.get(key2);
				saveTipItems.addAll(items);
			}
			String typeName = key1;
			StringBuffer propsPathStrBuf = new StringBuffer();
			StringBuffer propsRenderTypeStrBuf = new StringBuffer();
			StringBuffer propsExpStrBuf = new StringBuffer();

			StringBuffer perfsPathStrBuf = new StringBuffer();
			StringBuffer perfsRenderTypeStrBuf = new StringBuffer();
			StringBuffer perfsExpStrBuf = new StringBuffer();

			StringBuffer statusPathStrBuf = new StringBuffer();
			StringBuffer statusRenderTypeStrBuf = new StringBuffer();
			StringBuffer statusExpStrBuf = new StringBuffer();

			for (ToolTipDisItem disItem : saveTipItems) {
				// Items not marked for display are left out of the saved template.
				if (disItem.getNeedShow()==false)
					continue;
				// Each section builds three comma-joined strings in parallel, one entry per item,
				// so position n in path, render type and expression describe the same item, e.g.
				// two attributes give "p/a,p/b", "text,image", "none:$value,none:$value".
				if (disItem.getItemType() == 1) {
					if (propsPathStrBuf.length() == 0) {
						propsPathStrBuf.append(disItem.getCode());
					} else {
						propsPathStrBuf.append(',').append(disItem.getCode());
					}
					if (propsRenderTypeStrBuf.length() == 0)
						propsRenderTypeStrBuf.append(disItem.getDisType());
					else {
						propsRenderTypeStrBuf.append(',').append(disItem.getDisType());
					}
					if (propsExpStrBuf.length() == 0)
						propsExpStrBuf.append(disItem.getFunStr());
					else
						propsExpStrBuf.append(',').append(disItem.getFunStr());
				} else if ((disItem.getItemType() == 3) || (disItem.getItemType() == 4)) {
					if (perfsPathStrBuf.length() == 0) {
						perfsPathStrBuf.append(disItem.getCode());
					} else {
						perfsPathStrBuf.append(',').append(disItem.getCode());
					}
					if (perfsRenderTypeStrBuf.length() == 0)
						perfsRenderTypeStrBuf.append(disItem.getDisType());
					else {
						perfsRenderTypeStrBuf.append(',').append(disItem.getDisType());
					}
					if (perfsExpStrBuf.length() == 0)
						perfsExpStrBuf.append(disItem.getFunStr());
					else
						perfsExpStrBuf.append(',').append(disItem.getFunStr());
				} else if (disItem.getItemType() == 2) {
					if (statusPathStrBuf.length() == 0) {
						statusPathStrBuf.append(disItem.getCode());
					} else {
						statusPathStrBuf.append(',').append(disItem.getCode());
					}
					if (statusRenderTypeStrBuf.length() == 0)
						statusRenderTypeStrBuf.append(disItem.getDisType());
					else {
						statusRenderTypeStrBuf.append(',').append(disItem.getDisType());
					}
					if (statusExpStrBuf.length() == 0)
						statusExpStrBuf.append(disItem.getFunStr());
					else
						statusExpStrBuf.append(',').append(disItem.getFunStr());
				}
			}
			// The nine joined strings go into the assign directives read back by
			// getResourceToolTip and filterDisItemsData, followed by the common.ftl macro calls
			// and the closing tip tag.
			String toolTipDisStr = MessageFormat.format(
					"<#assign propertiesCodePath=\"{0}\"/>\r\n" + 
					"<#assign propertiesRenderType=\"{1}\"/>\r\n" + 
					"<#assign propertiesExpression=\"{2}\"/>\r\n" + 
					"<#assign perfsCodePath=\"{3}\"/>\r\n" + 
					"<#assign perfsRenderType=\"{4}\"/>\r\n" + 
					"<#assign perfsExpression=\"{5}\"/>\r\n" + 
					"<#assign statusCodePath=\"{6}\"/>\r\n" + 
					"<#assign statusRenderType=\"{7}\"/>\r\n" + 
					"<#assign statusExpression=\"{8}\"/>\r\n" + 
					"<@com.showUserDefine/>\r\n" + 
					"<@com.showProperty/>\r\n" + 
					"<@com.showPerf/>\r\n" + 
					"<@com.showStatus/>\r\n" + 
					"<@com.showSubViewWarn/>\r\n" + 
					"</tip>",
					propsPathStrBuf.toString(),
					propsRenderTypeStrBuf.toString(),
					propsExpStrBuf.toString(),
					perfsPathStrBuf.toString(),
					perfsRenderTypeStrBuf.toString(),
					perfsExpStrBuf.toString(),
					statusPathStrBuf.toString(),
					statusRenderTypeStrBuf.toString(),
					statusExpStrBuf.toString());

			// A file is written only when its canonical parent is the tooltip directory; a type
			// name such as "../x" or "sub/x" is logged and skipped.
			String filePath = ToolTip_Dir + "/" + typeName + ".ftl";
			if (!isInToolTipDir(new File(filePath))) {
				if (logger.isWarnEnabled())
					logger.warn("文件路径不在浮动框配置目录内：" + filePath);
				continue;
			}
			writeFileStr(filePath, TOOLTIP_FORMAT_STR1 + toolTipDisStr);
			// The cache keeps the exact saved text, line breaks included, so later reads match the
			// new file without calling load().
			tooltipDataMap.put(typeName + ".ftl", TOOLTIP_FORMAT_STR1 + toolTipDisStr);
		}
	}

	/**
	 * Compares canonical forms, so "." and ".." segments and symbolic links are resolved before
	 * the check; any IOException while resolving counts as outside.
	 */
	private boolean isInToolTipDir(File file) {
		try {
			File dir = new File(ToolTip_Dir + "/").getCanonicalFile();
			File parent = file.getCanonicalFile().getParentFile();
			return dir.equals(parent);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Replaces the whole cache; when the directory is missing or ToolTip_Dir is empty, the cache
	 * is left empty and every template lookup returns "".
	 */
	private void initToolTipData() {
		tooltipDataMap = new HashMap<String, String>();
		File file = new File(ToolTip_Dir);
		if (file.isDirectory()) {
			File[] toolTipFiles = file.listFiles();
			for (File oneFile : toolTipFiles) {
				if (!oneFile.isHidden()) {
					tooltipDataMap.put(oneFile.getName(), getFileStr(oneFile));
				}
			}
		}
	}

	/**
	 * Marks the items listed in codeName.ftl as shown and copies their render type, expression and
	 * type label from the template; returns the list unchanged when the template is absent or
	 * empty.
	 */
	private List<ToolTipDisItem> filterDisItemsData(String codeName,
			List<ToolTipDisItem> disItems) {
		String propPathStr = "";
		String propRenderStr = "";
		String propExpStr = "";

		String perfPathStr = "";
		String perfRenderStr = "";
		String perfExpStr = "";

		String statusPathStr = "";
		String statusRenderStr = "";
		String statusExpStr = "";
		String readStr = this.getFileStr(codeName + ".ftl");

		if ((readStr == null) || ("".equals(readStr)))
			return disItems;
		// Each of the nine directives is read on its own; a missing one leaves its string empty,
		// which splits to [""] and matches no code.
		if (readStr.indexOf("propertiesCodePath=\"") > 0) {
			int startIdx = StringUtils.indexOf(readStr,
					"propertiesCodePath=\"")
					+ "propertiesCodePath=\"".length();
			int endIdx = StringUtils.indexOf(readStr, "\"/>", startIdx);
			propPathStr = StringUtils.substring(readStr, startIdx, endIdx);
		}
		if (readStr.indexOf("propertiesRenderType=\"") > 0) {
			int startIdx = StringUtils.indexOf(readStr,
					"propertiesRenderType=\"")
					+ "propertiesRenderType=\"".length();
			int endIdx = StringUtils.indexOf(readStr, "\"/>", startIdx);
			propRenderStr = StringUtils.substring(readStr, startIdx, endIdx);
		}
		if (readStr.indexOf("propertiesExpression=\"") > 0) {
			int startIdx = StringUtils.indexOf(readStr,
					"propertiesExpression=\"")
					+ "propertiesExpression=\"".length();
			int endIdx = StringUtils.indexOf(readStr, "\"/>", startIdx);
			propExpStr = StringUtils.substring(readStr, startIdx, endIdx);
		}
		if (readStr.indexOf("perfsCodePath=\"") > 0) {
			int startIdx = StringUtils.indexOf(readStr, "perfsCodePath=\"")
					+ "perfsCodePath=\"".length();
			int endIdx = StringUtils.indexOf(readStr, "\"/>", startIdx);
			perfPathStr = StringUtils.substring(readStr, startIdx, endIdx);
		}
		if (readStr.indexOf("perfsRenderType=\"") > 0) {
			int startIdx = StringUtils.indexOf(readStr, "perfsRenderType=\"")
					+ "perfsRenderType=\"".length();
			int endIdx = StringUtils.indexOf(readStr, "\"/>", startIdx);
			perfRenderStr = StringUtils.substring(readStr, startIdx, endIdx);
		}
		if (readStr.indexOf("perfsExpression=\"") > 0) {
			int startIdx = StringUtils.indexOf(readStr, "perfsExpression=\"")
					+ "perfsExpression=\"".length();
			int endIdx = StringUtils.indexOf(readStr, "\"/>", startIdx);
			perfExpStr = StringUtils.substring(readStr, startIdx, endIdx);
		}
		if (readStr.indexOf("statusCodePath=\"") > 0) {
			int startIdx = StringUtils.indexOf(readStr, "statusCodePath=\"")
					+ "statusCodePath=\"".length();
			int endIdx = StringUtils.indexOf(readStr, "\"/>", startIdx);
			statusPathStr = StringUtils.substring(readStr, startIdx, endIdx);
		}
		if (readStr.indexOf("statusRenderType=\"") > 0) {
			int startIdx = StringUtils.indexOf(readStr, "statusRenderType=\"")
					+ "statusRenderType=\"".length();
			int endIdx = StringUtils.indexOf(readStr, "\"/>", startIdx);
			statusRenderStr = StringUtils.substring(readStr, startIdx, endIdx);
		}
		if (readStr.indexOf("statusExpression=\"") > 0) {
			int startIdx = StringUtils.indexOf(readStr, "statusExpression=\"")
					+ "statusExpression=\"".length();
			int endIdx = StringUtils.indexOf(readStr, "\"/>", startIdx);
			statusExpStr = StringUtils.substring(readStr, startIdx, endIdx);
		}

		// String.split keeps inner empty entries, so positions in the three arrays of a section
		// stay aligned even when a render type or expression is empty.
		String[] propPathAry = propPathStr.split(",");
		String[] propRenderAry = propRenderStr.split(",");
		String[] propExpAry = propExpStr.split(",");

		String[] perfPathAry = perfPathStr.split(",");
		String[] perfRenderAry = perfRenderStr.split(",");
		String[] perfExpAry = perfExpStr.split(",");

		String[] statusPathAry = statusPathStr.split(",");
		String[] statusRenderAry = statusRenderStr.split(",");
		String[] statusExpAry = statusExpStr.split(",");

		for (ToolTipDisItem disItem : disItems) {
			if (disItem.getItemType() == 1) {
				for (int i = 0; i < propPathAry.length; i++) {
					// Codes match ignoring case, and the first match wins; the render type and
					// expression are taken from the same position as the matched path.
					if (disItem.getCode().equalsIgnoreCase(propPathAry[i])) {
						disItem.setNeedShow(true);
						disItem.setDisType(propRenderAry[i]);
						disItem.setFunStr(propExpAry[i]);

						String tempStr = propRenderAry[i];

						// Render types that have no entry in itemNameMap get a null type name.
						disItem.setDisTypeName((String) itemNameMap
								.get(disItem.getDisType()));
						break;
					}
				}
			} else if ((disItem.getItemType() == 3) || (disItem.getItemType() == 4)) {
				for (int j = 0; j < perfPathAry.length; j++) {
					if (disItem.getCode().equalsIgnoreCase(perfPathAry[j])) {
						disItem.setNeedShow(true);
						disItem.setDisType(perfRenderAry[j]);
						disItem.setFunStr(perfExpAry[j]);

						disItem.setDisTypeName((String) itemNameMap
								.get(disItem.getDisType()));
						break;
					}
				}
			} else if (disItem.getItemType() == 2) {
				for (int k = 0; k < statusPathAry.length; k++) {
					if (disItem.getCode().equalsIgnoreCase(statusPathAry[k])) {
						disItem.setNeedShow(true);

						disItem.setDisType(statusRenderAry[k]);
						disItem.setFunStr(statusExpAry[k]);
						disItem.setDisTypeName((String) itemNameMap
								.get(disItem.getDisType()));
						break;
					}
				}
			}
		}
		return disItems;
	}

	/**
	 * Replaces the file by deleting and recreating it, then writes UTF-8; IO failures are only
	 * logged.
	 */
	private void writeFileStr(String filePath, String fileData) {
		try {
			File f = new File(filePath);
			if (f.exists())
				f.delete();
			f.createNewFile();

			FileOutputStream fos = new FileOutputStream(f);
			Writer out = new OutputStreamWriter(fos, "UTF-8");
			try {
				out.write(fileData);
				out.flush();
			} finally {
				fos.close();
				out.close();
			}
		} catch (IOException e) {
			if (logger.isWarnEnabled())
				logger.warn("往文件" + filePath + "里写入内容失败。出现IO异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		// The inherited manualModify flag is cleared after every write attempt, including failed
		// ones.
		manualModify = false;
	}

	/**
	 * Looks only in the cache, by name including the .ftl suffix, and returns "" when the name is
	 * absent.
	 */
	private String getFileStr(String fileName) {
		if (tooltipDataMap.containsKey(fileName)) {
			return tooltipDataMap.get(fileName);
		}
		return "";
	}

	/**
	 * Reads the file as UTF-8 and joins lines with no separators, e.g. "a\r\nb" becomes "ab";
	 * returns "" for a missing file and keeps the text read so far when an IOException is logged.
	 */
	private String getFileStr(File file) {
		StringBuffer readStrBuf = new StringBuffer();

		if (!file.exists())
			return "";
		try {
			InputStreamReader streamReader = new InputStreamReader(
					new FileInputStream(file), "UTF-8");
			BufferedReader buffReader = new BufferedReader(streamReader);

			try {
				String line;
				while ((line = buffReader.readLine()) != null) {
					readStrBuf.append(line);
				}
			} finally {
				streamReader.close();
				buffReader.close();
			}
		} catch (IOException e) {
			if (logger.isWarnEnabled())
				logger.warn("读取文件" + file.getAbsolutePath() + "出现IO异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		return readStrBuf.toString();
	}
}
