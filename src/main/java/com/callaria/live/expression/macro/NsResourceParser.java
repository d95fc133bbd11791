/*
 * Splits ids of the form namespace:resource into their two parts at the first colon.
 */
package com.callaria.live.expression.macro;

public class NsResourceParser {

    /**
     * 获取命名空间编码
     * @param nsResId
     * @return 命名空间编码
     */
    public static String parseNsCode(String nsResId) {

        //default
        String ns = "Default";

        // For "core:1001" this yields "core"; an id with no colon falls back to "Default". A null
        // id throws NullPointerException here.
        int index = nsResId.indexOf(":");
        if (index == -1) {
            return ns;
        }
        ns = nsResId.substring(0, index);
        return ns;
    }

    /**
     * 获取资源id
     * @param nsResId
     * @return 资源id
     */
    public static String parseResId(String nsResId) {

        String resId = "";
        // With no colon the index is -1, so substring(0) returns the whole id; for "a:b:c" the
        // result is "b:c".
        int index = nsResId.indexOf(":");
        resId = nsResId.substring(index + 1, nsResId.length());
        return resId;
    }

}
