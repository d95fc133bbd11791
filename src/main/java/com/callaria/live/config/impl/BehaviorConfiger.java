/*
 * Keeps behavior templates in an XML file and mirrors them in an in-memory list. load parses the
 * file into a dom4j document and converts each BehaviorTemplate element into a bean. add, update
 * and delete edit that same document, write the whole file back, patch the cached list and send an
 * event through dispatcherEvent. The document and the list are filled only by load, so the write
 * methods and getById expect load or getAll to have run first. A private pair of mappers converts
 * elements and beans in both directions using one XML layout.
 */
package com.callaria.live.config.impl;

import com.callaria.common.xml.helper.XmlProcessHelper;
import com.callaria.live.config.AbstractConfiger;
import com.callaria.live.config.entity.BehaviorParam;
import com.callaria.live.config.entity.BehaviorTemplate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.tree.BaseElement;

/**
 * 动作实例处理类
 * 	 提供增,删，改，查动作实例的功能
 * 
 */
public class BehaviorConfiger extends AbstractConfiger {
	/**
	 * 动作配置文件
	 */
	private static File behaviorTemplateFile = new File(
			(System.getProperty("work.dir") == null) ? ""
					: System.getProperty("work.dir") +
					"/conf/modelbuilder/conf/behavior-template.xml");
	
  	private final static Log logger = LogFactory.getLog(BehaviorConfiger.class);
  	/**
  	 * 动作模板实例列表
  	 */
	private List<BehaviorTemplate> behaviorTemplateList;
	/**动作模板配置文件映射成的文档：{@link #behaviorTemplateDoc}
	 */
	private Document behaviorTemplateDoc;

	@Override
	public String getConfigFile() {
		// An unset work.dir leaves the path empty, and File("") resolves to the process's current
		// directory here.
		return behaviorTemplateFile.getAbsolutePath();
	}

	@Override
	public String getType() {
		return "behavior";
	}

	@Override
	public void load() {
		// A null document means the file was missing or unreadable; the method then returns and
		// leaves the cached list as it was, which is null before the first successful load.
		behaviorTemplateDoc = getBehaviorTemplateDoc();
		if (behaviorTemplateDoc == null) 
			return;
		// A fresh list replaces the old one, so reloading drops the cached beans rather than
		// merging them.
		behaviorTemplateList = new ArrayList<BehaviorTemplate>();
		List els = behaviorTemplateDoc.getRootElement().elements("BehaviorTemplate");
		for(Iterator it = els.iterator();it.hasNext();) {
			Element behaTempEl = (Element) it.next();
			behaviorTemplateList.add(element2BehaviorTemplate(behaTempEl));
		}		
	}
	
	/**
	 * 获取所有动作
	 */
	public List<BehaviorTemplate> getAll() {
		// Loading is lazy: while the list is null each call retries load, and if the file still
		// cannot be read the result is null.
		if (behaviorTemplateList == null) 
			load();
		return behaviorTemplateList;
	}
	
	/**
	 * 获取指定ID的动作
	 */
	public BehaviorTemplate getById(String id) {
  		// Linear search comparing each cached id with equals; when ids repeat, the first match
  		// wins.
  		for (BehaviorTemplate template : behaviorTemplateList) {
  			if (template.getId().equals(id))
  				return template;
  		}
  		return null;
	}
	
  	/**
  	 * 增加动作
  	 */
	public String add(final BehaviorTemplate template) {
		if (behaviorTemplateDoc == null || template == null) 
			throw new IllegalArgumentException("非法的参数：doc 和 BehaviorTemplate 都不能为null！");
        // Null and empty ids both get a random UUID, so the returned id is never blank; an id
        // supplied by the caller is kept as is, without a check for an existing one.
        if (template.getId() == null || "".equals(template.getId()) ){
			template.setId(UUID.randomUUID().toString()); 		
        }
		// Order is document, file, cache, then event. A failed save throws, so the cache and
		// event are left unchanged.
		behaviorTemplateDoc.getRootElement().add(behaviorTemplate2Element(template));
		saveBehaviorTemplateDoc();
		behaviorTemplateList.add(template);
		dispatcherEvent(template.getId(), "create");
		return template.getId();
	}
		
