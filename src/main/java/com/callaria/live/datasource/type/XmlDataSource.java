/*
 * Describes the XML data source kind, whose type key is "com.callaria.live.data.xml". It has two
 * properties in order: FILELIST for the data file path and SCHEMAFILELIST for the schema file
 * path.
 */
package com.callaria.live.datasource.type;

import java.util.ArrayList;
import java.util.List;

public class XmlDataSource implements DataSourceType {
    private String id;
    private String name = "XML数据源";
    private String desc = "通过XML文件获取数据源";
    public static String TYPE = "com.callaria.live.data.xml";
    private List<OdaDataProperty> properties = new ArrayList<OdaDataProperty>();

    public XmlDataSource() {
        OdaDataProperty pathProp = new OdaDataProperty();
        pathProp.setKey("FILELIST");
        pathProp.setName("XML文件路径");
        pathProp.setDescription("包含数据的文件所在路径");
        properties.add(pathProp);
        // The schema path is described as optional when no schema is available. No property here
        // carries a required flag, so that rule exists only in the description text.
        OdaDataProperty schemaPathProp = new OdaDataProperty();
        schemaPathProp.setKey("SCHEMAFILELIST");
        schemaPathProp.setName("架构文件路径");
        schemaPathProp.setDescription("架构文件所在路径，如果没有可用架构可不填");
        properties.add(schemaPathProp);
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
