/*
 * Contract for describing a kind of data set: a type key, a display name, a description and the
 * list of properties it asks for.
 */
package com.callaria.live.datasource.type;

import java.util.List;

public interface DataSetType {

    /**
     * 返回数据集类型
     * 
     * @return
     */
    public String getType();

    /**
     * 返回数据集的名称
     * 
     * @return
     */
    public String getName();

    /**
     * 返回数据集描述
     * 
     * @return
     */
    public String getDescription();

    /**
     * 返回数据集属性
     * 
     * @return
     */
    public List<OdaDataProperty> getProperties();

}
