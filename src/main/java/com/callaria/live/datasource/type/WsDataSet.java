/*
 * Describes the web service data set kind, whose type key is "wsDataSet", with a single property
 * that holds the SOAP request text. That property uses the key queryText, the same key SqlDataSet
 * and XmlDataSet use, so the key alone does not tell which data set kind a query belongs to.
 */
package com.callaria.live.datasource.type;

import java.util.ArrayList;
import java.util.List;

public class WsDataSet implements DataSetType {

    public static String TYPE = "wsDataSet";

    private String name = "WebService数据集";
    private String description = "通过执行SOAP请求代码获取数据";

    private List<OdaDataProperty> properties = new ArrayList<OdaDataProperty>();

    public WsDataSet() {
        OdaDataProperty soapProp = new OdaDataProperty();
        soapProp.setKey("queryText");
        soapProp.setName("SOAP请求代码");
        soapProp.setDescription("请输入构造数据集所需的SOAP请求代码");
        properties.add(soapProp);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public List<OdaDataProperty> getProperties() {
        return properties;
    }

    /**
     * Replaces the constructor's list as a whole, which drops the queryText property unless the
     * new list carries one.
     */
    public void setProperties(List<OdaDataProperty> properties) {
        this.properties = properties;
    }

}
