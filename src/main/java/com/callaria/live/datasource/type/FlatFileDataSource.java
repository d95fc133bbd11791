/*
 * Describes the flat file data source kind, whose type key is "com.callaria.live.data.flatfile".
 * The constructor builds three input properties in order: file path, character set and file style.
 * getProperties returns that same list.
 */
package com.callaria.live.datasource.type;

import java.util.ArrayList;
import java.util.List;

public class FlatFileDataSource implements DataSourceType {
    private String id;
    private String name = "FlatFile数据源";
    private String desc = "通过后缀名为.csv或者.txt文件获取数据源";
    public static String TYPE = "com.callaria.live.data.flatfile";
    private List<OdaDataProperty> properties = new ArrayList<OdaDataProperty>();

    /**
     * Each property has a key, a display name and a description. chartSet offers three suggested
     * encodings and fileStyle offers .txt and .csv, while filePath has no suggested values.
     */
    public FlatFileDataSource() {
        OdaDataProperty pathProp = new OdaDataProperty();
        pathProp.setKey("filePath");
        pathProp.setName("文件路径");
        pathProp.setDescription("选择文件所在路径");
        properties.add(pathProp);
        OdaDataProperty chartSetProp = new OdaDataProperty();
        chartSetProp.setKey("chartSet");
        chartSetProp.setName("编码格式");
        chartSetProp.setDescription("选择文件编码格式");
        chartSetProp.addDefaultValue("UTF-8");
        chartSetProp.addDefaultValue("ANSI");
        chartSetProp.addDefaultValue("Unicode");
        properties.add(chartSetProp);
        OdaDataProperty styleProp = new OdaDataProperty();
        styleProp.setKey("fileStyle");
        styleProp.setName("文件类型");
        styleProp.setDescription("选择文件类型.txt或者.csv");
        styleProp.addDefaultValue(".txt");
        styleProp.addDefaultValue(".csv");
        properties.add(styleProp);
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
