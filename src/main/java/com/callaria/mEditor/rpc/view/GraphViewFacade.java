/*
 * Serves graph views through static methods. save hands view XML to ProjectManager, getNodeList
 * and getNodeResAssoList turn a view's model items into node rows, and open returns a view's XML
 * text. open first applies a permission check when the global UM setting is on, then reads the
 * file named after the view id from the project directory under the work.dir system property.
 * isExist and open share getFilterFiles for that lookup. No state is kept beyond the directory
 * fixed when the class loads.
 */
package com.callaria.mEditor.rpc.view;

import com.callaria.live.config.ConfigManager;
import com.callaria.live.data.rdb.CoreDBConstant;
import com.callaria.live.datasource.DataSourceQuery;
import com.callaria.live.datasource.entity.DataEntity;
import com.callaria.live.datasource.entity.MeasureDataEntity;
import com.callaria.live.datasource.entity.ResourceModel;
import com.callaria.live.datasource.entity.RowDataEntity;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemObject;
import com.callaria.live.project.GraphManager;
import com.callaria.live.project.ProjectHandlerManager;
import com.callaria.live.project.ProjectManager;
import com.callaria.live.project.ProjectPermission;
import com.callaria.live.project.entity.View;
import com.callaria.mEditor.rpc.view.entity.GraphNodeItem;
import com.callaria.mEditor.rpc.view.entity.NodeResourceAssoItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 查询视图数据
 * 
 */
public class GraphViewFacade {
	private static final Log logger = LogFactory.getLog(GraphViewFacade.class);

	/**
	 * When work.dir is unset the path is empty; otherwise, for example, work.dir=/opt/app gives
	 * /opt/app/conf/modelbuilder/project.
	 */
	private static final String PROJECTDIR = System.getProperty("work.dir") == null ? "" : System.getProperty("work.dir") + "/conf/modelbuilder/project";
	private static final File dir = new File(PROJECTDIR);

	public static void save(String id, String xml) {
		ProjectManager.getInstance().saveView(id, xml);
	}

	public static List<GraphNodeItem> getNodeList(String viewId) {
		List<ModelItemObject> list = GraphManager.getInstance().getModelItemObjectList(viewId);
		// Stays null when the view has no model items, so callers get null rather than an empty
		// list.
		List<GraphNodeItem> nodeList = null;
		if (list != null && list.size() > 0) {
			nodeList = new ArrayList<GraphNodeItem>();
			for (ModelItemObject obj : list) {
				nodeList.add(new GraphNodeItem(obj.getId(), obj.getLabel()));
			}
		}
		return nodeList;
	}

	public static List<NodeResourceAssoItem> getNodeResAssoList(String viewId) {
		List<ModelItemObject> list = GraphManager.getInstance().getModelItemObjectList(viewId);
		// Null for a view without model items; otherwise a list that can still be empty if no item
		// carries a resource id.
		List<NodeResourceAssoItem> assoList = null;
		if (list != null && list.size() > 0) {
			assoList = new ArrayList<NodeResourceAssoItem>();
			for (ModelItemObject obj : list) {
				ModelItemData data = obj.getItemData();
				if (data == null) {
					continue;
				}
				// The resource id comes from the measure of a MeasureDataEntity or from the
				// resource-id field of a RowDataEntity. It is empty for any other entity type or
				// for a null value.
				DataEntity dataEntity = data.getSingleDataEntity(CoreDBConstant.COREDB_Resouce_Set);
				String resId = "";
				if (dataEntity instanceof MeasureDataEntity) {
					Object measure = ((MeasureDataEntity) dataEntity).getMeasure();
					resId = (measure != null) ? measure.toString() : "";
				} else if (dataEntity instanceof RowDataEntity) {
					Object fieldValue = ((RowDataEntity) dataEntity).getFiledValue(CoreDBConstant.COREDB_Ressource_RES_ID);
					resId = (fieldValue != null) ? fieldValue.toString() : "";
				}
				// Items with no usable resource id are dropped, so only bound nodes appear.
				if (resId == null || "".equals(resId)) {
					continue;
				}
				ResourceModel model = DataSourceQuery.getInstance().getResourceById(resId);
				String resName = "";
				// A resource id that DataSourceQuery cannot find still yields a row, with an empty
				// name and associated set to false, so dangling bindings stay visible.
				boolean associated = false;
				if (model != null) {
					resName = model.getName();
					associated = true;
				}
				NodeResourceAssoItem assoItem = new NodeResourceAssoItem(obj.getId(), obj.getLabel(), resId, resName, associated);
				assoList.add(assoItem);
			}
		}
		return assoList;
	}

