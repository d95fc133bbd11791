/*
 * Describes the web service data source kind, whose type key is "com.callaria.live.data.ws". Its
 * only property, keyed wsdlURI, holds the WSDL address of the service, and it offers no suggested
 * values. Name, description and properties have no setters.
 */
package com.callaria.live.datasource.type;

import java.util.ArrayList;
import java.util.List;

public class WebServiceDataSource implements DataSourceType {
    private String id;
    private String name = "WebService数据源";
    private String desc = "通过WebService获取数据源";
    public static String TYPE = "com.callaria.live.data.ws";
    private List<OdaDataProperty> properties = new ArrayList<OdaDataProperty>();

    public WebServiceDataSource() {
        OdaDataProperty urlProp = new OdaDataProperty();
        urlProp.setKey("wsdlURI");
        urlProp.setName("WSDL URL");
        urlProp.setDescription("请输入Web Service的WSDL URL地址");
        properties.add(urlProp);
    }

    @Override
    public String getDescription() {
        return desc;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<OdaDataProperty> getProperties() {
        return properties;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
