/*
 * Builds JAX-RPC proxies to a remote project web service on each configured organization's server
 * and turns the project trees they return into XML node strings. Both loaders read the
 * organization list from the global configuration and build a proxy through creatProjectService.
 * They ask the proxy for the tree and wrap the reply in an organization node labelled with the
 * escaped name and IP. A remote failure is logged and gives no output for that organization
 * instead of an exception. One eager instance and one shared local ProjectService are kept in
 * static fields.
 */
package com.callaria.mEditor.service;

import com.callaria.live.util.StringEscapeUtil;
import com.callaria.core.spring.remote.axis.AxisBeanMapServicePostProcessor;
import com.callaria.live.config.ConfigManager;
import com.callaria.live.config.entity.Organization;
import com.callaria.live.project.ProjectFacade;
import com.callaria.live.project.ProjectService;
import com.callaria.live.project.impl.ProjectServiceImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.axis.client.ServiceFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.remoting.jaxrpc.JaxRpcPortProxyFactoryBean;
import org.springframework.remoting.jaxrpc.JaxRpcServicePostProcessor;

/**
 * 工程管理服务，用于远程获取所有工程
 *
 */
public class ProjectServiceMrg {

    private static final Log logger = LogFactory.getLog(ProjectServiceMrg.class);

    /**
     * Created when the class loads, so getInstacne always returns this same instance without any
     * locking.
     */
    private static ProjectServiceMrg srvMrg = new ProjectServiceMrg();

    /**
     * Shared local service handed out by getProjectService; it is separate from the remote proxies
     * built below.
     */
    private static final ProjectService projectService = new ProjectServiceImpl();
    /**
     * 获得工程服务管理实例
     */
    public static ProjectServiceMrg getInstacne() {
        return srvMrg;
    }

    /**
     * 获得工程服务实例
     */
    public static ProjectService getProjectService() {
        return projectService;
    }

    /**
     * 根据顶层组织获取所有工程
     *
     * @param orag 顶层组织
     * @return xml
     */
    public String loadRemoteProjectTreeByOrga(Organization orag) {
        // 首先检查组织是否存在
        if (!checkOrgaExist(orag))
            return "";
        String orgnIp = orag.getOrgIp();
        String orgnPort = orag.getOrgPort();
        String orgnLabel = orag.getOrgName() + "(" + orgnIp + ")";
        // Stays empty when the proxy is null or any step throws, so callers get "" alike for an
        // unknown, unreachable or failing organization.
        String projectStr = "";
        try {
            ProjectFacade serverProjectFacade = this.creatProjectService(orgnIp, orgnPort);
            if (serverProjectFacade != null) {
                String result = serverProjectFacade.getProjectTree(null, orgnIp+":"+orgnPort);
                // A null tree becomes an empty string so the wrapper node is still produced, just
                // without children.
                if (result == null)
                    result = "";
                // Only the label is escaped; the remote result is inserted as raw markup, so it
                // must already be well formed XML.
                projectStr = "<node id='organization' label='" + StringEscapeUtil.escapeAttr(orgnLabel) + "' visible='true' " +
                        "isProject='true' template='false'>" + result + "</node>";
            }
        } catch (Exception e) {
            // Failures while building the proxy or calling it end up here; the stack trace is
            // written only at debug level.
            if (logger.isWarnEnabled())
                logger.warn("\u83b7\u53d6\u8fdc\u7a0b\u5de5\u7a0b" + orag.getOrgName() + "(" + orgnIp + ":" + orgnPort
                        + ")\u5931\u8d25\uff0c\u8fdc\u7a0b\u670d\u52a1\u53ef\u80fd\u5df2\u5173\u95ed\u3002");
            if (logger.isDebugEnabled())
                logger.debug("", e);
        }
        return projectStr;
    }