	private static File[] getFilterFiles(final String id) {
		File[] xmlFiles = dir.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				// Compares the whole file name ignoring case: id "v1" matches "V1.XML" but not
				// "v1.xml.bak".
				if (pathname.getName().equalsIgnoreCase(id + ".xml")) {
					return true;
				} else {
					return false;
				}
			}
		});
		return xmlFiles;
	}

	private static String getViewNameById(String id) {
		View view = ProjectManager.getInstance().getViewById(id);
		if (view == null) {
			return null;
		}
		return view.getName();
	}

	public static boolean isExist(String id) {
		File[] files = getFilterFiles(id);
		// listFiles returns null when the directory cannot be listed, and that case counts as not
		// existing.
		if (files == null || files.length == 0) {
			return false;
		}
		return true;
	}

	public static String open(String id, String checkPermission) {
		// An empty result means no id was given; it is also what a missing view file yields.
		if (id == null || "".equals(id)) {
			return "";
		}
		boolean isApplyUM = ConfigManager.getInstance().getGlobalConfiger().getUMConfig();
		if (isApplyUM) {
			boolean needToCheck = true;
			// Boolean.parseBoolean keeps the check on only for "true" in any case. Other non-empty
			// text such as "yes" turns it off, while null or empty keeps the default of true.
			if (checkPermission != null && !"".equals(checkPermission)) {
				needToCheck = Boolean.parseBoolean(checkPermission);
			}
			if (needToCheck && !id.endsWith("_temp")) {// 以_temp结尾的视图ID不做权限校验
				// 设置视图接口执行权限验证
				ProjectPermission permission = ProjectHandlerManager.getInstance().getProjectPermission();
				// Without a registered permission handler the failed check is only logged, and
				// reading goes on.
				if (permission == null) {
					if (logger.isInfoEnabled()) {
						String name = getViewNameById(id);
						if (name != null) {
							logger.info("校验视图[名称：" + name + "，ID：" + id + "]的访问权限失败");
						} else {
							logger.info("校验视图[ID：" + id + "]的访问权限失败");
						}
					}
				} else {
					if (!permission.checkViewPermission(id)) {
						String name = getViewNameById(id);
						if (name != null) {
							logger.info("校验成功,没有权限访问视图[名称：" + name + "，ID：" + id + "]");
							// A denial is returned in place of XML as a message starting with "0",
							// so callers must tell it apart from view content.
							return "0没有权限访问视图[名称：" + name + "，ID：" + id + "]";
						} else {
							logger.info("校验成功,没有权限访问视图[ID：" + id + "]");
							return "0没有权限访问视图[ID：" + id + "]";
						}
					} else {
						if (logger.isDebugEnabled()) {
							String name = getViewNameById(id);
							if (name != null) {
								logger.debug("校验成功,有权限访问视图[名称：" + name + "，ID：" + id + "]");
							} else {
								logger.debug("校验成功,有权限访问视图[ID：" + id + "]");
							}
						}
					}
				}
			}
		}
		String xml = "";
		File[] xmlFiles = getFilterFiles(id);
		if (xmlFiles != null && xmlFiles.length != 0) {
			// Only the first match is read; with case-insensitive matching, several files can
			// match on a case-sensitive file system.
			File idxml = xmlFiles[0];
			InputStreamReader isr = null;
			InputStream is = null;
			try {
				isr = new InputStreamReader(new FileInputStream(idxml), "UTF-8");
				// The file is decoded as UTF-8, and on an IO error the result stays empty after
				// logging.
				xml = IOUtils.toString(isr);
			} catch (IOException e) {
                if (logger.isWarnEnabled()) {
                    logger.warn("读取视图文件" + idxml.getAbsolutePath() + "出现IO异常。");
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("", e);
                }
			}  finally {
				if (isr != null) {
					try {
						isr.close();
					} catch (Exception e) {
                        logger.warn("关闭流失败。");
                        if (logger.isDebugEnabled()) {
                            logger.debug("", e);
                        }
					}
				}
			}
		}
		return xml;
	}

	private static boolean isUTF8(File file) {
		BufferedReader buf_gbk = null;
		BufferedReader buf_utf8 = null;
		try {
			String str = null;
			StringBuffer sb_gbk = new StringBuffer();
			StringBuffer sb_utf8 = new StringBuffer();
			buf_gbk = new BufferedReader(new InputStreamReader(new FileInputStream(file), "GBK"));
			buf_utf8 = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			while ((str = buf_gbk.readLine()) != null) {
				sb_gbk.append(str);
			}
			while ((str = buf_utf8.readLine()) != null) {
				sb_utf8.append(str);
			}
			if ((sb_utf8.length() - sb_gbk.length()) <= 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
            if (logger.isWarnEnabled()) {
                logger.warn("读取文件（" + file.getAbsolutePath() + "）失败。");
            }
            if (logger.isDebugEnabled()) {
                logger.debug("", e);
            }
        } finally {
			try {
				if (buf_gbk != null && buf_utf8 != null) {
					buf_gbk.close();
					buf_utf8.close();
				}
			} catch (Exception e) {
                logger.warn("关闭流失败。");
                if (logger.isDebugEnabled()) {
                    logger.debug("", e);
                }
            }
		}
		return true;
	}
}
