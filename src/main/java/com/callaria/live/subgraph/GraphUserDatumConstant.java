/*
 * Holds the user-data key strings for a resource's id and name.
 */
package com.callaria.live.subgraph;

/**
 * User Data Constant 
 */
public class GraphUserDatumConstant {
    public static String RESOURCE_ID = "dataId";
    
    public static String RESOURCE_NAME = "dataName";
}