	/**
	 * 更新动作
	 */
	public void update(final BehaviorTemplate template) {
		if (behaviorTemplateDoc == null || template == null) 
			throw new IllegalArgumentException("非法的参数：doc 和 BehaviorTemplate 都不能为null！");
		// 按id属性查找节点，不把id拼进XPath表达式
		Element behaTempEl = null;
		// String.valueOf turns a null id into the text null, so only an element whose id attribute
		// is literally that text can match.
		String templateId = String.valueOf(template.getId());
		for (Iterator it = behaviorTemplateDoc.getRootElement().elements("BehaviorTemplate").iterator(); it.hasNext();) {
			Element candidateEl = (Element) it.next();
			if (templateId.equals(candidateEl.attributeValue("id"))) {
				behaTempEl = candidateEl;
				break;
			}
		}
		// With no matching element the document is left untouched, yet it is still saved and the
		// update event is still sent.
		if (behaTempEl != null) {
			// A blank name, desc or type keeps the stored value; a non-blank one overwrites the
			// attribute or the type text.
			if (!"".equals(null2Blank(template.getName()))) 
				behaTempEl.addAttribute("name", template.getName());
			if (!"".equals(null2Blank(template.getDesc()))) 
				behaTempEl.addAttribute("desc", template.getDesc());
			if (!"".equals(null2Blank(template.getType()))) 
				behaTempEl.element("type").setText(template.getType());
			// Params are always rebuilt from the argument: the old params element is dropped and a
			// new one appended, so an empty list leaves an empty params element.
			behaTempEl.remove(behaTempEl.element("params"));
			Element behaParamsEl = behaTempEl.addElement("params");		
			if(template.getParams().size() > 0){
           	   for (int i = 0; i < template.getParams().size();i++) {
            		BehaviorParam param = (BehaviorParam)template.getParams().get(i);  
            		Element ParamEl = 	behaParamsEl.addElement("param");
            		ParamEl.addElement("param-key").addText(param.getKey());
            		ParamEl.addElement("param-name").addText(param.getName());
            		// Here param-type comes before param-value, the reverse of
            		// behaviorTemplate2Element; the reader looks children up by name, so both
            		// orders load the same.
            		if (!"".equals(null2Blank(param.getType()))) 
                		ParamEl.addElement("param-type").addText(param.getType());
            		else
            			ParamEl.addElement("param-type").addText("");
            		if (!"".equals(null2Blank(param.getValue()))) 
                		ParamEl.addElement("param-value").addText(param.getValue());
            		else
            			ParamEl.addElement("param-value").addText("");
                	if(param.getDefaultVal() != null && param.getDefaultVal().size() > 0){
                		StringBuffer  strBuf = new StringBuffer();
                		for(String paramSelVal:param.getDefaultVal()){
                			// Defaults are joined with colons and the trailing colon is cut, e.g.
                			// [a, b] becomes a:b; element2BehaviorTemplate splits on the same
                			// colon.
                			strBuf.append(paramSelVal).append(':');
                		}
                		String defValStr = strBuf.substring(0, strBuf.length()-1).toString(); //去掉最后一个:号
                		ParamEl.addElement("param-defaultValues").addText(defValStr);	
                	}else{
                		ParamEl.addElement("param-defaultValues").addText("");	
                	}
           	    }
			  }
			}
		// The cache entry takes the params, and any non-blank name, desc or type, from the argument.
		saveBehaviorTemplateDoc();
		// The cached bean is edited in place, so callers holding it see the change; its params
		// become the argument's own list object.
		BehaviorTemplate cacheTemplate = getById(template.getId());
		if (cacheTemplate != null) {
			if (!"".equals(null2Blank(template.getType())))
				cacheTemplate.setType(template.getType());
			if (!"".equals(null2Blank(template.getName())))
				cacheTemplate.setName(template.getName());
			if (!"".equals(null2Blank(template.getDesc())))
				cacheTemplate.setDesc(template.getDesc());
			cacheTemplate.setParams(template.getParams());
		}
		dispatcherEvent(template.getId(), "update");
	}
	
