/*
 * Asks a remote server's subgraph calculation web service to evaluate one graph and returns the
 * node results as a list. calSubGraphByServer gets a new JAX-RPC proxy from
 * creatSubGraphCalService on every call and passes the graph id to it. A failure to create the
 * proxy becomes an empty list, while errors from the remote call itself reach the caller.
 */
package com.callaria.mEditor.service;

import com.callaria.core.spring.remote.axis.AxisBeanMapServicePostProcessor;
import com.callaria.live.subgraph.SubGraphCalFacade;
import com.callaria.mEditor.rpc.expression.subgraph.entiy.NodeExpResult;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.axis.client.ServiceFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.remoting.jaxrpc.JaxRpcPortProxyFactoryBean;
import org.springframework.remoting.jaxrpc.JaxRpcServicePostProcessor;

public class SubGraphServiceMrg {

    private static final Log logger = LogFactory.getLog(SubGraphServiceMrg.class);

    /**
     * Eager single instance that getInstacne returns.
     */
    private static SubGraphServiceMrg srvMrg = new SubGraphServiceMrg();

    /**
     * 获得管理实例
     */
    public static SubGraphServiceMrg getInstacne() {
        return srvMrg;
    }

    /**
     * 根据服务器地址计算其对应的子图
     */
    public List<NodeExpResult> calSubGraphByServer(String serverIp, String graphId) {
        // The server string goes directly into the URL, so it must include the port; no default
        // port is added here.
        SubGraphCalFacade serverSubGraphCalFacade = this.creatSubGraphCalService(serverIp);
        if (serverSubGraphCalFacade != null) {
            NodeExpResult[] calSubGraphById = serverSubGraphCalFacade.calSubGraphById(graphId);
            // Arrays.asList gives a fixed-size list backed by the returned array, so callers
            // cannot add or remove elements.
            return Arrays.asList(calSubGraphById);
        }
        // A fresh modifiable empty list signals that no proxy could be created.
        return new ArrayList<NodeExpResult>();
    }

    private SubGraphCalFacade creatSubGraphCalService(String server) {
        try {
            AxisBeanMapServicePostProcessor bm = new AxisBeanMapServicePostProcessor();
            bm.setTypeNamespaceUri("http://www.vendor.example/mGrapher");
            Properties prop = new Properties();
            // Maps the result entity classes to short type names in the service namespace so Axis
            // can deserialise them.
            prop.setProperty("com.callaria.mEditor.rpc.expression.subgraph.entiy.NodeExpResult", "NodeExpResult");
            prop.setProperty("com.callaria.mEditor.rpc.expression.subgraph.entiy.ExpCalResult", "ExpCalResult");
            bm.setTypeBeanMapping(prop);

            JaxRpcPortProxyFactoryBean bean = new JaxRpcPortProxyFactoryBean();
            bean.setServiceFactoryClass(ServiceFactory.class);
            bean.setWsdlDocumentUrl(new URL("http://" + server + "/itsm/webservices/mGrapherSubGraphService?wsdl"));
            bean.setNamespaceUri("http://www.vendor.example/mGrapher");
            bean.setServiceName("SubGraphCalFacadeImplService");
            bean.setPortName("mGrapherSubGraphService");
            bean.setServiceInterface(SubGraphCalFacade.class);
            bean.setServicePostProcessors(new JaxRpcServicePostProcessor[]{bm});
            bean.afterPropertiesSet();

            if (bean.getObject() == null)
                return null;
            return (SubGraphCalFacade) bean.getObject();
        } catch (Exception e) {
            // Every failure, including a bad URL or a failed lookup in afterPropertiesSet, is
            // logged at warn level and turned into null.
            logger.warn("\u83b7\u53d6IP\u5730\u5740\u4e3a:" + server + " SubGraphCalService\u5931\u8d25\uff01");
            if (logger.isDebugEnabled())
                logger.debug("", e);
            return null;
        }
    }
}