    /**
     * 检查组织是否存在
     */
    private boolean checkOrgaExist(Organization orag) {
        // Identity is IP, name and port together; an organization that is not in the current
        // configuration is refused before any remote call is made.
        List<Organization> orgns = ConfigManager.getInstance().getGlobalConfiger().loadOrganizations();
        if (orgns == null || orgns.size() == 0) {
            return false;
        }
        for (Organization o : orgns) {
            if (o.getOrgIp().equals(orag.getOrgIp()) &&
                    o.getOrgName().equals(orag.getOrgName()) &&
                    (o.getOrgPort() == null ? orag.getOrgPort() == null : o.getOrgPort().equals(orag.getOrgPort()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通过服务器组成员信息来获取工程
     */
    public List<String> loadPojectTreeByServer() {
        // Holds one entry per organization that answered; failing ones are skipped, so the list
        // can be shorter than the configuration, and it is empty when none are configured.
        List<String> rtList = new ArrayList<String>();
        List<Organization> orgns = ConfigManager.getInstance().getGlobalConfiger().loadOrganizations();
        if (orgns != null && orgns.size() != 0) {
            for (Organization organization : orgns) {
                String orgnIp = organization.getOrgIp();
                String orgnPort = organization.getOrgPort();
                String orgnLabel = organization.getOrgName() + "(" + orgnIp + ")";
                try {
                    ProjectFacade serverProjectFacade = this.creatProjectService(orgnIp, orgnPort);
                    if (serverProjectFacade != null) {
                        String result = serverProjectFacade.getProjectTree(null, orgnIp+":"+orgnPort);
                        if (result == null)
                            result = "";
                        String projectStr = "<node id='organization' label='" + StringEscapeUtil.escapeAttr(orgnLabel) + "' visible='true' " +
                                "isProject='true' template='false'>" +
                                result + "</node>";
                        rtList.add(projectStr);
                    }
                } catch (Exception e) {
                    // The failure is contained to this organization, and the loop continues with
                    // the next one.
                    if (logger.isWarnEnabled())
                        logger.warn("\u83b7\u53d6\u8fdc\u7a0b\u5de5\u7a0b" + organization.getOrgName() + "(" + orgnIp + ":" + orgnPort
                                + ")\u5931\u8d25\uff0c\u8fdc\u7a0b\u670d\u52a1\u53ef\u80fd\u5df2\u5173\u95ed\u3002");
                    if (logger.isDebugEnabled())
                        logger.debug("", e);
                }
            }
        }
        return rtList;
    }

    /**
     * 创建远程工程服务
     */
    public ProjectFacade creatProjectService(String server) {
        // Registers the Project and View entity classes under short type names in the service
        // namespace, so Axis can map the remote beans back to them.
        AxisBeanMapServicePostProcessor bm = new AxisBeanMapServicePostProcessor();
        bm.setTypeNamespaceUri("http://www.vendor.example/mGrapher");
        Properties prop = new Properties();
        prop.setProperty("com.callaria.live.project.entity.Project", "Project");
        prop.setProperty("com.callaria.live.project.entity.View", "View");
        bm.setTypeBeanMapping(prop);

        JaxRpcPortProxyFactoryBean bean = new JaxRpcPortProxyFactoryBean();
        bean.setServiceFactoryClass(ServiceFactory.class);
        try {
            // The server is expected as host:port; an unparseable URL is only logged, and the bean
            // is left without a WSDL location.
            bean.setWsdlDocumentUrl(new URL("http://" + server + "/itsm/webservices/mGrapherProjectService?wsdl"));
        } catch (MalformedURLException e) {
            if (logger.isWarnEnabled())
                logger.warn("http://" + server + "/itsm/webservices/mGrapherProjectService?wsdl \u4e0d\u662f\u6b63\u786e\u7684URL\u683c\u5f0f\u3002");
            if (logger.isDebugEnabled())
                logger.debug("", e);
        }
        bean.setNamespaceUri("http://www.vendor.example/mGrapher");
        bean.setServiceName("ProjectFacadeImplService");
        bean.setPortName("mGrapherProjectService");
        bean.setServiceInterface(ProjectFacade.class);
        bean.setServicePostProcessors(new JaxRpcServicePostProcessor[]{bm});
        // Prepares the proxy now; lookup failures surface here as unchecked exceptions that reach
        // the caller, and the two loaders catch them.
        bean.afterPropertiesSet();

        if (bean.getObject() != null) {
            return (ProjectFacade) bean.getObject();
        }
        return null;
    }

    private ProjectFacade creatProjectService(String serverIp, String serverPort) {
        // A missing port falls back to 8890; for example, host "srv" with a null port connects to
        // srv:8890.
        return creatProjectService(serverIp + ":" + (serverPort == null ? "8890" : serverPort));
    }
}