	/**
	 * 删除动作
	 */
	public void delete(String id) {
		// The XML match and the cache lookup below are both exact; the file is saved and
		// the event sent even when no element matched.
		if (behaviorTemplateDoc != null && id != null && !"".equals(id) ){
			// Only the first element whose id attribute equals the argument is removed.
			List els = behaviorTemplateDoc.getRootElement().elements("BehaviorTemplate");
			for (Iterator it = els.iterator(); it.hasNext();) {
				Element behaTempEl = (Element) it.next();
				if(id.equals(behaTempEl.attributeValue("id"))){
					behaviorTemplateDoc.getRootElement().remove(behaTempEl);
					break;
				}
			}
			saveBehaviorTemplateDoc();
			BehaviorTemplate cacheTemplate = getById(id);
			behaviorTemplateList.remove(cacheTemplate);
			dispatcherEvent(id, "delete");
		} else {
			throw new IllegalArgumentException("非法的参数：doc 和 id 的值必须指定！");
		}

		
	}
	

	/**
	 * 读取动作模板配置文件
	 */
	private Document getBehaviorTemplateDoc() {
		// Every failure returns null: the IO branch and the parse branch fall through with
		// behaviorDoc still null, and the missing-file branch returns null directly; only the
		// logged text differs.
		Document behaviorDoc = null;
		try {
			behaviorDoc = XmlProcessHelper.read(behaviorTemplateFile, false);
		} catch (IOException e) {
			if(logger.isWarnEnabled()) {
				logger.warn("读取动作模板配置文件（" + behaviorTemplateFile.getPath()
						+ "）出现IO异常。");
			}
			if(logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		} catch (DocumentException e) {
			// A missing file shows up as a DocumentException whose cause is FileNotFoundException,
			// and it gets its own warning.
			if (e.getCause() instanceof FileNotFoundException) {
				if(logger.isWarnEnabled()) {
					logger.warn("读取动作模板配置文件（" + behaviorTemplateFile.getPath()
							+ "）失败，该文件不存在。");
				}
				if(logger.isDebugEnabled()) {
					logger.debug("", e);
				}
				return null;
			} else {
				if(logger.isWarnEnabled()) {
					logger.warn("解析动作模板配置文件（" + behaviorTemplateFile.getPath()
							+ "）失败，文件可能已经被破坏！");
				}
				if(logger.isDebugEnabled()) {
					logger.debug("", e);
				}
			}
			
		}
		return behaviorDoc;
	}

	/**
	 * XML节点转动作实例
	 */
	private BehaviorTemplate element2BehaviorTemplate(Element el) {
		BehaviorTemplate bean = new BehaviorTemplate();
		bean.setId(el.attributeValue("id"));
		bean.setName(el.attributeValue("name"));
		bean.setDesc(el.attributeValue("desc"));
		// The type element is read without a null check, while param-type and param-defaultValues
		// are optional.
		bean.setType(el.element("type").getText());
		List<BehaviorParam> params = new ArrayList<BehaviorParam>();
		bean.setParams(params);
		List els = el.element("params").elements("param");
		for (Iterator it = els.iterator(); it.hasNext();) {
			Element paramEl = (Element) it.next();
			BehaviorParam behaParam = new BehaviorParam();
			behaParam.setKey(paramEl.element("param-key").getText());
			behaParam.setName(paramEl.element("param-name").getText());
			behaParam.setValue(paramEl.element("param-value").getText());
			if (paramEl.element("param-type") != null) 
				behaParam.setType(paramEl.element("param-type").getText());
			//判断是否存在param-defaultValues的节点和它里面的值
			if(paramEl.element("param-defaultValues")!= null){
				// The text is trimmed before the blank check and the split, so whitespace-only
				// content gives no defaults, and a:b yields a and b.
				if(!"".equals(paramEl.element("param-defaultValues").getText().trim())){
					String defValStr= paramEl.element("param-defaultValues").getText().trim();
					String[] valStrs = defValStr.split(":"); 
					for(String valStr:valStrs){
						behaParam.addDefautlVal(valStr);
					}
				}
			}	
			bean.addParam(behaParam);
		}

		return bean;
	}

	/**
	 * 动作实例转换成Element节点
	 */
	private Element behaviorTemplate2Element(BehaviorTemplate bean) {
		// The element is built detached; add attaches it to the document root.
		Element behaTempEl = new BaseElement(
				"BehaviorTemplate");
		behaTempEl.addAttribute("id", bean.getId())
				.addAttribute("name", bean.getName())
				.addAttribute("desc", bean.getDesc());
		behaTempEl.addElement("type").addText(bean.getType());
		Element behaParamsEl = behaTempEl.addElement("params");		
           for (int i = 0; i < bean.getParams().size();i++) {
        	BehaviorParam param = (BehaviorParam)bean.getParams().get(i);  
    		Element ParamEl = 	behaParamsEl.addElement("param");
    		ParamEl.addElement("param-key").addText(param.getKey());
    		ParamEl.addElement("param-name").addText(param.getName());
    		if (!"".equals(null2Blank(param.getValue()))) 
        		ParamEl.addElement("param-value").addText(param.getValue());
    		else
    			ParamEl.addElement("param-value").addText("");
    		if (!"".equals(null2Blank(param.getType()))) 
        		ParamEl.addElement("param-type").addText(param.getType());
    		else
    			ParamEl.addElement("param-type").addText("");
        	// Null or empty defaults write an empty param-defaultValues element, which
        	// element2BehaviorTemplate reads back as no defaults.
        	if(param.getDefaultVal() != null && param.getDefaultVal().size() > 0){
        		StringBuffer  strBuf = new StringBuffer();
        		for(String paramSelVal:param.getDefaultVal()){
        			strBuf.append(paramSelVal).append(':');
        		}
        		String defValStr = strBuf.substring(0, strBuf.length()-1).toString(); //去掉最后一个:号
        		ParamEl.addElement("param-defaultValues").addText(defValStr);	
        	}
        	else{
        		ParamEl.addElement("param-defaultValues").addText("");	
        	}
  		
            }	

		return behaTempEl;
	}

	/**
	 * null转成空字符串“""”
	 * 
	 * @param str
	 *            字符串
	 * @return 原字符串，为null时返回空字符串
	 */
	private static String null2Blank(String str) {
		return (str == null) ? "" : str;
	}

	/**
	 * 保存动作模板
	 */
	private void saveBehaviorTemplateDoc() {
		// Write failures are logged and thrown on, so callers stop before the cache and events.
		try {
			// The whole document is rewritten to the file on each change.
			XmlProcessHelper.write(behaviorTemplateFile, behaviorTemplateDoc);
		} catch (FileNotFoundException e) {
			if(logger.isWarnEnabled()) {
				logger.warn("保存动作模板配置文件失败。文件未找到："
						+ behaviorTemplateFile.getAbsolutePath());
			}
			if(logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			throw new IllegalStateException(e);
		} catch (IOException e) {
			logger.warn("保存动作模板配置文件失败。出现IO异常。文件路径：" + behaviorTemplateFile.getAbsolutePath());
			if(logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			throw new IllegalStateException(e);
		}finally{
			// manualModify is cleared after every save attempt, whether the write succeeded or
			// threw.
			manualModify = false;//恢复
		}
	}

}
