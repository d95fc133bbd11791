/*
 * Stand-in for the shared library's JAX-RPC service post-processor: registers a bean serializer
 * and deserializer for each mapped Java class (class name -> XML type name in the type
 * namespace) on the service's SOAP-encoding type mapping. No mapping, nothing registered.
 */
package com.callaria.core.spring.remote.axis;

import java.util.Enumeration;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;

import org.apache.axis.Constants;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.remoting.jaxrpc.JaxRpcServicePostProcessor;
import org.springframework.util.ClassUtils;

public class AxisBeanMapServicePostProcessor implements JaxRpcServicePostProcessor {
	private static final Log logger = LogFactory.getLog(AxisBeanMapServicePostProcessor.class);

	private String typeNamespaceUri;
	private Properties typeBeanMapping;

	public void setTypeNamespaceUri(String typeNamespaceUri) {
		this.typeNamespaceUri = typeNamespaceUri;
	}

	public void setTypeBeanMapping(Properties typeBeanMapping) {
		this.typeBeanMapping = typeBeanMapping;
	}

	public void postProcessJaxRpcService(Service service) {
		if (typeBeanMapping == null || typeBeanMapping.isEmpty())
			return;
		TypeMappingRegistry registry = service.getTypeMappingRegistry();
		TypeMapping mapping = registry.getTypeMapping(Constants.URI_DEFAULT_SOAP_ENC);
		if (mapping == null) {
			mapping = registry.createTypeMapping();
			registry.register(Constants.URI_DEFAULT_SOAP_ENC, mapping);
		}
		for (Enumeration<?> names = typeBeanMapping.propertyNames(); names.hasMoreElements();) {
			String className = (String) names.nextElement();
			Class<?> type;
			try {
				type = ClassUtils.forName(className, ClassUtils.getDefaultClassLoader());
			} catch (Exception e) {
				logger.warn("Class " + className + " not found, no bean mapping registered for it.", e);
				continue;
			}
			QName xmlType = new QName(typeNamespaceUri, typeBeanMapping.getProperty(className));
			mapping.register(type, xmlType, new BeanSerializerFactory(type, xmlType),
					new BeanDeserializerFactory(type, xmlType));
		}
	}
}
