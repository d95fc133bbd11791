/*
 * Asks a remote SOAP web service for the alert level of a view. For each request it builds a
 * JAX-RPC port proxy with Spring and Axis from the service's WSDL on the given server, then calls
 * getLevel on it.
 */
package com.callaria.live.project.manager;

import com.callaria.core.spring.remote.axis.AxisBeanMapServicePostProcessor;
import com.callaria.live.project.ViewAlertLevelService;
import com.callaria.mEditor.service.SubGraphServiceMrg;

import java.net.URL;

import org.apache.axis.client.ServiceFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.remoting.jaxrpc.JaxRpcPortProxyFactoryBean;
import org.springframework.remoting.jaxrpc.JaxRpcServicePostProcessor;

public class RemoteViewLevelServiceMrg {
	private static final Log logger = LogFactory.getLog(SubGraphServiceMrg.class);
	/**
	 * Created eagerly when the class loads and returned by getInstacne.
	 */
	private static RemoteViewLevelServiceMrg srvMrg = new RemoteViewLevelServiceMrg();

	public static RemoteViewLevelServiceMrg getInstacne() {
		return srvMrg;
	}

	/**
	 * 计算视图告警级别
	 * 
	 * @param serverIp
	 *            service的IP地址
	 * @param viewId
	 *            视图id
	 * @return 返回告警级别
	 */
	public int calViewAlertLevel(String serverIp, String viewId) {
		// A fresh proxy, including a WSDL fetch, is built on every call; nothing is cached between
		// calls.
		ViewAlertLevelService viewAlertLevelService = createService(serverIp);
		if (viewAlertLevelService != null) {
			int level = viewAlertLevelService.getLevel(viewId);
			return level;
		} else {
			// A level of 0 is also returned when the proxy could not be built, so 0 does not prove
			// that the remote level was 0.
			return 0;
		}
	}

	// 取得远程服务
	private ViewAlertLevelService createService(String server) {
		try {
			AxisBeanMapServicePostProcessor bm = new AxisBeanMapServicePostProcessor();
			bm.setTypeNamespaceUri("http://www.vendor.example/mGrapher");

			JaxRpcPortProxyFactoryBean bean = new JaxRpcPortProxyFactoryBean();
			bean.setServiceFactoryClass(ServiceFactory.class);// JAX-RPC
			// server is put straight after the scheme, so it is a host name or a host and port
			// pair.
			bean.setWsdlDocumentUrl(new URL("http://" + server + "/itsm/webservices/viewAlertLevelService?wsdl"));
			bean.setNamespaceUri("http://www.vendor.example/mGrapher");
			bean.setServiceName("ViewAlertLevelServiceImplService");
			bean.setPortName("viewAlertLevelService");
			bean.setServiceInterface(ViewAlertLevelService.class);
			bean.setServicePostProcessors(new JaxRpcServicePostProcessor[] { bm });
			// Builds the proxy from the settings above; it must run after all setters and before
			// getObject.
			bean.afterPropertiesSet();

			if (bean.getObject() == null)
				return null;
			else
				return (ViewAlertLevelService) bean.getObject();
		} catch (Exception e) {
			logger.warn("获取IP地址为:" + server + " ViewAlertLevelService失败！");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return null;
		}
	}
}
