/*
 * Describes the JDBC data source kind, whose type key is "com.callaria.live.data.jdbc". The
 * constructor builds four properties in order, keyed odaDriverClass, odaURL, odaUser and
 * odaPassword. getProperties hands back that same list.
 */
package com.callaria.live.datasource.type;

import java.util.ArrayList;
import java.util.List;

public class JDBCDataSource implements DataSourceType {

    private String id;
    private String name = "JDBC数据源";
    private String desc = "通过JAVA程序连接数据库获取数据源";
    public static String TYPE = "com.callaria.live.data.jdbc";
    private List<OdaDataProperty> properties = new ArrayList<OdaDataProperty>();

    public JDBCDataSource() {
        OdaDataProperty drivProp = new OdaDataProperty();
        drivProp.setKey("odaDriverClass");
        drivProp.setName("驱动类型");
        drivProp.setDescription("根据数据库类型选择驱动");
        // Only the driver property gets suggested values, three driver class names. URL, user and
        // password carry none.
        drivProp.addDefaultValue("oracle.jdbc.OracleDriver");
        drivProp.addDefaultValue("com.mysql.jdbc.Driver");
        drivProp.addDefaultValue("com.microsoft.jdbc.sqlserver.SQLServerDriver");
        properties.add(drivProp);
        OdaDataProperty urlProp = new OdaDataProperty();
        urlProp.setKey("odaURL");
        urlProp.setName("URL路径");
        // The expected URL pattern appears only as description text. Nothing here checks a URL
        // against it.
        urlProp.setDescription("格式(jdbc:数据库类型:连接模式@主机名:端口:子协议)");

        properties.add(urlProp);
        OdaDataProperty nameProp = new OdaDataProperty();
        nameProp.setKey("odaUser");
        nameProp.setName("用户名");
        nameProp.setDescription("输入数据库用户名");
        properties.add(nameProp);
        OdaDataProperty passProp = new OdaDataProperty();
        passProp.setKey("odaPassword");
        passProp.setName("密码");
        passProp.setDescription("输入数据库密码");
        properties.add(passProp);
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
