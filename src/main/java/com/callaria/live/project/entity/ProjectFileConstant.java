package com.callaria.live.project.entity;

import java.io.File;

/**
 * 描述：项目配置相关的文件名
 * 
 */
public class ProjectFileConstant {

	/** projects.xml 目录 */
	public static final String PATH_CONF_FILE = System.getProperty("work.dir") == null ? ""
			: System.getProperty("work.dir") + "/conf/modelbuilder/project/projects.xml";

	/** project_templates.xml 目录 */
	public static final String PATH_CONF_TEMPLATE_FILE = System.getProperty("work.dir") == null ? ""
			: System.getProperty("work.dir") + "/conf/modelbuilder/project/project_templates.xml";

	/** 项目配置目录 */
	public static final String PATH_CONF_DIR = System.getProperty("work.dir") == null ? ""
			: System.getProperty("work.dir") + "/conf/modelbuilder/project";

	/** project的xml文件名字: projects.xml */
	public static final String FILE_NAME = "projects.xml";

	/** projects.xml file */
	public static final File FILE_CONF_FILE = new File(PATH_CONF_FILE);

	/** project_templates.xml file */
	public static final File FILE_CONF_TEMPLATE_FILE = new File(PATH_CONF_TEMPLATE_FILE);

	/** 存放projects.xml 文件目录 */
	public static final File FILE_CONF_DIR = new File(PATH_CONF_DIR);

}
