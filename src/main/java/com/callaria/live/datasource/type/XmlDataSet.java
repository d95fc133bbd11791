/*
 * Describes the XML data set kind, whose type key is "xmlDataSet", with a single queryText
 * property that holds an XPath expression used to pick the data. The name, the description and the
 * property list can each be replaced by setters after construction.
 */
package com.callaria.live.datasource.type;

import java.util.ArrayList;
import java.util.List;

public class XmlDataSet implements DataSetType {
    public static String TYPE = "xmlDataSet";
    private String name = "XML数据集";
    private String description = "通过XPath表达式获取数据";

    private List<OdaDataProperty> properties = new ArrayList<OdaDataProperty>();

    public XmlDataSet() {
        OdaDataProperty xPathProp = new OdaDataProperty();
        xPathProp.setKey("queryText");
        xPathProp.setName("XPath表达式");
        xPathProp.setDescription("请输入构造数据集所需的XPath表达式");
        properties.add(xPathProp);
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
     * Replaces the whole list, including the XPath property the constructor created.
     */
    public void setProperties(List<OdaDataProperty> properties) {
        this.properties = properties;
    }

}
