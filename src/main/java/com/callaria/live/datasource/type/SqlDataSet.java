/*
 * Describes the SQL data set kind, whose type key is "sqlDataSet", with a single property keyed
 * queryText that holds the SQL statement. Unlike the data source kinds, its name, description and
 * property list can be replaced through setters.
 */
package com.callaria.live.datasource.type;

import java.util.ArrayList;
import java.util.List;

public class SqlDataSet implements DataSetType {

    public static String TYPE = "sqlDataSet";

    private String name = "SQL数据集";
    private String description = "通过执行SQL脚本获取数据";

    private List<OdaDataProperty> properties = new ArrayList<OdaDataProperty>();

    public SqlDataSet() {
        OdaDataProperty sqlProp = new OdaDataProperty();
        sqlProp.setKey("queryText");
        sqlProp.setName("SQL语句");
        sqlProp.setDescription("请输入构造数据集所需的SQL语句");
        properties.add(sqlProp);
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
     * Replaces the whole list, including the queryText property the constructor added.
     */
    public void setProperties(List<OdaDataProperty> properties) {
        this.properties = properties;
    }

}
