/*
 * Describes one resource: its id, name, resource type, attribute values and a map of performance
 * sample lists, plus an int type where 0 means an ordinary resource and NETWORKLINKE_TYPE, 1,
 * means a network link. The properties list and the performances map are created on first use, so
 * callers can add or read them without setting them first.
 */
package com.callaria.live.datasource.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AIOPS的拓扑资源抽取存储结构
 * 
 * 
 */
public class ResourceModel {
    // 拓扑网络连线
    public static int NETWORKLINKE_TYPE = 1;

    /**
     * 资源ID
     */
    private String id;

    /**
     * 资源名称
     */
    private String name;

    /**
     * 资源属性列表
     */
    private List<AttributeValueModel> properties;

    /**
     * 资源性能数据列表
     */
    private Map<String, List<PerformanceModel>> performances;

    /**
     * 资源所属资源类型
     */
    private ResourceTypeModel resType;

    /**
     * type。
     * 0：默认值,普通资源。
     * 1：拓扑网络连线。
     * 
     * 
     */
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ResourceTypeModel getResType() {
        return resType;
    }

    public void setResType(ResourceTypeModel resType) {
        this.resType = resType;
    }

    public List<AttributeValueModel> getProperties() {
        return properties;
    }

    /**
     * A null argument becomes an empty list.
     */
    public void setProperties(List<AttributeValueModel> properties) {
        if (null == properties) {
            properties = new ArrayList<AttributeValueModel>();
        }
        this.properties = properties;
    }

    /**
     * Creates the list on first use. A null attrVlaue is skipped rather than added.
     */
    public void addProperty(AttributeValueModel attrVlaue) {
        if (null == properties) {
            properties = new ArrayList<AttributeValueModel>();
        }

        if (null != attrVlaue) {
            properties.add(attrVlaue);
        }
    }

    /**
     * Never returns null: an unset map is replaced by an empty HashMap that is stored in the
     * field, so puts through the returned map persist.
     */
    public Map<String, List<PerformanceModel>> getPerformances() {
        if (null == performances) {
            performances = new HashMap<String, List<PerformanceModel>>();
        }
        return performances;
    }

    public void setPerformances(Map<String, List<PerformanceModel>> performances) {
        if (null == performances) {
            performances = new HashMap<String, List<PerformanceModel>>();
        }
        this.performances = performances;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the first entry whose attribute code equals code, so duplicate codes resolve to the
     * earliest added. Returns null when properties is unset, empty or has no match.
     */
    public AttributeValueModel getAttributeValue(String code) {
        if (properties != null) {
            for (AttributeValueModel attrVlaue : properties) {
                if (attrVlaue.getAttribute().getCode().equals(code)) {
                    return attrVlaue;
                }
            }
        }

        return null;
    }
}
